// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): the reply could not be read.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {

	public DropboxParseException() {
		super("The reply could not be read.");
	}
}
