/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine.chart;

/**
 * Shape drawn at each point of a line chart.
 */
public enum PointStyle {
	SQUARE, CIRCLE
}
