/*
 * Receives a broadcast and posts a reminder notification; tapping it opens the Meditate activity.
 * It uses notification id 0, the same id NotifyService uses, so each post replaces the one before.
 */
package com.normenia.meditatef;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class Notifications extends BroadcastReceiver{

	public NotificationManager nm;

	
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		
		 NotificationCompat.Builder nb;
		 nb = new NotificationCompat.Builder(context);
		 	nb.setSmallIcon(R.drawable.ic_launcher);
		 	nb.setContentTitle("Meditate reminder");
		 	nb.setContentText("Remember you wanted to meditate today!");
		 
		 	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 	Intent notificationIntent = new Intent(context, Meditate.class);
	        // A receiver's context is not an activity, so starting one from it needs
	        // FLAG_ACTIVITY_NEW_TASK.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        nb.setContentIntent(contentIntent);
		 	nm.notify(0, nb.build());
		 
	}
	
}
