// Stand-in for the Dropbox library's session settings: the access type (the app's own folder).
package com.dropbox.client2.c;

public class d {

	public enum a {
		APP_FOLDER
	}
}
