/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine.chart;

/**
 * Only names the bar layout; the drawing is done by GraphicalView.
 */
public class BarChart {

	public enum Type {
		DEFAULT
	}

	private BarChart() {
	}
}
