/*
 * Shows a high-priority foreground reminder each time it is started and does nothing else: no
 * network, no policy calls, no self-stop. The notification stays until something stops the service
 * or the system kills it, and onDestroy then removes it.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.R;

/**
 * Reminds the user of a due EMI with a foreground notification, as queued by
 * GetLoanDetailsDailyWorker on an EMI day with a shortfall.
 */
public class AutoScreenRemindForegroundService extends Service {
    private static final String CHANNEL_ID = "AutoScreenRemindServiceChannel";
    private static final int NOTIFICATION_ID = 110;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("EMI Reminder")
                .setContentText("Your EMI is due. Please pay it to keep using the device.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // ID 110 differs from the other services' IDs, so the reminder is not replaced by their
        // notifications.
        startForeground(NOTIFICATION_ID, notification);

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the reminder appear as a heads-up on Android 8 and later, while
            // PRIORITY_HIGH above plays that role on older versions.
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "EMI Reminder Channel",
                    NotificationManager.IMPORTANCE_HIGH
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true removes the notification together with the foreground status.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
