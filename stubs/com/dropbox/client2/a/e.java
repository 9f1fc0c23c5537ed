// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): the reply could not be read.
package com.dropbox.client2.a;

public class e extends a {

	public e() {
		super("The reply could not be read.");
	}
}
