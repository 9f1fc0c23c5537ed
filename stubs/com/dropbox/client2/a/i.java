// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): Dropbox is not linked.
package com.dropbox.client2.a;

public class i extends a {

	public i() {
		super("Dropbox is not linked.");
	}
}
