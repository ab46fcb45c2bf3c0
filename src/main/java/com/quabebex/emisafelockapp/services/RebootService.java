/*
 * Foreground service that reboots the device through DevicePolicyManager.reboot. onCreate caches
 * the policy manager and the admin component, and stops itself when the app is not an active
 * admin. onStartCommand posts the notification, repeats the admin check and issues the reboot. It
 * never calls stopSelf after the reboot call, because a successful reboot ends the process.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.DeviceAdminReceiver;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.webutil.WebClientService;

public class RebootService extends Service {
    private static final String TAG = "RebootService";
    private DevicePolicyManager dpm;
    /**
     * Passed to reboot, which requires this component to belong to the device owner app.
     */
    private ComponentName adminComponent;
    private static final String CHANNEL_ID = "RebootServiceChannel";
    private static final int NOTIFICATION_ID = 108;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        dpm = (DevicePolicyManager) getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), DeviceAdminReceiver.class);

        // Check if the application is the active device admin
        if (!WebClientService.isActiveAdmin(getApplicationContext())) {
            Log.d(TAG, "Device Admin is not active!");
            stopSelf();  // Stop the service if the app is not a device admin
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Rebooting The Device")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Posted before the admin check so a start made with startForegroundService meets the
        // foreground requirement even on the early return.
        startForeground(NOTIFICATION_ID, notification);
        // stopSelf in onCreate does not keep this start from running: without an active admin
        // the policy calls below would throw SecurityException.
        if (!WebClientService.isActiveAdmin(getApplicationContext())) {
            return START_NOT_STICKY;
        }

        // Throws SecurityException when the caller is not the device owner; if the call returns,
        // the service stays running until the system or a caller stops it.
        dpm.reboot(adminComponent);

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    /**
     * The channel must exist on Android O and later before the notification above is shown; older
     * versions skip this.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "AppLock Service Channel",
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
        // Passing true also removes the notification, so it does not stay on screen after the
        // service is destroyed without a reboot.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
