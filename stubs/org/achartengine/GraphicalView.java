/*
 * Replacement for the AChartEngine chart library (served by no registry here): the view that shows
 * a chart. With zoom enabled on X, a pinch widens or narrows the visible X range; with pan enabled
 * on X, a drag moves it.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

import java.util.ArrayList;
import java.util.List;

public class GraphicalView extends View {

	private final BarChart chart;
	private final List<ZoomListener> zoomListeners = new ArrayList<ZoomListener>();
	/** The fingers' distance at the last pinch event, or 0 outside a pinch. */
	private float lastSpan;
	/** The finger's x at the last drag event, or NaN outside a drag. */
	private float lastX = Float.NaN;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		this.chart = chart;
	}

	/**
	 * The listener hears zooms made with a pinch when onPinch is set. This view draws no zoom
	 * buttons, so onButtons adds nothing.
	 */
	public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
		if (onPinch) {
			zoomListeners.add(listener);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XYMultipleSeriesRenderer r = chart.getRenderer();
		int action = event.getActionMasked();
		double min = r.getXAxisMin(), max = r.getXAxisMax();
		if (event.getPointerCount() == 2 && r.isZoomXEnabled()) {
			float span = Math.abs(event.getX(0) - event.getX(1));
			if (action == MotionEvent.ACTION_MOVE && lastSpan > 0 && span > 0) {
				double half = (max - min) / 2 * lastSpan / span;
				setXRange(r, (min + max) / 2 - half, (min + max) / 2 + half);
				for (ZoomListener listener : zoomListeners) {
					listener.zoomApplied(new ZoomEvent());
				}
			}
			lastSpan = span;
			lastX = Float.NaN;
		} else if (event.getPointerCount() == 1 && lastSpan == 0 && r.isPanXEnabled()) {
			if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(lastX) && getWidth() > 0) {
				double shift = (lastX - event.getX()) * (max - min) / getWidth();
				setXRange(r, min + shift, max + shift);
			}
			lastX = event.getX();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastSpan = 0;
			lastX = Float.NaN;
		}
		// Every touch is consumed here; the library's view passes touches on to View's own
		// handling when both pan and zoom are off.
		return true;
	}

	private void setXRange(XYMultipleSeriesRenderer r, double min, double max) {
		r.setRange(new double[] { min, max, r.getYAxisMin(), r.getYAxisMax() });
		invalidate();
	}
}
