// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the transfer
// was cancelled.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {

	public DropboxPartialFileException() {
		super("The transfer was cancelled.");
	}
}
