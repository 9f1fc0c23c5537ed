// Stand-in for the Dropbox library's session settings: the access type (the app's own folder).
package com.dropbox.client2.session;

public class Session {

	public enum AccessType {
		APP_FOLDER
	}
}
