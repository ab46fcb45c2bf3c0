/*
 * Runs, as a foreground service, the sequence that releases the device from this app's control.
 * When started with an active device admin, it fetches a fresh FCM token and reports it to the
 * server, then posts a removal request. A failed token fetch skips the report and goes straight to
 * removal. With no stored user id the flow stops before removal. Whatever the removal call
 * returns, performUninstallActions lifts the user restrictions and uninstall block, clears device
 * ownership, starts GenericApiService with an acknowledgement and stops the service.
 * SharedPrefManager is the shared state: each step rereads the user id and device token from it
 * rather than passing them along.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.DeviceAdminReceiver;
import com.quabebex.emisafelockapp.DevicePolicyManagerGateway;
import com.quabebex.emisafelockapp.DevicePolicyManagerGatewayImpl;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;
import com.quabebex.emisafelockapp.webutil.WebClientService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAppRemoveService extends Service {

    /**
     * Channel id used both by createNotificationChannel and by the notification built in
     * onStartCommand, so on Android 8 and later the channel exists before startForeground posts to
     * it.
     */
    private static final String CHANNEL_ID = "ForegroundTokenServiceChannel";
    /**
     * Id of the foreground notification; stopForeground(true) in onDestroy removes it.
     */
    private static final int NOTIFICATION_ID = 1069;
    private static final String TAG = "RemovalService";

    /**
     * Used only by performUninstallActions, through subUnsubMe.
     */
    private FirebaseMessanging fireBaseMessanging;
    /**
     * Set in onCreate; setReEnableApp fetches it again if it is null.
     */
    private DevicePolicyManager mDevicePolicyManager;
    private ComponentName adminComponent;
    /**
     * All user-restriction changes in setReEnableApp go through this gateway, while the uninstall
     * block and the restriction read use mDevicePolicyManager directly.
     */
    private DevicePolicyManagerGateway mDevicePolicyManagerGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        // Identifies DeviceAdminReceiver as the admin for the DevicePolicyManager calls that take
        // a component, such as setUninstallBlocked and getApplicationRestrictions.
        adminComponent = new ComponentName(this, DeviceAdminReceiver.class);
        mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDevicePolicyManagerGateway = new DevicePolicyManagerGatewayImpl(this);
        fireBaseMessanging = new FirebaseMessanging();


        // Without an active admin the policy calls later in the flow cannot succeed, so the
        // service stops itself and onStartCommand does not begin the flow.
        if (!WebClientService.isActiveAdmin(this)) {
            Log.d(TAG, "Device Admin is not active!");
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before the notification that names it is posted.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Remove User")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Called before the admin check so that every start calls startForeground; if the service
        // was started with startForegroundService, the system ends an app that fails to do so in
        // time.
        startForeground(NOTIFICATION_ID, notification);
        // stopSelf in onCreate does not keep this start from running, so the flow is not begun
        // without an active admin.
        if (!WebClientService.isActiveAdmin(this)) {
            return START_NOT_STICKY;
        }
        // Returns at once; the rest of the flow runs in Task and Retrofit callbacks, which by
        // default arrive on the main thread.
        generateFcmToken();
        return START_NOT_STICKY;
    }

    /**
     * On success the token is saved locally and passed to storeToken for the server update; on
     * failure the update is skipped and removeApp is called with whatever token SharedPrefManager
     * already holds.
     */
    private void generateFcmToken() {
        Log.d("FCM Token", "Requesting FCM registration token");

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            // Fall back to the stored token
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());

                            removeApp(SharedPrefManager.getInstance(getApplicationContext()).getUserId(), SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        Log.d("FCM Token", "Newly generated token received");
                        // Saved before storeToken so later steps, which reread getDeviceToken, see
                        // this new token rather than an older one.
                        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
                        storeToken(token);
                    }
                });
    }

    private void storeToken(String token) {
        // With no stored user id nothing is sent and the flow ends here: removal is never
        // requested and the service stops.
        if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getUserId())) {
            onSaveTokenOnRemote(token);
        } else {
            stopSelf();
        }
    }

    /**
     * Posts {"id": user id, "token": deviceToken} through tokenUpdate. Success, a non-2xx response
     * and a network failure all lead to removeApp; the only difference is the possible 5000 ms
     * wait on the success path.
     */
    private void onSaveTokenOnRemote(String deviceToken) {
        JsonObject postParams = new JsonObject();
        postParams.addProperty("id", SharedPrefManager.getInstance(getApplicationContext()).getUserId());
        postParams.addProperty("token", deviceToken);

        ApiInterface apiInterface = ApiClient.getInstance(UserAppRemoveService.this).getClient().create(ApiInterface.class);
        apiInterface.tokenUpdate(postParams).enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                // A non-2xx response goes on to removal with the stored token, as a failed call does.
                if (response.isSuccessful()) {
                    // storeToken already checked the user id, so in practice this branch turns on
                    // the deviceToken check.
                    if (!WebClientService.isNull(SharedPrefManager.getInstance(getApplicationContext()).getUserId()) && !WebClientService.isNull(deviceToken)) {
                        removeApp(SharedPrefManager.getInstance(getApplicationContext()).getUserId(), SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken());
                    } else {
                        // When either check fails, ForegroundTokenService is started and removal
                        // runs 5000 ms later on the main looper, reading the user id and token
                        // from SharedPrefManager only when it runs.
                        Intent intent = new Intent(getApplicationContext(), ForegroundTokenService.class);
                        startForegroundService(intent);
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            removeApp(SharedPrefManager.getInstance(getApplicationContext()).getUserId(), SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken());

                        }, 5000);
                    }
                } else {
                    removeApp(SharedPrefManager.getInstance(getApplicationContext()).getUserId(), SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken());
                }
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                Log.d(TAG, "Token update failed");
                removeApp(SharedPrefManager.getInstance(getApplicationContext()).getUserId(), SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken());
            }
        });
    }

    /**
     * Every caller passes the stored user id as deviceId, and it is sent as the first argument of
     * the removeApp call.
     */
    private void removeApp(String deviceId, String fcmToken) {
        ApiInterface apiInterface = ApiClient.getInstance(UserAppRemoveService.this)
                .getClient()
                .create(ApiInterface.class);

        try {
            // Build the removal message payload
            JsonObject messagePayload = new JsonObject();
            messagePayload.addProperty("body", "UniApp");

            JsonObject commonRemoveData = new JsonObject();
            commonRemoveData.addProperty("to", fcmToken);
            // Resulting body: {"to": fcmToken, "data": {"body": "UniApp"}}.
            commonRemoveData.add("data", messagePayload);

            apiInterface.removeApp(deviceId, commonRemoveData)
                    .enqueue(new Callback<CommonResponseModel>() {
                        @Override
                        public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                String uninstallStatus = response.body().getStatus();
                                Log.d(TAG, "onResponse: Success - Status: " + uninstallStatus);

                                // The status only selects which line is logged; it does not change
                                // what follows.
                                if ("S".equals(uninstallStatus)) {
                                    Log.d(TAG, "onResponse: Status is 'S' - Operation successful");
                                } else {
                                    Log.d(TAG, "onResponse: Status is not 'S' - Operation not successful");
                                }
                            } else {
                                Log.d(TAG, "onResponse: Unsuccessful response. Code: " +
                                        response.code());
                            }
                            // Runs after any HTTP response, including errors and a non-"S" status,
                            // so the device is released even when the server does not confirm.
                            performUninstallActions();
                        }

                        @Override
                        public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                            Log.e(TAG, "onFailure: Network call failed - " + t.getMessage(), t);
                            performUninstallActions();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while building or enqueueing the call, not those thrown in
            // the callbacks; the flow still ends in removal.
            Log.e(TAG, "Exception in removeApp: " + e.getMessage(), e);
            performUninstallActions();
        }
    }

    /**
     * The flags are written first, then restrictions are lifted, then device ownership is cleared.
     * setReEnableApp comes before clearDeviceOwnerApp because its policy calls need the
     * device-owner role; after the clear they would raise SecurityException, which setReEnableApp
     * catches, leaving the restrictions in place.
     */
    private void performUninstallActions() {
        SharedPrefManager.getInstance(this).saveUninstallStatus("Y");
        SharedPrefManager.getInstance(getApplicationContext()).markUserEnrolled(false);
        fireBaseMessanging.subUnsubMe(this, "UNSUB", "LAppTopic");
        setReEnableApp(false);
        mDevicePolicyManager.clearDeviceOwnerApp(getPackageName());
        // Starts GenericApiService with the "RA" operation and an acknowledgement text. Because it
        // is started with startForegroundService, that service must call startForeground itself.
        Intent acknowledgement = new Intent(this, GenericApiService.class);
        acknowledgement.putExtra("GenFService", "RA");
        acknowledgement.putExtra("AckSer", "Removed Fcm Arrived");
        startForegroundService(acknowledgement);
        // Ends this service; onDestroy then removes the notification.
        stopSelf();
    }

    /**
     * Sets every listed restriction and the uninstall block to isRestricted, so true applies them
     * and false lifts them; this class only calls it with false. DISALLOW_DEBUGGING_FEATURES is
     * left untouched while WebClientService.isAppTesting is set.
     */
    private void setReEnableApp(boolean isRestricted) {
        // Recheck for null values before restricting
        if (mDevicePolicyManager == null || adminComponent == null) {
            mDevicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(this, DeviceAdminReceiver.class);
        }
        try {
            // Try to set the restrictions
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_ADD_USER, isRestricted);
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_REMOVE_USER, isRestricted);
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_ADD_MANAGED_PROFILE, isRestricted);
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_USER_SWITCH, isRestricted);
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_SAFE_BOOT, isRestricted);
            if (!WebClientService.isAppTesting) {
                mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_DEBUGGING_FEATURES, isRestricted);
            }
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_FACTORY_RESET, isRestricted);
            mDevicePolicyManagerGateway.setUserRestriction(UserManager.DISALLOW_USB_FILE_TRANSFER, isRestricted);
            mDevicePolicyManager.setUninstallBlocked(adminComponent, getPackageName(), isRestricted);
            // Targeted at Google Play services with setPackage so it rereads the factory reset
            // protection configuration.
            Intent intent = new Intent("com.google.android.gms.auth.FRP_CONFIG_CHANGED");
            intent.setPackage("com.google.android.gms");
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            sendBroadcast(intent);
            // Reads the settings this admin set for Google Play services. getStringArray returns
            // null when the key is absent, which yields a null parentEmail and a saved status of
            // false.
            Bundle allRestrictions = mDevicePolicyManager.getApplicationRestrictions(adminComponent, "com.google.android.gms");
            String[] getAdmins = allRestrictions.getStringArray("factoryResetProtectionAdmin");
            String parentEmail = (getAdmins != null && getAdmins.length > 0) ? getAdmins[0] : null;
            // true is saved only when the first entry equals this exact string; any other value,
            // an empty array or no array saves false.
            if ("100000000000000000000".equals(parentEmail)) {
                SharedPrefManager.getInstance(getApplicationContext()).saveFRPStatus(true);
            } else {
                SharedPrefManager.getInstance(getApplicationContext()).saveFRPStatus(false);
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught. A failure partway through leaves the earlier
            // settings changed and the later ones unchanged, and no FRP status is saved.
            Log.e(TAG, "Failed to set restriction: " + e.getMessage(), e);
        }
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists does not add a
     * duplicate, so calling this on every start does no harm.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Token Service Channel",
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
        stopForeground(true);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
