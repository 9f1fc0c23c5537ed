// Stands in for the Android support library's FragmentTransaction: hands on to the framework's
// android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {

	public static final int TRANSIT_FRAGMENT_OPEN = android.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN;

	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	// Replaces the fragments in the container.
	public FragmentTransaction replace(int containerId, Fragment fragment) {
		transaction.replace(containerId, fragment);
		return this;
	}

	public FragmentTransaction setTransition(int transition) {
		transaction.setTransition(transition);
		return this;
	}

	public FragmentTransaction addToBackStack(String name) {
		transaction.addToBackStack(name);
		return this;
	}

	public int commit() {
		return transaction.commit();
	}
}
