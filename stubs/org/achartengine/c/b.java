// Stand-in for the chart library's doughnut renderer (org.achartengine; no registry serves it):
// the slices' renderers; the other display settings are not used by the drawing.
package org.achartengine.c;

import java.util.ArrayList;
import java.util.List;

public class b {
	public final List<c> slices = new ArrayList<c>();

	/** Adds a slice renderer. */
	public void a(c slice) {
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
