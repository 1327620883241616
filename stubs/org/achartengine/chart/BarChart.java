/*
 * Replacement for the AChartEngine chart library (served by no registry here): draws each series
 * as one bar per point, over a grid, axes and labels, within the renderer's range.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class BarChart {

	/** With one bar a point, stacked series are drawn at the same x, each over the last. */
	public enum Type {
		/**
		 * Only STACKED here; the library's Type also has DEFAULT, which draws the series side by
		 * side.
		 */
		STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private float left, top, right, bottom;
	private double xMin, xScale, yMin, yScale;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		// The type is never read, so every chart is drawn as STACKED.
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	public void draw(Canvas canvas, int width, int height) {
		XYMultipleSeriesRenderer r = renderer;
		Paint paint = new Paint();
		paint.setAntiAlias(r.isAntialiasing());
		float labelSize = r.getLabelsTextSize();
		int[] m = r.getMargins();
		// Room for the Y title and labels on the left and for two lines of X labels below.
		left = m[1] + r.getAxisTitleTextSize() + 2 * labelSize;
		top = m[0];
		right = width - m[3];
		bottom = height - m[2] - 2 * labelSize;
		if (right <= left || bottom <= top) {
			return;
		}
		xMin = r.getXAxisMin();
		yMin = r.getYAxisMin();
		double xMax = Math.max(r.getXAxisMax(), xMin + 1e-9);
		// A chart of zeros still gets a scale of one unit.
		double yMax = r.getYAxisMax() > yMin ? r.getYAxisMax() : yMin + 1;
		xScale = (right - left) / (xMax - xMin);
		yScale = (bottom - top) / (yMax - yMin);

		if (r.isApplyBackgroundColor()) {
			canvas.drawColor(r.getMarginsColor());
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}

		// Y labels at about five round steps, each with its grid line.
		double step = roundStep((yMax - yMin) / 5);
		paint.setTextSize(labelSize);
		paint.setTextAlign(r.getYLabelsAlign());
		boolean axisLeft = r.getYAxisAlign() == Paint.Align.LEFT;
		float axisX = axisLeft ? left : right;
		for (double v = Math.ceil(yMin / step) * step; v <= yMax + step / 1e6; v += step) {
			float y = yPixel(v);
			if (r.isShowGridX()) {
				paint.setColor(r.getGridColor());
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(r.getYLabelsColor());
			canvas.drawText(text(v), axisLeft ? axisX - labelSize / 3 : axisX + labelSize / 3,
					y + labelSize / 3, paint);
		}

		double barWidth = xScale / (1 + r.getBarSpacing());
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		Paint barPaint = new Paint(paint);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			barPaint.setColor(sr.getColor());
			barPaint.setShader(sr.isGradientEnabled() ? new LinearGradient(0, yPixel(sr.getGradientStartValue()), 0,
					yPixel(sr.getGradientStopValue()), sr.getGradientStartColor(), sr.getGradientStopColor(),
					Shader.TileMode.CLAMP) : null);
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = xPixel(series.getX(i));
				canvas.drawRect((float) (x - barWidth / 2), yPixel(Math.min(series.getY(i), yMax)),
						(float) (x + barWidth / 2), bottom, barPaint);
			}
		}
		canvas.restore();

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getChartValuesTextSize());
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			if (!r.getSeriesRendererAt(s).isDisplayChartValues()) {
				continue;
			}
			for (int i = 0; i < series.getItemCount(); i++) {
				if (inXRange(series.getX(i), xMax)) {
					canvas.drawText(text(series.getY(i)), xPixel(series.getX(i)),
							yPixel(Math.min(series.getY(i), yMax)) - 3, paint);
				}
			}
		}

		paint.setColor(r.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(axisX, top, axisX, bottom, paint);

		paint.setTextSize(labelSize);
		paint.setColor(r.getXLabelsColor());
		for (int i = 0; i < r.getXLabels(); i++) {
			// Numeric X labels are spread evenly from the axis minimum to its maximum here, while
			// the library picks rounded label values.
			double v = xMin + (xMax - xMin) * i / Math.max(1, r.getXLabels() - 1);
			canvas.drawText(text(v), xPixel(v), bottom + labelSize, paint);
		}
		for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
			if (inXRange(label.getKey(), xMax)) {
				String[] lines = label.getValue().split("\n");
				for (int l = 0; l < lines.length; l++) {
					if (lines[l].length() > 0) {
						canvas.drawText(lines[l], xPixel(label.getKey()), bottom + labelSize * (l + 1), paint);
					}
				}
			}
		}

		paint.setColor(r.getLabelsColor());
		paint.setTextSize(r.getAxisTitleTextSize());
		float titleX = m[1] + r.getAxisTitleTextSize();
		float titleY = (top + bottom) / 2;
		canvas.save();
		canvas.rotate(-90, titleX, titleY);
		canvas.drawText(r.getYTitle(), titleX, titleY, paint);
		canvas.restore();
	}

	private boolean inXRange(double x, double xMax) {
		return x >= xMin && x <= xMax;
	}

	private float xPixel(double x) {
		return (float) (left + (x - xMin) * xScale);
	}

	private float yPixel(double y) {
		return (float) (bottom - (y - yMin) * yScale);
	}

	/** 1, 2 or 5 times a power of ten, at least the given step. */
	private static double roundStep(double rough) {
		double power = Math.pow(10, Math.floor(Math.log10(rough)));
		for (double f : new double[] { 1, 2, 5 }) {
			if (f * power >= rough) {
				return f * power;
			}
		}
		return 10 * power;
	}

	/** Whole values without a decimal point. */
	private static String text(double v) {
		return v == Math.rint(v) ? Long.toString(Math.round(v)) : String.format("%.1f", v);
	}
}
