/*
 * Checks the Stats screen: the seven-day bar chart, the total time text, pinch zoom on the chart
 * and the range spinner. The chart is read by drawing its view onto a bitmap canvas and scanning
 * Robolectric's record of the rectangles and texts drawn. touch() builds the one- and two-finger
 * events for the zoom.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

public class StatsTest extends AppTest {

	/** Draws the view and returns what the drawing did. */
	static ShadowLegacyCanvas drawn(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// The legacy canvas shadow records each drawText and drawRect call, which the tests read
		// back.
		return Shadow.extract(canvas);
	}

	static List<String> dayLabels(ShadowLegacyCanvas canvas) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			// Day labels are three letters, the first a capital, then a space and two digits, as
			// in Mon 05; other drawn texts are dropped.
			if (canvas.getDrawnTextEvent(i).text.matches("[A-Z][a-z]{2} \\d\\d")) {
				labels.add(canvas.getDrawnTextEvent(i).text);
			}
		}
		return labels;
	}

	@Test
	public void statsChartsTheMinutesOfEachDayAndTheTotal() {
		base.createHistoryEntry("Meditation", null, 0, 1, HistoryTest.daysAgo(1), HistoryTest.daysAgo(1),
				HistoryTest.daysAgo(1), 120, null, null);
		prefs().edit().putInt("single_min", 1).commit();
		Meditate m = launch();
		finishSession(m, 60);
		Stats s = click(m, R.id.bStats, Stats.class);
		// 120 s from yesterday's entry plus 60 s from today's session make 180 s, shown as 3 min
		// with a trailing space.
		assertEquals("3 min ", text(s, R.id.tvSum));

		ShadowLegacyCanvas chart = drawn(s.chartBar);
		List<Float> bars = new ArrayList<Float>();
		for (int i = 0; i < chart.getRectPaintHistoryCount(); i++) {
			ShadowCanvas.RectPaintHistoryEvent rect = chart.getDrawnRect(i);
			// Rectangles wider than half the view, such as a background fill, are skipped, leaving
			// the bars.
			if (rect.right - rect.left < s.chartBar.getWidth() / 2) {
				bars.add(rect.bottom - rect.top);
			}
		}
		assertEquals(7, bars.size());
		// Bars run oldest first: index 6 is today's 60 s and index 5 is yesterday's 120 s, twice
		// as tall within a pixel; day 4 has none.
		assertEquals(0, bars.get(4), 0.01);
		assertTrue(bars.get(6) > 10);
		assertEquals(2 * bars.get(6), bars.get(5), 1);
		assertEquals(s.goodDates.subList(0, 7), dayLabels(chart));
	}

	@Test
	public void theTotalShowsHoursMinutesAndSeconds() {
		String today = HistoryTest.daysAgo(0);
		base.createHistoryEntry("Meditation", null, 0, 1, today, today, today, 3725, null, null);
		// 3725 s is 3600 + 120 + 5, so 1 h, 2 min and 5 sec.
		assertEquals("1h 2 min 5 sec", text(click(launch(), R.id.bStats, Stats.class), R.id.tvSum));
	}

	@Test
	public void zoomingRelabelsTheDays() {
		Stats s = click(launch(), R.id.bStats, Stats.class);
		assertEquals(7, dayLabels(drawn(s.chartBar)).size());
		long t = SystemClock.uptimeMillis();
		s.chartBar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100));
		// Pointer index 1 shifted into the action marks the second finger going down; the fingers
		// start 200 px apart, and the move brings them to 100.
		s.chartBar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300));
		s.chartBar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 150, 250));
		s.chartBar.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 150));
		List<String> labels = dayLabels(drawn(s.chartBar));
		assertEquals(4, labels.size());
		assertEquals(s.goodDates.get(2), labels.get(1));
	}

	@Test
	public void otherRangesOpenUpgrade() {
		Stats s = click(launch(), R.id.bStats, Stats.class);
		Spinner range = (Spinner) s.findViewById(R.id.sAgo);
		assertEquals("Last 7 days", range.getSelectedItem());
		range.setSelection(SettingsGlobals.STATS_AGO_ALL);
		idle(0);
		assertOpensUpgrade(s);
		assertEquals(SettingsGlobals.STATS_AGO_7, range.getSelectedItemPosition());
	}

	static MotionEvent touch(long time, int action, float... xs) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = 100;
		}
		// The trailing arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags.
		return MotionEvent.obtain(time, time, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
