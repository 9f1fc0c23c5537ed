// Stand-in for Google's ad library (full-screen ad under its short name): as InterstitialAd,
// nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class g extends InterstitialAd {

	public g(Context context) {
		super(context);
	}

	/** Sets the ad unit id. */
	public void a(String adUnitId) {
	}

	/** Loads a request. */
	public void a(c_2 request) {
	}

	/** Sets the listener. */
	public void a(a_2 listener) {
	}
}
