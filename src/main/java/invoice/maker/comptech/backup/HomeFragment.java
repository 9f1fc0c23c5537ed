/*
 * Home screen with a five-page ViewPager of dashboard fragments, a radio group that follows the
 * current page, and a button that opens DataActivity behind an interstitial ad. loadInterstitialAd
 * builds a new ad object and starts loading it, first when the view is created and again after
 * each ad closes or fails. startAfterAd either shows a loaded ad and delays the launch until the
 * ad closes, or starts the activity at once. The position mapping in the page listener, getItem
 * and getCount must stay in step.
 */
package invoice.maker.comptech.backup;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import invoice.maker.comptech.R;
import invoice.maker.comptech.activities.DataActivity;
import invoice.maker.comptech.dashboard.MonthlySalesFragment;
import invoice.maker.comptech.dashboard.OutstandingFragment;
import invoice.maker.comptech.dashboard.TopListFragment;

public class HomeFragment extends Fragment {
	/**
	 * Replaced on every load, so a listener set in startAfterAd belongs to one ad object only.
	 */
	private InterstitialAd interstitialAd;
	ViewPager pager;
	View rootView;
	
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.home_fragment, container, false);
		
		loadInterstitialAd();
		
		pager = (ViewPager)rootView.findViewById(R.id.viewPager);
		final RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Pages 0 to 4 map in order to the five radio buttons; any other position leaves the
			// selection unchanged.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					radioGroup.check(R.id.radioButton);
					break;
				case 1:
					radioGroup.check(R.id.radioButton2);
					break;
				case 2:
					radioGroup.check(R.id.radioButton3);
					break;
				case 3:
					radioGroup.check(R.id.radioButton4);
					break;
				case 4:
					radioGroup.check(R.id.radioButton5);
					break;

				default:
					break;
				}
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The child fragment manager is used because the pages are nested inside this fragment.
		pager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
		
		rootView.findViewById(R.id.enter_data).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DataActivity.class);
				startAfterAd(intent);
			}
		});
				
		return rootView;
	}
	
	protected void startAfterAd(final Intent intent) {
		// If isLoaded() reports true, show() runs and the intent is started only from the
		// listener's onAdClosed(); otherwise the intent starts immediately.
		if(interstitialAd.isLoaded())
			interstitialAd.show();
		else
			startActivity(intent);
		
		// The listener goes on the current ad object only; when loadInterstitialAd replaces it,
		// the new ad has no listener until the next startAfterAd call.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				loadInterstitialAd();
			}
			
			@Override
			public void onAdClosed() {	       		
				super.onAdClosed();
				HomeFragment.this.startActivity(intent);
				// A new ad starts loading so the next tap can show one.
				loadInterstitialAd();
			}
			
		});
	}
	
	protected InterstitialAd loadInterstitialAd(){
		// Create an ad.
		interstitialAd = new InterstitialAd(getActivity());
		// The ad unit id comes from a string resource.
		interstitialAd.setAdUnitId(this.getString(R.string.interstitial_ad));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		return interstitialAd;
	}
	
	private class HomePagerAdapter extends FragmentPagerAdapter{

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);			
		}

		@Override
		public Fragment getItem(int position) {			
			switch (position) {
			case 0:
				return new OutstandingFragment();				
			case 1:
				return new MonthlySalesFragment();
			case 2:
				// Three pages share TopListFragment and differ only by the argument 0, 1 or 2.
				return TopListFragment.newInstance(0);
			case 3:
				return TopListFragment.newInstance(1);
			case 4:
				return TopListFragment.newInstance(2);
			default:
				return new OutstandingFragment();
			}
		}

		@Override
		public int getCount() {			
			// Must match the cases in getItem(int) and in the page-change switch; an unknown position
			// falls back to OutstandingFragment.
			return 5;
		}
		
	}
}
