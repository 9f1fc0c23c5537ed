// Stand-in for the chart library's series of named values (org.achartengine; no registry serves
// it): the values become the bars of a bar chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	/** Adds a bar. */
	public void add(String name, double value) {
		// The name is dropped; the library keeps it.
		values.add(value);
	}

	/** The series, as the data set takes it (the library hands out an XY series of the values). */
	public CategorySeries toXYSeries() {
		return this;
	}
}
