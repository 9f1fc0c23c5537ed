// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the folder
// turned a request down; error is the HTTP-like status (404 no such path, 406 too many entries) and
// body holds the raw error (body.error) and the text for the user (body.userError).
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
	public final int error;
	public final Error body;

	public DropboxServerException(int status, String error, String userError) {
		super(error);
		this.error = status;
		body = new Error(error, userError);
	}

	public static class Error {
		public final String error;
		public final String userError;

		Error(String error, String userError) {
			this.error = error;
			this.userError = userError;
		}
	}
}
