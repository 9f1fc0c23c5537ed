// Stands in for the Android support library's fragment pager adapter (short name r): one
// fragment per page, put into the pager by the given fragment manager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class r {

	private final m manager;

	public r(m manager) {
		this.manager = manager;
	}

	// The fragment of a page.
	public abstract Fragment a(int position);

	// Number of pages.
	public abstract int b();

	// Puts the page's fragment into the pager, in place of the one shown.
	public void showPage(ViewGroup pager, int position) {
		manager.a().b(pager.getId(), a(position)).c();
	}
}
