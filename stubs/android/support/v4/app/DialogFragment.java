// Stands in for the Android support library's DialogFragment: the framework's
// android.app.DialogFragment, shown through the support FragmentManager.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

	// Shows the dialog through the given fragment manager under the tag.
	public void show(FragmentManager manager, String tag) {
		show(manager.manager, tag);
	}
}
