/*
 * Stand-in for the achartengine charting library: plain, not the real one. It has only what the
 * app's ChartGenerator uses.
 */
package org.achartengine.model;

import java.util.ArrayList;

/**
 * A titled list of (x, y) points, in the order they were added.
 */
public class XYSeries {

	private final String title;
	private final ArrayList<double[]> points = new ArrayList<double[]>();

	/**
	 * Package-private here, unlike achartengine, where this constructor and add(x, y) are public.
	 */
	XYSeries(String title) {
		this.title = title;
	}

	void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
