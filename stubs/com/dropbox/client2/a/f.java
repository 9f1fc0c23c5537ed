// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): the transfer was cancelled.
package com.dropbox.client2.a;

public class f extends a {

	public f() {
		super("The transfer was cancelled.");
	}
}
