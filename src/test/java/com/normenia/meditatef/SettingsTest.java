/*
 * Drives the Settings screen under Robolectric and checks that each control changes both what it
 * shows and the preference behind it. The first test works the time pickers and the reminder time,
 * then hands Settings' result back to Meditate. The second toggles each checkbox row and the
 * reminder switch, and checks the scheduled alarm after each change. The third picks and plays
 * sounds and checks that paid choices open Upgrade instead.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingsTest extends AppTest {

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
	}

	@Test
	public void pickersShowAndSaveAndTheMainScreenFollows() {
		Meditate m = launch();
		m.findViewById(R.id.bSettings).performClick();
		// Kept so that Settings' result can later reach Meditate for this same request.
		Intent opened = shadowOf(m).getNextStartedActivity();
		Settings s = build(Settings.class, opened);
		assertEquals("5 sec", text(s, R.id.tvPreparation));
		assertEquals("3 min", text(s, R.id.tvSingleTime));
		assertEquals("10 sec", text(s, R.id.tvPlayEvery));
		assertEquals("17:00", text(s, R.id.tvNotifications));

		s.findViewById(R.id.lPreparation).performClick();
		pick(1, 30);
		assertEquals("1 min 30 sec", text(s, R.id.tvPreparation));
		// Minutes and seconds are stored as seconds: 1 × 60 + 30 = 90.
		assertEquals(90, prefs().getInt("preparation_time", 0));
		s.findViewById(R.id.lPlayEvery).performClick();
		pick(0, 30);
		assertEquals("30 sec", text(s, R.id.tvPlayEvery));
		assertEquals(30, prefs().getInt("play_sound_every", 0));
		s.findViewById(R.id.lSingleMin).performClick();
		// Zero hours and zero minutes are refused with an alert, and the shown time keeps its
		// earlier value.
		pick(0, 0);
		assertEquals("Come on, at least one minute..", alertMessage());
		assertEquals("3 min", text(s, R.id.tvSingleTime));
		s.findViewById(R.id.lSingleMin).performClick();
		pick(1, 15);
		assertEquals("1 h 15 min", text(s, R.id.tvSingleTime));
		// The single time is stored in minutes, not seconds: 1 × 60 + 15 = 75.
		assertEquals(75, prefs().getInt("single_min", 0));

		s.findViewById(R.id.lNotificationsTime).performClick();
		pick(7, 5);
		assertEquals("7:05", text(s, R.id.tvNotifications));
		// Only the hour and minute of the trigger, read in local time, are compared, not its day.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));

		s.finish();
		// receiveResult calls Meditate's onActivityResult for this intent with the code Settings
		// set; the 75 minutes then show as 1:15.
		shadowOf(m).receiveResult(opened, shadowOf(s).getResultCode(), null);
		assertEquals("1:15", text(m, R.id.tvMainMinutes));
	}

	@Test
	public void rowsToggleTheirCheckboxesAndRemindersFollowTheirBox() {
		Settings s = click(launch(), R.id.bSettings, Settings.class);
		// keys holds each row's preference in the same order, so the two arrays must change
		// together.
		int[][] rows = { { R.id.lLoopSound, R.id.cbLoopSound }, { R.id.lQuieter, R.id.cbQuieter },
				{ R.id.lRepeatPlan, R.id.cbRepeatPlan }, { R.id.lStepsAutoCon, R.id.cbStepsAuto },
				{ R.id.lMeditationQuotes, R.id.cbMeditationQuotes } };
		String[] keys = { "loop_sound", "quieter", "repeat_plan", "plan_step_auto_conti", "quotes_onoff" };
		for (int i = 0; i < rows.length; i++) {
			boolean was = ((CheckBox) s.findViewById(rows[i][1])).isChecked();
			s.findViewById(rows[i][0]).performClick();
			assertEquals(!was, ((CheckBox) s.findViewById(rows[i][1])).isChecked());
			// The old state is passed as the default, so a key that was never written fails too.
			assertEquals(!was, prefs().getBoolean(keys[i], was));
		}

		assertEquals(1, alarms().getScheduledAlarms().size());
		s.findViewById(R.id.lNotificationsCheck).performClick();
		assertFalse(prefs().getBoolean("notifications", true));
		assertNull(alarms().peekNextScheduledAlarm());
		((CheckBox) s.findViewById(R.id.cbNotifications)).setChecked(true);
		assertEquals(1, alarms().getScheduledAlarms().size());
	}

	@Test
	public void soundsAreChosenAndPlayedButOnlyTheDefaultEndBellIsFree() {
		Settings s = click(launch(), R.id.bSettings, Settings.class);
		RadioGroup sounds = (RadioGroup) s.findViewById(R.id.rgSounds);
		assertEquals(R.id.rbSound3, sounds.getCheckedRadioButtonId());
		s.findViewById(R.id.rbSound4).performClick();
		assertEquals("gong", prefs().getString("which_sound", null));
		s.findViewById(R.id.bSound5).performClick();
		assertEquals(R.raw.naturebirdsong, shadowOf(s.mSound).getSourceResId());
		assertTrue(s.mSound.isPlaying());
		s.findViewById(R.id.bEndSound3).performClick();
		assertEquals(R.raw.end_trillbell, shadowOf(s.mSound).getSourceResId());

		RadioGroup bells = (RadioGroup) s.findViewById(R.id.rgEndBells);
		assertEquals(R.id.rbEndBell2, bells.getCheckedRadioButtonId());
		s.findViewById(R.id.rbEndBell1).performClick();
		assertEquals(Upgrade.class.getName(), shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(R.id.rbEndBell2, bells.getCheckedRadioButtonId());
		// end_glassbell is also the default, so this fails only if another bell was saved.
		assertEquals("end_glassbell", prefs().getString("which_endbell", "end_glassbell"));
		// Robolectric queues plain starts and for-result starts apart; this drops the Upgrade
		// intent from the plain queue too, so a later look at that queue sees only what starts
		// next.
		shadowOf(s).getNextStartedActivity();

		// Leaving while the bell plays releases it; a device's released player throws on isPlaying.
		shadowOf(s.mSound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		built.pause().resume();
		s.findViewById(R.id.bSoundUserChoose).performClick();
		assertOpensUpgrade(s);
		assertFalse(prefs().getBoolean("sound_userfile_active", false));
		// RESULT_CANCELED is the code until setResult is called, so no step here has set a result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}
}
