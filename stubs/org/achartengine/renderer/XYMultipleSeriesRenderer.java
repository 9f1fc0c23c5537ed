// Stand-in for the chart library's bar chart renderer (org.achartengine; no registry serves it):
// x labels, series renderers, y range, label size and colour are what the drawing uses; the
// other display settings are not.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import android.util.SparseArray;

public class XYMultipleSeriesRenderer {
	public final SparseArray<String> labels = new SparseArray<String>();
	public final List<XYSeriesRenderer> series = new ArrayList<XYSeriesRenderer>();
	public double yMin;
	public double yMax;
	public float textSize = 10f;
	public int labelColour = 0xff000000;

	/** Sets the label at x. */
	public void a(int x, String label) {
		labels.put(x, label);
	}

	/** Adds a series renderer. */
	public void a(XYSeriesRenderer renderer) {
		series.add(renderer);
	}

	/** Sets the y minimum. */
	public void c(double min) {
		yMin = min;
	}

	/** Sets the y maximum. */
	public void d(double max) {
		yMax = max;
	}

	/** Sets the labels' text size. */
	public void a(float size) {
		textSize = size;
	}

	/** Sets the x labels' colour. */
	public void t(int colour) {
		labelColour = colour;
	}

	public void a(double xMin) {
	}

	public void b(double xMax) {
	}

	public void e(boolean show) {
	}

	public void b(boolean x, boolean y) {
	}

	public void a(int axis, int colour) {
	}

	public void c(boolean show) {
	}

	public void d(boolean show) {
	}

	public void e(double spacing) {
	}

	public void a(boolean show) {
	}

	public void b(int colour) {
	}

	public void p(int colour) {
	}

	public void n(int count) {
	}

	public void a(boolean x, boolean y) {
	}
}
