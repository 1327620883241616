/*
 * Checks both ways a notification gets posted: firing the daily alarm that launch schedules, and
 * creating NotifyService directly, which posts and then stops itself. Both notifications are read
 * back from the notification manager under id 0. Tapping each one sends its content intent, which
 * must start Meditate.
 */
package com.normenia.meditatef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationsTest extends AppTest {

	Notification posted() {
		NotificationManager manager = (NotificationManager) context.getSystemService(NotificationManager.class);
		// Both paths post under id 0; if nothing was posted under it, the shadow returns null and
		// the tests fail on first use.
		return shadowOf(manager).getNotification(0);
	}

	/** Taps the notification and returns the activity that it starts. */
	Intent tap(Notification notification) throws Exception {
		// The PendingIntent is sent from no activity, so the started activity is recorded on the
		// application.
		notification.contentIntent.send();
		idle(0);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theDailyAlarmPostsAReminderThatOpensMeditate() throws Exception {
		launch();
		AlarmManager alarms = (AlarmManager) context.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// Sends the alarm's PendingIntent by hand instead of waiting a day.
		alarm.operation.send();
		idle(0);
		Notification reminder = posted();
		assertEquals("Meditate reminder", reminder.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Meditate.class.getName(), tap(reminder).getComponent().getClassName());
	}

	@Test
	public void notifyServicePostsANotificationThatOpensMeditate() throws Exception {
		// create() runs only onCreate, so the posting and stopSelf must both happen there.
		NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		Notification notification = posted();
		assertEquals("Notify label", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Notify text", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("Notify Alarm strart", notification.tickerText.toString());
		assertEquals(Meditate.class.getName(), tap(notification).getComponent().getClassName());
	}
}
