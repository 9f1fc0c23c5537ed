// Stand-in for the chart library's bar data set (org.achartengine; no registry serves it).
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class e {
	private final List<a> series = new ArrayList<a>();

	/** Adds a series. */
	public void a(a s) {
		series.add(s);
	}

	public int size() {
		return series.size();
	}

	public List<Double> values(int index) {
		return series.get(index).values;
	}
}
