// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): the reply
// could not be read.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

	public DropboxParseException() {
		super("The reply could not be read.");
	}
}
