/*
 * Manages a banner ad and an interstitial ad for subclasses, and passes lifecycle events on to the
 * banner. A subclass calls loadBannerAd once its layout holds R.id.adView. It calls
 * createInterstitialAd before it calls launchWithAd. launchWithAd either starts the intent right
 * away or shows the loaded interstitial, whose close callback starts the intent and loads a fresh
 * interstitial. The banner field is shared with onPause, onResume and onDestroy, which skip it
 * while it is null, and the Up/home item finishes the screen.
 */
package invoice.maker.comptech.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import invoice.maker.comptech.R;

public abstract class BaseAdActivity extends AppCompatActivity {
	
	/**
	 * Assigned only by loadBannerAd, so it stays null on screens that never show a banner.
	 */
	private AdView adView;
	/**
	 * Replaced on each createInterstitialAd call, including the calls made from the ad callbacks.
	 */
	private InterstitialAd interstitialAd;
	
	/**
	 * createInterstitialAd must have run first, or interstitialAd is null. The intent starts
	 * either here or from the listener's onAdClosed() callback, which then prepares a new
	 * interstitial.
	 */
	protected void launchWithAd(final Intent intent) {
		
		if(interstitialAd.isLoaded()){
			interstitialAd.show();
		}else{
			startActivity(intent);
		}
		interstitialAd.setAdListener(new AdListener() {

			@Override
            public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// After a failed load a new interstitial is requested, so a later launchWithAd
				// call has another chance to show one.
				createInterstitialAd();
            }

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				startActivity(intent);
				// The target screen starts only once the ad is dismissed, and then a new
				// interstitial is loaded for the next call.
				createInterstitialAd();
			}
		});
	}
	
	protected abstract int getContentLayoutId();
	
	protected InterstitialAd createInterstitialAd(){

		// Builds a new instance on each call; the previous instance and its listener are no longer
		// referenced by this field.
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitialAd.loadAd(adRequest);
		
		return interstitialAd;
	}
	
	/**
	 * Needs a layout containing R.id.adView. The banner is made visible only from the listener's
	 * onAdLoaded() callback.
	 */
	protected void loadBannerAd(){
		// Look up the AdView as a resource and load a request.
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		adView.setAdListener(new AdListener() {

			@Override
            public void onAdLoaded() {
				// The banner becomes visible only after a request succeeds; until then it keeps
				// the visibility the layout gives it.
				adView.setVisibility(View.VISIBLE);
            }

		});
	}
	
	protected void rateApp(){
		// Builds a view intent for the store listing from this app's package name and lets the
		// system choose the handler.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
				("https://play.google.com/store/apps/details?id=" + getPackageName())));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The Up arrow finishes the screen instead of navigating to a declared parent.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}
}
