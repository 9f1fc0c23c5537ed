// Stand-in for the Dropbox library's exceptions (see com.dropbox.client2.a_2): the file is too big to upload.
package com.dropbox.client2.a;

public class b extends a {

	public b() {
		super("The file is too big to upload.");
	}
}
