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
	public void addXTextLabel(int x, String label) {
		labels.put(x, label);
	}

	/** Adds a series renderer. */
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		series.add(renderer);
	}

	/** Sets the y minimum. */
	public void setYAxisMin(double min) {
		yMin = min;
	}

	/** Sets the y maximum. */
	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** Sets the labels' text size. */
	public void setLabelsTextSize(float size) {
		textSize = size;
	}

	/** Sets the x labels' colour. */
	public void setXLabelsColor(int colour) {
		labelColour = colour;
	}

	/**
	 * The x range and the settings below store nothing here, unlike the library, so the bar slots
	 * come only from the longest series.
	 */
	public void setXAxisMin(double min) {
	}

	public void setXAxisMax(double max) {
	}

	public void setZoomButtonsVisible(boolean show) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setYLabelsColor(int axis, int colour) {
	}

	public void setShowLabels(boolean show) {
	}

	public void setShowLegend(boolean show) {
	}

	public void setBarSpacing(double spacing) {
	}

	public void setApplyBackgroundColor(boolean apply) {
	}

	public void setBackgroundColor(int colour) {
	}

	public void setMarginsColor(int colour) {
	}

	public void setXLabels(int count) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}
}
