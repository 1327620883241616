/*
 * Replacement for the AChartEngine chart library (served by no registry here): the event handed to
 * a ZoomListener once a zoom has changed the chart's range.
 */
package org.achartengine.tools;

/**
 * Empty here, unlike AChartEngine, whose event reports zoom direction and rate.
 */
public class ZoomEvent {
}
