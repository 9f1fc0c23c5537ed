// Stand-in for the Dropbox library's app key and secret pair.
package com.dropbox.client2.c;

public class c extends b {

	public c(String key, String secret) {
		super(key, secret);
	}
}
