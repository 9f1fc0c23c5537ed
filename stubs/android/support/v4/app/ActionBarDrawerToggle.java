// Stands in for the Android support library's ActionBarDrawerToggle (the v4 one, built from the
// drawer image): the home button of the framework's action bar shows the drawer image and opens or
// closes the DrawerLayout.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final int drawerImageRes;
	private final int openDescRes;
	private final int closeDescRes;

	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDescRes, int closeDescRes) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		this.drawerImageRes = drawerImageRes;
		this.openDescRes = openDescRes;
		this.closeDescRes = closeDescRes;
	}

	// The drawer has closed.
	public void onDrawerClosed(View drawerView) {
		syncState();
	}

	// The drawer has opened.
	public void onDrawerOpened(View drawerView) {
		syncState();
	}

	// Shows the drawer image as the home indicator, described by what a tap on it does.
	public void syncState() {
		ActionBar bar = activity.getActionBar();
		bar.setHomeAsUpIndicator(drawerImageRes);
		bar.setHomeActionContentDescription(drawerLayout.isOpen() ? closeDescRes : openDescRes);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	// The home item opens or closes the drawer.
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			drawerLayout.toggle();
			return true;
		}
		return false;
	}
}
