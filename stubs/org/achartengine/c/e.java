// Stand-in for the chart library's renderer of a bar series (org.achartengine; no registry
// serves it): its colour; the flag is a display setting the drawing does not use.
package org.achartengine.c;

public class e extends c {

	public void a(boolean show) {
	}
}
