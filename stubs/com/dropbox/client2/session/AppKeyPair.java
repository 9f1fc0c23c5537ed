// Stand-in for the Dropbox library's app key and secret pair.
package com.dropbox.client2.session;

public class AppKeyPair extends AccessTokenPair {

	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
