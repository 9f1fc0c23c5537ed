// Stands in for the Android support library's context helper (short name a): checks a
// permission through the framework.
package android.support.v4.a;

import android.content.Context;

public class a_2 {

	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
