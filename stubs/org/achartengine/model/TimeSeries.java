/*
 * Replacement for the AChartEngine chart library (served by no registry here): one series of
 * (x, y) points, in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();
	private double maxY = -Double.MAX_VALUE;

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
		maxY = Math.max(maxY, y);
	}

	public double getMaxY() {
		return maxY;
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
