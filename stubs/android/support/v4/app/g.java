// Stands in for the Android support library's dialog fragment (short name g): hands on to the
// framework's android.app.DialogFragment.
package android.support.v4.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class g extends android.app.DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return c(savedInstanceState);
	}

	public Dialog c(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	public void g(Bundle args) {
		setArguments(args);
	}

	public final Activity m() {
		return getActivity();
	}

	// Shows the dialog through the given fragment manager under the tag.
	public void a(m manager, String tag) {
		show(manager.manager, tag);
	}
}
