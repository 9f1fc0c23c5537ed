// Stand-in for the Dropbox library's app key and secret pair; the local folder needs neither.
package com.dropbox.client2.session;

public class AppKeyPair {

	public AppKeyPair(String key, String secret) {
	}
}
