// Stands in for the Android support library's fragment transaction: hands on to the framework's
// android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {

	private final android.app.FragmentTransaction transaction;

	FragmentTransaction(android.app.FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	// Replaces the fragments in the container.
	public FragmentTransaction b(int containerId, Fragment fragment) {
		transaction.replace(containerId, fragment);
		return this;
	}

	public FragmentTransaction a(int transition) {
		transaction.setTransition(transition);
		return this;
	}

	public FragmentTransaction a(String name) {
		transaction.addToBackStack(name);
		return this;
	}

	public int c() {
		return transaction.commit();
	}
}
