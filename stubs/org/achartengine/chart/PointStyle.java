/*
 * Replacement for the AChartEngine chart library (served by no registry here): point styles. Bar
 * charts draw no points, so the style is only stored.
 */
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Only CIRCLE here, out of the library's several point styles.
	 */
	CIRCLE
}
