// Stand-in for Google's ad library (ad events under their short name): nothing loads, so no
// callback is ever made.
package com.google.android.gms.ads;

public abstract class a_2 {

	/** Loading failed with the error code. */
	public void a(int errorCode) {
	}

	/** The ad was closed. */
	public void c() {
	}
}
