// Stand-in for the chart library's renderer of a bar series (org.achartengine; no registry
// serves it): its colour; the flag is a display setting the drawing does not use.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

	/**
	 * Stores nothing, unlike the library.
	 */
	public void setDisplayChartValues(boolean show) {
	}
}
