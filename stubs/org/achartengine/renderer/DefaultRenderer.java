// Stand-in for the chart library's doughnut renderer (org.achartengine; no registry serves it):
// the slices' renderers; the other display settings are not used by the drawing.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	public final List<SimpleSeriesRenderer> slices = new ArrayList<SimpleSeriesRenderer>();

	/** Adds a slice renderer. */
	public void a(SimpleSeriesRenderer slice) {
		slices.add(slice);
	}

	public void b(boolean show) {
	}

	public void b(int colour) {
	}

	public void b(float scale) {
	}

	public void c(float angle) {
	}

	public void e(boolean show) {
	}

	public void f(boolean show) {
	}

	public void g(boolean show) {
	}

	public void h(boolean show) {
	}
}
