// Stand-in for Google's ad library (full-screen ad): nothing is ever loaded or shown, so
// isLoaded() answers false and callers go on at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	/** Never loaded. */
	public boolean isLoaded() {
		// Fixed false here, while the library answers true once an ad loads.
		return false;
	}

	/** There is never anything to show. */
	public void show() {
	}
}
