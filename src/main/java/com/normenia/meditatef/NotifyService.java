package com.normenia.meditatef;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Posts one notification when the service is created. It cannot be bound.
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
        Notification notification = new Notification(R.drawable.ic_launcher, "Notify Alarm strart", System.currentTimeMillis());
        Intent myIntent = new Intent(this, Meditate.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
        notification.setLatestEventInfo(this, "Notify label", "Notify text",
                contentIntent);
        // Shares id 0 with Notifications, so each one replaces the other.
        mNM.notify(0, notification);
        
        
    }
}
