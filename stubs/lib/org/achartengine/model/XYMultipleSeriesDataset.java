/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The series of one chart, drawn in the order they were added.
 */
public class XYMultipleSeriesDataset {

	private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
