// Stands in for the Android support library's activity helper (short name b): requests runtime
// permissions through the framework.
package android.support.v4.app;

import android.app.Activity;

public class b {

	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
