// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the checked
// base of every failure of a Dropbox call.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
