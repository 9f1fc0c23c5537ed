// Stand-in for the chart library's bar data set (org.achartengine; no registry serves it).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<CategorySeries> series = new ArrayList<CategorySeries>();

	/** Adds a series. */
	public void addSeries(CategorySeries s) {
		series.add(s);
	}

	public int size() {
		return series.size();
	}

	public List<Double> values(int index) {
		return series.get(index).values;
	}
}
