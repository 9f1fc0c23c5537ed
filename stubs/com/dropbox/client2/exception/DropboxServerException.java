// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the folder turned
// a request down; b is the HTTP-like status (404 no such path, 406 too many entries) and a holds
// the raw error (a.a) and the text for the user (a.b).
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
	public final int b;
	public final Reply a;

	public DropboxServerException(int status, String error, String userError) {
		super(error);
		b = status;
		a = new Reply(error, userError);
	}

	public static class Reply {
		public final String a;
		public final String b;

		Reply(String error, String userError) {
			a = error;
			b = userError;
		}
	}
}
