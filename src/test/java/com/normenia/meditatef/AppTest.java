/*
 * Base class for the Robolectric tests. Each test gets a fresh application, with MediBase opened
 * before it and closed after it, and drives the screens through these helpers. launch starts
 * Meditate from the package's launch intent. click and opened build whichever activity the
 * previous screen started, taking it from that screen's queue of started intents, so each started
 * screen must be taken in the order it was started. Every helper that acts then advances the main
 * looper with idle, so posted handlers and timers run on the simulated clock rather than wall
 * time.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app from the launcher and follows it screen by screen, as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabHost.RealTabSpec.class })
public abstract class AppTest {

	// Set in setUpHost; this is the application whose preferences and database the screens under
	// test also use.
	Context context;
	// Opened on the app's own context, so a test can seed rows before launch and read back what
	// the screens wrote.
	MediBase base;
	// The controller of the latest launch, kept so a test can destroy the main screen and check
	// what it releases.
	ActivityController<Meditate> launched;
	/** The screen that build made last. */
	ActivityController<? extends Activity> built;

	@Before
	public void setUpHost() {
		// The host's stand-in for the audio decoder, so MediaPlayer.create returns players. The
		// sounds last an hour: the host's looping player spins when a short sound wraps around.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// The host's clock starts at 1970; a device's shows today, as SQLite's date('now') does.
		// It starts on a whole second, so the whole seconds that the app stores do not depend on
		// the moment the test runs.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() / 1000 * 1000);
		context = RuntimeEnvironment.getApplication();
		// open() returns the MediBase itself, which is what lets the construction and the open be
		// chained into one assignment.
		base = new MediBase(context).open();
	}

	@After
	public void closeBase() {
		base.close();
	}

	SharedPreferences prefs() {
		// Tests write this file before launch because the screens read their values when they are
		// created.
		return context.getSharedPreferences("mSharedPrefs", Context.MODE_PRIVATE);
	}

	Meditate launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Checks that the manifest's launcher entry is Meditate, so a change of launcher activity
		// fails here first instead of in every test.
		assertEquals(Meditate.class.getName(), launcher.getComponent().getClassName());
		// setup runs create, start, postCreate and resume, and visible attaches the window, so the
		// views are laid out and accept clicks.
		launched = Robolectric.buildActivity(Meditate.class, launcher).setup().visible();
		// Runs whatever the screen posted while it was created, without moving the clock forward.
		idle(0);
		return launched.get();
	}

	/** Builds the screen that `from` started last, from the intent it started. */
	<T extends Activity> T opened(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken only once; a second call returns the next intent, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return build(screen, intent);
	}

	<T extends Activity> T build(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
		// Kept so a test can still reach the controller of the screen it built last.
		built = controller;
		idle(0);
		return controller.get();
	}

	<T extends Activity> T click(Activity from, int id, Class<T> screen) {
		// Clicks synchronously and then expects exactly that screen to be the next one started.
		from.findViewById(id).performClick();
		return opened(from, screen);
	}

	void assertOpensUpgrade(Activity from) {
		// Only the intent is checked; Upgrade itself is never built, since it has nothing to
		// interact with.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("Upgrade was not opened", intent);
		assertEquals(Upgrade.class.getName(), intent.getComponent().getClassName());
	}

	/** Starts a session with Start, as PreparationTime hands it back. */
	void startSession(Meditate meditate) {
		meditate.findViewById(R.id.bStart).performClick();
		Intent started = shadowOf(meditate).getNextStartedActivity();
		assertEquals(PreparationTime.class.getName(), started.getComponent().getClassName());
		// PreparationTime is built but not made visible; the five seconds of idle must be enough
		// for it to finish with RESULT_OK.
		PreparationTime prep = Robolectric.buildActivity(PreparationTime.class, started).setup().get();
		idle(5);
		assertEquals(Activity.RESULT_OK, shadowOf(prep).getResultCode());
		// receiveResult hands the result to Meditate's onActivityResult as the system would, using
		// the intent it started with as the request.
		shadowOf(meditate).receiveResult(started, shadowOf(prep).getResultCode(), null);
		idle(0);
	}

	/** Runs a session of that many seconds to its end; returns the intent that opens Completed. */
	Intent finishSession(Meditate meditate, int seconds) {
		startSession(meditate);
		// One extra second makes sure the last tick has passed; for example, a 180-second session
		// idles for 181 seconds.
		idle(seconds + 1);
		Intent completed = shadowOf(meditate).getNextStartedActivity();
		assertEquals(Completed.class.getName(), completed.getComponent().getClassName());
		return completed;
	}

	void idle(int seconds) {
		// idleFor moves the simulated clock forward and runs, in order, every task that falls due
		// within that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	AlertDialog alert() {
		// Returns the alert created most recently, even if it has been dismissed; rename compares
		// against this to tell whether a new alert appeared.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	void answer(int button) {
		alert().getButton(button).performClick();
		idle(0);
	}

	/** Sets the latest time picker to h:m and confirms it. */
	void pick(int h, int m) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime only moves the wheels; the listener receives h and m only when the positive
		// button is clicked.
		picker.updateTime(h, m);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> found = new ArrayList<String>();
		// TextView is checked first, so Buttons and EditTexts contribute their text; a TextView is
		// never a ViewGroup, so nothing under it is missed.
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	/** The first view of that type under the view, in layout order. */
	static <T extends View> T find(View view, Class<T> type) {
		// The search is depth-first in child order, so the view itself wins over its children;
		// null means nothing of that type was found.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The instanceof test in the loop condition ends the search at once for a leaf view, with
		// no cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
