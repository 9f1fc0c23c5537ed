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
	 * Precondition: vals holds at least one value; an empty array throws
	 * ArrayIndexOutOfBoundsException on vals[0].
	 */
	private double findMax(double []vals){
		double max = vals[0];
		for(int i=1;i<vals.length;i++){
			if(vals[i] > max)
				max = vals[i];
		}
		return max;
	}
	/**
	 * names must be at least as long as vals. Bar i is labelled names[i] at x position i+1, so the
	 * bars sit at 1..n.
	 */
	public GraphicalView createBarChart(Context context , double []vals, String []names){
		XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();
		CategorySeries barBuilder = new CategorySeries("");
		for(int i=0;i<vals.length;i++){
			barBuilder.a("Bar"+(i+1), vals[i]);
			multiRenderer.a(i+1, names[i]);
		}
		
	    XYMultipleSeriesDataset seriesSet = new XYMultipleSeriesDataset();
	    seriesSet.a(barBuilder.a());
	    
	    XYSeriesRenderer renderer = new XYSeriesRenderer();
	    renderer.a(Color.parseColor("#ffffff"));
	    renderer.a(false);
	    multiRenderer.a(renderer);
	    
	    multiRenderer.e(false);
	    multiRenderer.a(14f);
	    multiRenderer.b(false, false);
	    multiRenderer.t(Color.WHITE);
	    multiRenderer.a(0, Color.WHITE);
	    multiRenderer.c(true);
	    multiRenderer.d(false);
	    multiRenderer.e(0.5);
	    multiRenderer.a(true);
	    multiRenderer.b(Color.argb(0, 255, 255, 255));
	    multiRenderer.p(Color.argb(0, 255, 255, 255));
	    multiRenderer.a(0.0);
	    multiRenderer.c(0.0);
	    multiRenderer.b((double) names.length);
	    // The upper bound is 100 above the largest value; for values 250 and 740 it is 840.
	    multiRenderer.d(findMax(vals)+100);
	    multiRenderer.n(0);
	    multiRenderer.a(false, false);
	    
	    return ChartFactory.a(context, seriesSet, multiRenderer, BarChart.Type.DEFAULT);
	}
	
    public GraphicalView createPieChart(Context ctx, String[] labels, double[] series, int[] colors) {
        MultipleCategorySeries seriesSet = new MultipleCategorySeries("Pie Chart");
        DefaultRenderer renderer = buildPieRenderer(colors);
        seriesSet.a(labels, series);
        renderer.b(false);
        renderer.b(0);
        renderer.g(false);
        renderer.f(false);
        renderer.b(1.3f);
        renderer.h(true);
        renderer.c(90f);
        renderer.e(false);
        renderer.b(false);
        return ChartFactory.a(ctx, seriesSet, renderer);
	}

	/**
	 * One renderer is added per color, in order, so colors needs an entry for each slice in
	 * series.
	 */
	protected DefaultRenderer buildPieRenderer(int[]colors) {
	    DefaultRenderer renderer = new DefaultRenderer();
	    for(int i=0;i<colors.length;i++) {
	      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
	      r.a(colors[i]);
	      renderer.a(r);
	    }
	    return renderer;
	}

}
