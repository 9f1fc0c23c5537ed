/*
 * Picks one of two settings fragments from the GEN_SETTING extra, using the invoice settings when
 * the extra is absent, and shows it as the whole content.
 */
package invoice.maker.comptech.settings;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts GeneralSettingsFragment when GEN_SETTING is true and InvoiceSettingsFragment otherwise.
 * A "Title" extra replaces the screen's title.
 */
public class GeneralInvSettingsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (getIntent().getStringExtra("Title") != null)
			getSupportActionBar().setTitle(getIntent().getStringExtra("Title"));

		// After recreation the fragment manager restores the existing fragment; adding another
		// here would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment;
			if (getIntent().getBooleanExtra("GEN_SETTING", false))
				fragment = new GeneralSettingsFragment();
			else
				fragment = new InvoiceSettingsFragment();
			// Replaces android.R.id.content, so this screen inflates no layout of its own.
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}
