// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the file is
// too big to upload.
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {

	public DropboxFileSizeException() {
		super("The file is too big to upload.");
	}
}
