/*
 * Foreground service that passes a wallpaper set-or-restore request to WallpaperWorker. Each start
 * reads the boolean "WallPaper" extra, shows the foreground notification and enqueues one work
 * request carrying that flag, and the worker makes the actual change.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quabebex.emisafelockapp.R;

public class WallpaperForeService extends Service {

    private static final String CHANNEL_ID = "WallpaperForegroundServiceChannel";
    private static final int NOTIFICATION_ID = 4;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives false, so a start without it asks the worker to restore rather
        // than to set the custom wallpaper.
        boolean isOperation = intent.getBooleanExtra("WallPaper", false);
        // Start foreground service
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Wallpaper S/U")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Called before the work is queued; the channel is created first so the notification can
        // be posted on Android 8 and later.
        startForeground(NOTIFICATION_ID, notification);

        // Start WorkManager work
        startWorker(isOperation);

        return START_NOT_STICKY; // Not restarted if killed
    }

    /**
     * The key "wallpaper_key" must match the key read in WallpaperWorker.doWork. The request has
     * no unique-work name, so repeated starts queue separate jobs.
     */
    private void startWorker(boolean isOperation) {
        // Prepare input data
        Data inputData = new Data.Builder()
                .putBoolean("wallpaper_key", isOperation)
                .build();

        // Create and enqueue the OneTimeWorkRequest
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(WallpaperWorker.class)
                .setInputData(inputData)
                .build();

        WorkManager.getInstance(this).enqueue(workRequest);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Wallpaper Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the notification along with the foreground state.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
