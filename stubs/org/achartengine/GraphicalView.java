// Stand-in for the chart library's chart view (org.achartengine; no registry serves it): draws
// either a bar chart (one bar per value, scaled to the renderer's y range, with the x labels
// under the bars) or a doughnut (one slice per value in its renderer's colour).
package org.achartengine;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XYMultipleSeriesDataset bars;
	private XYMultipleSeriesRenderer barRenderer;
	private MultipleCategorySeries slices;
	private DefaultRenderer sliceRenderer;

	/**
	 * The library's view takes a chart object instead; here the data and renderer are kept and
	 * drawn directly by onDraw.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		bars = dataset;
		barRenderer = renderer;
	}

	public GraphicalView(Context context, MultipleCategorySeries series, DefaultRenderer renderer) {
		super(context);
		slices = series;
		sliceRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bars != null) {
			drawBars(canvas);
		} else {
			drawDoughnut(canvas);
		}
	}

	/** Bar i of a series sits in slot i, over the label at x = i+1. */
	private void drawBars(Canvas canvas) {
		float textSize = barRenderer.textSize;
		float bottom = getHeight() - textSize * 2;
		double range = barRenderer.yMax - barRenderer.yMin;
		int count = 1;
		for (int s = 0; s < bars.size(); s++) {
			count = Math.max(count, bars.values(s).size());
		}
		float slot = (float) getWidth() / count;
		for (int s = 0; s < bars.size(); s++) {
			List<Double> values = bars.values(s);
			paint.setColor(barRenderer.series.get(Math.min(s, barRenderer.series.size() - 1)).colour);
			for (int i = 0; i < values.size(); i++) {
				double share = range > 0 ? (values.get(i) - barRenderer.yMin) / range : 0;
				float top = bottom - (float) (Math.max(0, Math.min(1, share)) * bottom);
				canvas.drawRect(slot * i + slot / 6, top, slot * (i + 1) - slot / 6, bottom, paint);
			}
		}
		paint.setColor(barRenderer.labelColour);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			String label = barRenderer.labels.get(i + 1);
			if (label != null) {
				canvas.drawText(label, slot * i + slot / 2, bottom + textSize * 1.5f, paint);
			}
		}
	}

	/** Each slice's angle is its share of the values' sum; the middle stays empty. */
	private void drawDoughnut(Canvas canvas) {
		double total = 0;
		for (double value : slices.values) {
			total += value;
		}
		if (total <= 0) {
			return;
		}
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		float thickness = size / 4;
		RectF oval = new RectF((getWidth() - size + thickness) / 2, (getHeight() - size + thickness) / 2,
				(getWidth() + size - thickness) / 2, (getHeight() + size - thickness) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thickness);
		// Slices always start at the top because setStartAngle stores nothing here, while the
		// library starts them at the renderer's start angle.
		float start = -90;
		for (int i = 0; i < slices.values.length; i++) {
			float sweep = (float) (slices.values[i] / total * 360);
			paint.setColor(sliceRenderer.slices.get(i % sliceRenderer.slices.size()).colour);
			canvas.drawArc(oval, start, sweep, false, paint);
			start += sweep;
		}
		paint.setStyle(Paint.Style.FILL);
	}
}
