// Stand-in for the chart library's chart factory (org.achartengine; no registry serves it).
package org.achartengine;

import android.content.Context;

public class a_2 {

	/** A bar chart view. */
	public static b_2 a(Context context, org.achartengine.b.e dataset, org.achartengine.c.d renderer,
			org.achartengine.a.b.a type) {
		return new b_2(context, dataset, renderer);
	}

	/** A doughnut chart view. */
	public static b_2 a(Context context, org.achartengine.b.b series, org.achartengine.c.b renderer) {
		return new b_2(context, series, renderer);
	}
}
