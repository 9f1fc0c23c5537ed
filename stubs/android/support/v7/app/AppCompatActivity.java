// Stands in for the Android support library's AppCompatActivity: a FragmentActivity whose
// framework action bar is handed out as the support ActionBar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}
}
