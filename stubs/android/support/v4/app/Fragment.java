// Stands in for the Android support library's Fragment: the framework's android.app.Fragment,
// whose methods (onCreateView, getString, getActivity, onResume, ...) the app calls by the same
// names. Its getChildFragmentManager() is the framework's (final), so it hands out the framework's
// android.app.FragmentManager, which FragmentPagerAdapter takes.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
