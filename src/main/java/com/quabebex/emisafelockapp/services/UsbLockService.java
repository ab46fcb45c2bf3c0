/*
 * Foreground service that turns the DISALLOW_USB_FILE_TRANSFER user restriction on or off through
 * the DevicePolicyManagerGateway. The starting intent's boolean extra "UsbLock" picks the
 * direction: true applies the restriction, and false or a missing extra lifts it. onCreate builds
 * the gateway and stops itself when the app is not an active admin. onStartCommand posts the
 * notification, repeats the admin check, applies the change and stops.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.UserManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.DevicePolicyManagerGateway;
import com.quabebex.emisafelockapp.DevicePolicyManagerGatewayImpl;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.webutil.WebClientService;

public class UsbLockService extends Service {
    private static final String TAG = "UsbLockService";
    private static final String CHANNEL_ID = "UsbLockServiceChannel";
    private static final int NOTIFICATION_ID = 9200;
    /**
     * Created in onCreate from this service and used only by UsbLockOrUnlock.
     */
    public DevicePolicyManagerGateway mDevicePolicyManagerGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        mDevicePolicyManagerGateway =new DevicePolicyManagerGatewayImpl(this);
        // Check if the application is the active device admin
        if (!WebClientService.isActiveAdmin(getApplicationContext())) {
            Log.d(TAG, "Device Admin is not active!");
            stopSelf();  // Stop the service if the app is not a device admin
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Defaults to false, so a start without the extra lifts the restriction rather than
        // applying it.
        boolean lockFlag=intent.getBooleanExtra("UsbLock",false);
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Usb L/U")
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

        // The change is applied synchronously, and stopSelf follows only after it has been made.
        UsbLockOrUnlock(lockFlag);
        stopSelf();

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    /**
     * The two branches differ only in the boolean passed to the gateway and the log line; setting
     * a value already in force simply sets it again.
     */
    private void UsbLockOrUnlock(boolean lockFlag) {
            if(lockFlag){
                mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER,true);
                Log.d(TAG, "Usb feature locked with restrictions applied.");
            }
            else{
                mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER,false);

                Log.d(TAG, "Usb feature unlocked, restrictions removed.");
            }
    }

    /**
     * The channel must exist on Android O and later before the notification is shown; older
     * versions skip creating it.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "UsbLock Service Channel",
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
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
