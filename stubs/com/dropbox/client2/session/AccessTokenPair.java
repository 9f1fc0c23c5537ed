// Stand-in for the Dropbox library's key and secret pair (the session's access tokens).
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String a;
	public final String b;

	public AccessTokenPair(String key, String secret) {
		a = key;
		b = secret;
	}
}
