// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the transfer
// to or from the folder failed (the network, for the real service).
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {

	public DropboxIOException(Throwable cause) {
		super(cause);
	}
}
