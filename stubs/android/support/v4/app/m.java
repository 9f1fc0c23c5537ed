// Stands in for the Android support library's fragment manager (short name m): hands on to the
// framework's android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentManager;

public class m {

	final FragmentManager manager;

	m(FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction a() {
		return new FragmentTransaction(manager.beginTransaction());
	}

	// Number of entries on the back stack.
	public int c() {
		return manager.getBackStackEntryCount();
	}

	// Pops the back stack down to the entry of that name (flags 0 keeps that entry).
	public void a(String name, int flags) {
		manager.popBackStack(name, flags);
	}
}
