// Stand-in for Google's ad library (full-screen ad): nothing is ever loaded or shown, so a()
// answers false and callers go on at once.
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

	/** Is loaded: never. */
	public boolean a() {
		return false;
	}

	/** Show: there is never anything to show. */
	public void b() {
	}
}
