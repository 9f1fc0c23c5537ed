// Stands in for the Android support library's FragmentManager: hands on to the framework's
// android.app.FragmentManager.
package android.support.v4.app;

public class FragmentManager {

	final android.app.FragmentManager manager;

	FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(manager.beginTransaction());
	}

	// Number of entries on the back stack.
	public int getBackStackEntryCount() {
		return manager.getBackStackEntryCount();
	}

	// Pops the back stack down to the entry of that name (flags 0 keeps that entry).
	public void popBackStack(String name, int flags) {
		manager.popBackStack(name, flags);
	}
}
