// Stands in for the Android support library's action bar (short name a): hands on to the
// framework's android.app.ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {

	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void a(CharSequence title) {
		bar.setTitle(title);
	}

	public CharSequence a() {
		return bar.getTitle();
	}

	// Shows home as up.
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void b(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	// The home indicator drawable.
	public void a(int resId) {
		bar.setHomeAsUpIndicator(resId);
	}

	public void c() {
		bar.hide();
	}
}
