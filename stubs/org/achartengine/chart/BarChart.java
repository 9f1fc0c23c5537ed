// Stand-in for the chart library's bar chart kinds (org.achartengine; no registry serves it).
package org.achartengine.chart;

public class BarChart {

	public enum Type {
		/**
		 * Only DEFAULT here; the library also has STACKED.
		 */
		DEFAULT
	}
}
