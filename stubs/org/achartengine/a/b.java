// Stand-in for the chart library's bar chart kinds (org.achartengine; no registry serves it).
package org.achartengine.a;

public class b {

	/** Bar chart type. */
	public enum a {
		DEFAULT
	}
}
