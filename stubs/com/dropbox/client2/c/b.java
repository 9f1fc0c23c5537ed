// Stand-in for the Dropbox library's key and secret pair (the session's access tokens).
package com.dropbox.client2.c;

public class b {
	public final String a;
	public final String b;

	public b(String key, String secret) {
		a = key;
		b = secret;
	}
}
