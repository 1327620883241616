/*
 * Uses notification id 0, the id Notifications also posts with, so whichever notification comes
 * later replaces the other; tapping it opens Meditate.
 */
package com.normenia.meditatef;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Posts one notification when the service is created, then stops. It cannot be bound.
 */
public class NotifyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent myIntent = new Intent(this, Meditate.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setTicker("Notify Alarm strart").setWhen(System.currentTimeMillis())
                .setContentTitle("Notify label").setContentText("Notify text")
                .setContentIntent(contentIntent).build();
        mNM.notify(0, notification);
        // Stops right after posting, so a later start creates the service again and posts again.
        stopSelf();
        
        
    }
}
