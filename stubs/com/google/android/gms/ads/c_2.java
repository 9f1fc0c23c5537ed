// Stand-in for Google's ad library (ad request under its short name): carries nothing.
package com.google.android.gms.ads;

public class c_2 {

	/** Builder. */
	public static class a {
		/** Builds the request. */
		public c_2 a() {
			return new c_2();
		}
	}
}
