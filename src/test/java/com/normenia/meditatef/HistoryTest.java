/*
 * Seeds history rows with dates relative to now, opens History from the main screen and reads its
 * rows back as text. The tests check that only the last week is listed, newest first, how
 * durations are written, and that notes typed in a row are saved. They also check that the other
 * date ranges and deleting stay locked behind Upgrade.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class HistoryTest extends AppTest {

	static String daysAgo(int days) {
		// The L suffix keeps the product long: as int, days times 86400000 would overflow from 25
		// days on. The first ten characters of the result are the yyyy-MM-dd date shown in a row's
		// header.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	@Test
	public void historyListsTheLastWeekNewestFirstWithEditableNotes() {
		// Ten days old and so outside the week, which means its 300 seconds, written as 5 minutes,
		// must appear nowhere.
		base.createHistoryEntry("Meditation", null, 0, 1, daysAgo(10), daysAgo(10), daysAgo(10), 300, null, null);
		long two = base.createHistoryEntry("Affirmation", null, 0, 1, daysAgo(2), daysAgo(2), daysAgo(2), 45, "I am calm", null);
		base.createHistoryEntry("Sleep Mode", "Default Plan", 3, 1, daysAgo(1), daysAgo(1), daysAgo(1), 120, null, null);
		Meditate m = launch();
		History h = click(m, R.id.bHistory, History.class);

		// linear_lay holds one child per listed row, in display order.
		ViewGroup rows = h.linear_lay;
		assertEquals(2, rows.getChildCount());
		List<String> newest = texts(rows.getChildAt(0));
		assertEquals(daysAgo(1).substring(0, 10), newest.get(0));
		assertTrue(newest.contains("Plan: Default Plan"));
		assertTrue(newest.contains("Step 3, Sleep Mode:"));
		// 120 seconds are written as whole minutes with no seconds part.
		assertTrue(newest.contains("2 minutes"));
		List<String> older = texts(rows.getChildAt(1));
		assertTrue(older.contains("I am calm"));
		assertTrue(older.contains("45 sec"));
		assertFalse(texts(rows).contains("5 minutes"));

		// Typing in the row's EditText must reach the database without any further action.
		find(rows.getChildAt(1), EditText.class).setText("Felt light");
		assertEquals("Felt light", base.getNote(two));
	}

	@Test
	public void durationsShowMinutesAndSeconds() {
		// 150 seconds are 2 whole minutes plus 30 seconds left over, written as 2 minutes 30 sec.
		base.createHistoryEntry("Meditation", null, 0, 1, daysAgo(0), daysAgo(0), daysAgo(0), 150, null, null);
		History h = click(launch(), R.id.bHistory, History.class);
		assertTrue(texts(h.linear_lay).contains("2 minutes 30 sec"));
	}

	@Test
	public void otherRangesAndDeletingOpenUpgrade() {
		long row = base.createHistoryEntry("Meditation", null, 0, 1, daysAgo(0), daysAgo(0), daysAgo(0), 60, null, null);
		History h = click(launch(), R.id.bHistory, History.class);
		Spinner range = find(h.all, Spinner.class);
		// Choosing any range other than the first opens Upgrade, snaps the spinner back to
		// position 0 and leaves history_ago untouched.
		range.setSelection(1);
		idle(0);
		assertOpensUpgrade(h);
		assertEquals(0, range.getSelectedItemPosition());
		assertEquals(0, prefs().getInt("history_ago", 0));

		// Delete buttons are found by tag; clicking one opens Upgrade and the single row stays.
		h.linear_lay.findViewWithTag("deletebutton").performClick();
		assertOpensUpgrade(h);
		assertEquals(1, base.getIdsFromHistory().size());
		assertEquals(row, (long) base.getIdsFromHistory().get(0));
	}
}
