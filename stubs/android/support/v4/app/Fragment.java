// Stands in for the Android support library's Fragment: the framework's android.app.Fragment,
// whose methods (onCreateView, getString, getActivity, onResume, ...) the app calls by the same
// names.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

	// The child fragment manager (a pager inside this fragment).
	public final m p() {
		return new m(getChildFragmentManager());
	}
}
