/*
 * Replacement for the AChartEngine chart library (served by no registry here): what a chart tells
 * its listeners after a zoom.
 */
package org.achartengine.tools;

public interface ZoomListener {

	void zoomApplied(ZoomEvent e);

	void zoomReset();
}
