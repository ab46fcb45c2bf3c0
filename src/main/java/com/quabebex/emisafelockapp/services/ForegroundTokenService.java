/*
 * Runs as a foreground service only long enough to fetch the current FCM registration token.
 * onStartCommand returns at once, and the completion listener saves the token in
 * SharedPrefManager. The listener then stops the service whatever the outcome, so one start makes
 * one fetch.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

/**
 * Fetches the push token, saves it for the removal flow, then stops.
 */
public class ForegroundTokenService extends Service {
    private static final String TAG = "ForegroundTokenService";
    private static final String CHANNEL_ID = "ForegroundTokenServiceChannel";
    private static final int NOTIFICATION_ID = 112;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Token Update")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Started before the token request, so the service is already in the foreground while the
        // asynchronous fetch is pending.
        startForeground(NOTIFICATION_ID, notification);

        // The listener runs later, on the main thread, so the service must stay alive after
        // onStartCommand returns. stopSelf is called inside the listener for both outcomes.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // A successful task with a null token is handled as a failure, so a token stored
            // earlier is never overwritten with null.
            if (task.isSuccessful() && task.getResult() != null) {
                SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(task.getResult());
                Log.d(TAG, "Token saved.");
            } else {
                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            }
            stopSelf();
        });

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android 8, and re-creating this ID on every start adds no
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Token Service Channel",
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
        // Removes the "Token Update" notification when the service ends.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
