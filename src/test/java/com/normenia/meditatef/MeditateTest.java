/*
 * Follows the main screen through sessions on the simulated clock. This covers the reminder alarm
 * set at launch, and single sessions that count down, replay or loop their sound, fade in sleep
 * mode and open Completed with their history row. It also covers breaks that write unfinished
 * rows, and plan sessions that complete steps, continue on their own and reset a finished plan.
 * Prefs are seeded before launch because the screen reads them when it is created; launching again
 * after a change gives a new screen that reads the new values.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

public class MeditateTest extends AppTest {

	@Test
	public void launcherOpensMainScreenAndSchedulesReminder() {
		Meditate m = launch();
		// With no prefs set, the single length is 3 minutes, shown as a minutes field and a
		// zero-padded seconds field.
		assertEquals("3", text(m, R.id.tvMainMinutes));
		assertEquals("00", text(m, R.id.tvMainSeconds));
		assertEquals("Default Plan", text(m, R.id.bPlanMode));
		assertEquals(3, m.myPager.getAdapter().getCount());
		assertEquals(SettingsGlobals.PAGE_MEDITATION, m.myPager.getCurrentItem());

		// peekNextScheduledAlarm leaves the alarm queued; it must repeat daily at 17:00 local time
		// and target Notifications.
		ShadowAlarmManager.ScheduledAlarm alarm =
				shadowOf((AlarmManager) context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(17, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(Notifications.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Back is sent straight to onKeyDown; the screen moves its task to the back instead of
		// finishing.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(m).isTaskMovedToBack());
		assertFalse(m.isFinishing());

		// The wake lock is taken by launch, and destroying the screen through its controller must
		// release it.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		launched.destroy();
		assertFalse(lock.isHeld());
	}

	@Test
	public void singleSessionCountsDownAndOpensCompletedWithItsRow() {
		Meditate m = launch();
		startSession(m);
		// While a session runs, the quote shows, the orientation is fixed to something other than
		// unspecified, and the sound plays.
		assertEquals(View.VISIBLE, m.findViewById(R.id.tvQuote).getVisibility());
		assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, m.getRequestedOrientation());
		assertTrue(m.mSound.isPlaying());
		// After 61 of 180 seconds, 119 remain, which is 1 whole minute, so the minutes field reads
		// 1.
		idle(61);
		assertEquals("1", text(m, R.id.tvMainMinutes));

		// Now 181 seconds in total, one past the end; the row's duration is stored as the text of
		// its seconds.
		idle(120);
		int id = shadowOf(m).getNextStartedActivity().getIntExtra("id", 0);
		assertEquals("180", base.getHistoryDuration(id));
		assertEquals(1, base.getHistoryMedFinished(id));
		assertEquals("Meditation", base.getHistoryCategory(id));
		// At the end, mSound is replaced by a player loaded with the end bell.
		assertEquals(R.raw.end_glassbell, shadowOf(m.mSound).getSourceResId());
		assertEquals(View.GONE, m.findViewById(R.id.tvQuote).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, m.getRequestedOrientation());
	}

	@Test
	public void soundReplaysEveryIntervalOrLoops() {
		Meditate m = launch();
		startSession(m);
		MediaPlayer first = m.mSound;
		// By the tenth second the first player has been released and a new one started; END is the
		// state a released player reaches.
		idle(10);
		assertNotSame(first, m.mSound);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(m.mSound.isPlaying());

		// A value of 0 for play_sound_every turns replay off, and the single player loops instead.
		prefs().edit().putInt("play_sound_every", 0).commit();
		m = launch();
		startSession(m);
		assertTrue(m.mSound.isLooping());
	}

	@Test
	public void sleepModeFadesAndRingsNoEndBell() {
		// This is a one-minute sleep session with a looping sound. Halfway through, the volume
		// lies strictly between silence and full, so it is fading; at the end no end bell is
		// loaded.
		prefs().edit().putString("single_category", "Sleep Mode").putInt("single_min", 1)
				.putInt("play_sound_every", 0).commit();
		Meditate m = launch();
		assertEquals(SettingsGlobals.PAGE_SLEEP, m.myPager.getCurrentItem());
		startSession(m);
		idle(30);
		float volume = shadowOf(m.mSound).getLeftVolume();
		assertTrue(volume > 0 && volume < 1);
		idle(30);
		int id = shadowOf(m).getNextStartedActivity().getIntExtra("id", 0);
		assertEquals("Sleep Mode", base.getHistoryCategory(id));
		// Either no player is left or the one left is not the end bell.
		assertTrue(m.mSound == null || shadowOf(m.mSound).getSourceResId() != R.raw.end_glassbell);
	}

	@Test
	public void timeTapSetsSingleLengthAndRefusesZero() {
		Meditate m = launch();
		m.findViewById(R.id.lTime).performClick();
		// The picker's hours and minutes become total minutes: 1 hour and 5 minutes is stored as
		// 65 and shown as 1:05.
		pick(1, 5);
		assertEquals("1:05", text(m, R.id.tvMainMinutes));
		assertEquals(65, prefs().getInt("single_min", 0));

		m.findViewById(R.id.lTime).performClick();
		// A time of 0:00 is refused with an alert, and the stored length stays 65.
		pick(0, 0);
		assertEquals("Come on, at least one minute..", alertMessage());
		assertEquals(65, prefs().getInt("single_min", 0));
	}

	@Test
	public void swipingInSingleModeSavesTheCategory() {
		Meditate m = launch();
		// In single mode, a swipe saves the page's category at once, without asking.
		m.myPager.setCurrentItem(SettingsGlobals.PAGE_SLEEP);
		idle(0);
		assertEquals("Sleep Mode", prefs().getString("single_category", null));
	}

	@Test
	public void swipingInPlanModeAsksToChangeTheStep() {
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		// Entering plan mode stores the current step's id, which is the step the swipes below
		// should change.
		int step = prefs().getInt("current_step_id", 0);
		m.myPager.setCurrentItem(SettingsGlobals.PAGE_AFFIRMATION);
		idle(0);
		assertEquals("Do you want to edit this plan and change category for this step?", alertMessage());
		// Yes rewrites that step's category in the database and updates the step label.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Affirmation", base.getCategory(step));
		assertEquals("Step 1: Affirmation, 2 min", text(m, R.id.tvStepView));

		m.myPager.setCurrentItem(SettingsGlobals.PAGE_SLEEP);
		idle(0);
		// No leaves the step unchanged and moves the pager back to its category's page.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Affirmation", base.getCategory(step));
		assertEquals(SettingsGlobals.PAGE_AFFIRMATION, m.myPager.getCurrentItem());
	}

	@Test
	public void startRefusesAnEmptyOrSpaceLedAffirmation() {
		Meditate m = launch();
		m.myPager.setCurrentItem(SettingsGlobals.PAGE_AFFIRMATION);
		idle(0);
		// An empty affirmation and one starting with a space are both refused with an alert, and
		// nothing is started, not even PreparationTime.
		m.findViewById(R.id.bStart).performClick();
		assertEquals("Don't forget to type your affirmation.", alertMessage());
		m.AffirmationText.setText(" calm");
		m.findViewById(R.id.bStart).performClick();
		assertEquals("Affirmation name cannot start with space.", alertMessage());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void affirmationIsKeptPerModeAndInHistory() {
		prefs().edit().putInt("single_min", 1).commit();
		Meditate m = launch();
		m.myPager.setCurrentItem(SettingsGlobals.PAGE_AFFIRMATION);
		idle(0);
		// The text typed before the session is what the history row records as its affirmation.
		m.AffirmationText.setText("I am calm");
		int id = finishSession(m, 60).getIntExtra("id", 0);
		assertEquals("I am calm", base.getHistoryAffirmation(id));
		assertEquals("Affirmation", base.getHistoryCategory(id));

		m.findViewById(R.id.bPlanMode).performClick();
		// Typing in plan mode writes affirmation_text_plan and leaves the single-mode text as it
		// was.
		m.AffirmationText.setText("Step by step");
		assertEquals("Step by step", prefs().getString("affirmation_text_plan", null));
		assertEquals("I am calm", prefs().getString("affirmation_text_single", null));
	}

	@Test
	public void breakWritesAnUnfinishedRowAndRestoresControls() {
		Meditate m = launch();
		startSession(m);
		// During a session Start cannot be clicked; the whole screen can, and clicking it is the
		// way to break.
		assertFalse(m.mStart.isClickable());
		idle(30);
		assertTrue(m.lWholeScreen.isClickable());
		m.lWholeScreen.performClick();
		assertEquals("Are you sure you want to break meditation?", alertMessage());
		answer(AlertDialog.BUTTON_POSITIVE);

		List<Integer> rows = base.getIdsFromHistory();
		assertEquals(1, rows.size());
		int id = rows.get(0);
		assertEquals(0, base.getHistoryMedFinished(id));
		int elapsed = Integer.parseInt(base.getHistoryDuration(id));
		// The break lands right at the 30th second, so either whole-second count is accepted.
		assertTrue(elapsed == 30 || elapsed == 31);
		assertEquals("uncompleted", base.getNote(id));
		assertTrue(m.mStart.isClickable());
		// After a break the full length shows again, and idling well past the old end opens
		// nothing, so the countdown has stopped.
		assertEquals("3", text(m, R.id.tvMainMinutes));
		assertEquals("00", text(m, R.id.tvMainSeconds));
		idle(200);
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void planSessionCompletesItsStepAndMovesOn() {
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		assertEquals("Step 1: Meditation, 2 min", text(m, R.id.tvStepView));
		int first = prefs().getInt("current_step_id", 0);
		// Finishing the two-minute step 1 marks it completed, records the plan title and step
		// number on the row, and moves the label on to step 2.
		int id = finishSession(m, 120).getIntExtra("id", 0);
		assertEquals(1, base.getStepCompleted(first));
		assertEquals("Default Plan", base.getHistoryPlanTitle(id));
		assertEquals(1, base.getHistoryStepNumber(id));
		assertEquals("120", base.getHistoryDuration(id));
		assertEquals("Step 2: Meditation, 3 min", text(m, R.id.tvStepView));
	}

	@Test
	public void autoContinueStartsTheNextStep() {
		// With plan_step_auto_conti on, the end of step 1 opens no Completed screen.
		prefs().edit().putBoolean("plan_step_auto_conti", true).commit();
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		startSession(m);
		idle(121);
		assertNull(shadowOf(m).getNextStartedActivity());
		// At 121 seconds, step 2 of 3 minutes has begun, so the minutes field reads 2, and Start
		// stays locked.
		assertEquals("2", text(m, R.id.tvMainMinutes));
		assertFalse(m.mStart.isClickable());
	}

	@Test
	public void lastStepCompletesThePlanAndRepeatResetsIt() {
		// All but the last of the 19 steps are marked done, and the last is cut to 60 seconds, so
		// one minute of idle finishes the whole plan.
		List<Integer> steps = base.getAllPlansIdsFromTitle("Default Plan");
		for (int step : steps.subList(0, steps.size() - 1)) {
			base.updateStepCompleted(step);
		}
		base.updateDuration(steps.get(steps.size() - 1), 60);
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		assertEquals("Step 19: Meditation, 1 min", text(m, R.id.tvStepView));
		startSession(m);
		idle(61);
		assertEquals("Plan completed", text(m, R.id.tvStepView));
		Completed done = opened(m, Completed.class);
		assertTrue(text(done, R.id.tvCompletedMessage).contains("That was also last step of your meditation plan!"));
		// Coming back from Completed with RESULT_CANCELED puts a completed plan back at step 1.
		shadowOf(m).receiveResult(done.getIntent(), android.app.Activity.RESULT_CANCELED, null);
		assertEquals("Step 1: Meditation, 2 min", text(m, R.id.tvStepView));
	}

	@Test
	public void startOnACompletedPlanOffersReset() {
		Meditate m = launch();
		m.findViewById(R.id.bPlanMode).performClick();
		for (int step : base.getAllPlansIdsFromTitle("Default Plan")) {
			base.updateStepCompleted(step);
		}
		// A new screen is launched so that it reads the plan with every step completed.
		m = launch();
		assertEquals("Plan completed", text(m, R.id.tvStepView));
		m.findViewById(R.id.bStart).performClick();
		assertEquals("You completed all steps of this plan.", alertMessage());
		// The negative button of this alert is the one that resets the plan.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(base.isPlanCompleted("Default Plan"));
		assertEquals("Step 1: Meditation, 2 min", text(m, R.id.tvStepView));
	}
}
