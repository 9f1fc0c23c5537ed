// Stand-in for the chart library's chart factory (org.achartengine; no registry serves it).
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A bar chart view. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// The type is ignored here, while the library draws by the given chart type.
		return new GraphicalView(context, dataset, renderer);
	}

	/** A doughnut chart view. */
	public static GraphicalView getDoughnutChartView(Context context, MultipleCategorySeries series,
			DefaultRenderer renderer) {
		return new GraphicalView(context, series, renderer);
	}
}
