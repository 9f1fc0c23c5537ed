// Stand-in for the chart library's doughnut renderer (org.achartengine; no registry serves it):
// the slices' renderers; the other display settings are not used by the drawing.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	public final List<SimpleSeriesRenderer> slices = new ArrayList<SimpleSeriesRenderer>();

	/** Adds a slice renderer. */
	public void addSeriesRenderer(SimpleSeriesRenderer slice) {
		slices.add(slice);
	}

	/**
	 * These display setters store nothing here, while the library's renderer keeps each one.
	 */
	public void setShowAxes(boolean show) {
	}

	public void setBackgroundColor(int colour) {
	}

	public void setScale(float scale) {
	}

	public void setStartAngle(float angle) {
	}

	public void setZoomButtonsVisible(boolean show) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setPanEnabled(boolean enabled) {
	}

	public void setDisplayValues(boolean show) {
	}
}
