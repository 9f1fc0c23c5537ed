/*
 * Builds static AChartEngine views with zoom and panning turned off. One method draws a single
 * white bar series on a transparent background, with the given names as x-axis labels. The other
 * draws a doughnut chart whose slice colors come from the caller's array, in order.
 */
package invoice.maker.comptech.chart;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartBuilder {
	/**
	 * Needs at least one value; an empty array throws ArrayIndexOutOfBoundsException. For {3, 9,
	 * 4} the result is 9.
	 */
	private double findMax(double []vals){
		double max = vals[0];
		for(int i=1;i<vals.length;i++){
			if(vals[i] > max)
				max = vals[i];
		}
		return max;
	}
	public GraphicalView createBarChart(Context context , double []vals, String []names){
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		CategorySeries barBuilder = new CategorySeries("");
		// vals and names are parallel and names needs at least vals.length entries; bar i gets its
		// text label at x = i + 1, so bars sit at 1..n.
		for(int i=0;i<vals.length;i++){
			barBuilder.add("Bar"+(i+1), vals[i]);
			multiRenderer.addXTextLabel(i+1, names[i]);
		}
		
	    XYMultipleSeriesDataset seriesSet = new XYMultipleSeriesDataset();
	    seriesSet.addSeries(barBuilder.toXYSeries());
	    
	    XYSeriesRenderer renderer = new XYSeriesRenderer();
	    renderer.setColor(Color.parseColor("#ffffff"));
	    renderer.setDisplayChartValues(false);
	    multiRenderer.addSeriesRenderer(renderer);
	    
	    multiRenderer.setZoomButtonsVisible(false);
	    multiRenderer.setLabelsTextSize(14f);
	    multiRenderer.setPanEnabled(false, false);
	    multiRenderer.setXLabelsColor(Color.WHITE);
	    multiRenderer.setYLabelsColor(0, Color.WHITE);
	    multiRenderer.setShowLabels(true);
	    multiRenderer.setShowLegend(false);
	    multiRenderer.setBarSpacing(0.5);
	    multiRenderer.setApplyBackgroundColor(true);
	    // Alpha 0 makes the chart and margin backgrounds transparent.
	    multiRenderer.setBackgroundColor(Color.argb(0, 255, 255, 255));
	    multiRenderer.setMarginsColor(Color.argb(0, 255, 255, 255));
	    multiRenderer.setXAxisMin(0.0);
	    multiRenderer.setYAxisMin(0.0);
	    // With 3 names the x axis runs from 0 to 3, so the bars at 1, 2 and 3 span it.
	    multiRenderer.setXAxisMax(names.length);
	    // A fixed 100 of headroom is added: for {3, 9, 4} the y axis tops out at 109.
	    multiRenderer.setYAxisMax(findMax(vals)+100);
	    // Zero numeric x labels leaves only the text labels added above.
	    multiRenderer.setXLabels(0);
	    multiRenderer.setZoomEnabled(false, false);
	    
	    return ChartFactory.getBarChartView(context, seriesSet, multiRenderer, BarChart.Type.DEFAULT);
	}
	
    public GraphicalView createPieChart(Context ctx, String[] labels, double[] series, int[] colors) {
        MultipleCategorySeries seriesSet = new MultipleCategorySeries("Pie Chart");
        // One series renderer is built per entry of colors, and slices take these colors in order.
        DefaultRenderer renderer = buildPieRenderer(colors);
        // labels and series form one ring and must be the same length.
        seriesSet.add(labels, series);
        renderer.setShowAxes(false);
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        renderer.setScale(1.3f);
        renderer.setDisplayValues(true);
        renderer.setStartAngle(90f);
        renderer.setZoomButtonsVisible(false);
        renderer.setShowAxes(false);
        return ChartFactory.getDoughnutChartView(ctx, seriesSet, renderer);
	}

	protected DefaultRenderer buildPieRenderer(int[]colors) {
	    DefaultRenderer renderer = new DefaultRenderer();
	    for(int i=0;i<colors.length;i++) {
	      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
	      r.setColor(colors[i]);
	      renderer.addSeriesRenderer(r);
	    }
	    return renderer;
	}

}
