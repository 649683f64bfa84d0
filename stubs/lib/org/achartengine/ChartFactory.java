/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Makes chart views. Each view keeps the dataset and renderer it was made with.
 */
public class ChartFactory {

	private ChartFactory() {
	}

	/** One bar per point, the series side by side. */
	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// type is ignored; real achartengine stacks the series when it is STACKED.
		return new GraphicalView(context, dataset, renderer, GraphicalView.BAR);
	}

	/** One polyline per series. */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.LINE);
	}

	/** One bar per X position, spanning from the lowest to the highest value the series have there. */
	public static GraphicalView getRangeBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, dataset, renderer, GraphicalView.RANGE);
	}
}
