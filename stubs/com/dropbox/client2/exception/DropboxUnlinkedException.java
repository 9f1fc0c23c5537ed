// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.DropboxAPI): Dropbox is
// not linked.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {

	public DropboxUnlinkedException() {
		super("Dropbox is not linked.");
	}
}
