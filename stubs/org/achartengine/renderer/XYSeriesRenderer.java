/*
 * Replacement for the AChartEngine chart library (served by no registry here): how one series is
 * drawn. Line width and point style matter only to line charts, so a bar chart just stores them.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color = Color.BLUE;
	private boolean displayChartValues;
	private boolean gradientEnabled;
	private double gradientStartValue;
	private int gradientStartColor;
	private double gradientStopValue;
	private int gradientStopColor;
	private float lineWidth = 1;
	private PointStyle pointStyle;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setGradientEnabled(boolean enabled) {
		gradientEnabled = enabled;
	}

	public boolean isGradientEnabled() {
		return gradientEnabled;
	}

	/** The colour that bars have at the given y value; below it they keep this colour. */
	public void setGradientStart(double value, int color) {
		gradientStartValue = value;
		gradientStartColor = color;
	}

	public double getGradientStartValue() {
		return gradientStartValue;
	}

	public int getGradientStartColor() {
		return gradientStartColor;
	}

	/** The colour that bars reach at the given y value; above it they keep this colour. */
	public void setGradientStop(double value, int color) {
		gradientStopValue = value;
		gradientStopColor = color;
	}

	public double getGradientStopValue() {
		return gradientStopValue;
	}

	public int getGradientStopColor() {
		return gradientStopColor;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}
}
