// Stand-in for the chart library's chart view under its short name (org.achartengine; no
// registry serves it): the same as GraphicalView.
package org.achartengine;

import android.content.Context;

public class b_2 extends GraphicalView {

	public b_2(Context context, org.achartengine.b.e dataset, org.achartengine.c.d renderer) {
		super(context, dataset, renderer);
	}

	public b_2(Context context, org.achartengine.b.b series, org.achartengine.c.b renderer) {
		super(context, series, renderer);
	}
}
