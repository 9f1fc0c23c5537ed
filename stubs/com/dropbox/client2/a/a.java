// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): the checked base
// of every failure of a Dropbox call.
package com.dropbox.client2.a;

public class a extends Exception {

	public a(String message) {
		super(message);
	}

	public a(Throwable cause) {
		super(cause);
	}
}
