// Stand-in for the chart library's renderer of one slice or series (org.achartengine; no
// registry serves it): its colour.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	public int colour;

	/** Sets the colour. */
	public void setColor(int colour) {
		this.colour = colour;
	}
}
