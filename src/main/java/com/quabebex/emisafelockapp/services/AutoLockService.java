/*
 * A one-shot foreground service: each start shows a notification, locks the screen through
 * DevicePolicyManager if this app is an active admin, and stops itself within the same call. No
 * work outlives onStartCommand, and the start intent and its extras are never read.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.webutil.WebClientService;

/**
 * Locks the device for a missed EMI, as queued by GetLoanDetailsDailyWorker. Only an active admin
 * can lock.
 */
public class AutoLockService extends Service {
    private static final String TAG = "AutoLockService";
    private static final String CHANNEL_ID = "AutoLockServiceChannel";
    private static final int NOTIFICATION_ID = 111;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("EMI Overdue")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Foreground status comes first because a service started with startForegroundService must
        // call startForeground promptly, or the system ends it. ID 111 keeps this notification
        // apart from those of the other services.
        startForeground(NOTIFICATION_ID, notification);

        // lockNow is refused for a component that is not an active admin, so this check keeps the
        // call from throwing. Without admin the service only logs.
        if (WebClientService.isActiveAdmin(getApplicationContext())) {
            DevicePolicyManager dpm = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            dpm.lockNow();
            Log.d(TAG, "Device locked for the missed EMI.");
        } else {
            Log.d(TAG, "Device Admin is not active!");
        }
        // Stops right after the lock, and onDestroy then removes the foreground notification.
        stopSelf();

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android 8; on earlier versions the notification's priority
        // alone governs how it shows. Creating the same channel ID again on each start does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "AutoLock Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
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
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
