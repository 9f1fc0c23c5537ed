// Stand-in for the chart library's doughnut series (org.achartengine; no registry serves it):
// one slice per value.
package org.achartengine.model;

public class MultipleCategorySeries {
	public double[] values = new double[0];

	public MultipleCategorySeries(String title) {
	}

	/** Sets the slices' labels and values. */
	public void add(String[] labels, double[] values) {
		// Replaces; the library appends a category.
		this.values = values;
	}
}
