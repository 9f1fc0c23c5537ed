// Stands in for the Android support library's FragmentPagerAdapter: one fragment per page, put
// into the pager by the given fragment manager. Its fragments are framework fragments, so it takes
// the framework's android.app.FragmentManager, as a Fragment's getChildFragmentManager() (the
// framework's, which is final) hands it out.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

	private final android.app.FragmentManager manager;

	public FragmentPagerAdapter(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	// The fragment of a page.
	public abstract Fragment getItem(int position);

	// Number of pages.
	public abstract int getCount();

	// Puts the page's fragment into the pager, in place of the one shown.
	public void showPage(ViewGroup pager, int position) {
		manager.beginTransaction().replace(pager.getId(), getItem(position)).commit();
	}
}
