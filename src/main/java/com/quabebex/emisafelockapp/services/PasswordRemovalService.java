/*
 * Foreground service that clears the device screen lock through DevicePolicyManager using a
 * reset-password token. onCreate caches the policy manager and the admin component, and stops
 * itself when the app is not an active admin. onStartCommand posts a notification, checks admin
 * status again, runs removePassword and stops. removePassword takes the token from
 * device-protected preferences, or generates, registers and stores a new one, then resets the
 * password to empty, drops the quality requirement and toggles the fingerprint keyguard bit,
 * logging the flags between steps. The preference file and key match
 * ResetPasswordForegroundService, so both services share one stored token.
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
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.DeviceAdminReceiver;
import com.quabebex.emisafelockapp.DevicePolicyManagerGateway;
import com.quabebex.emisafelockapp.DevicePolicyManagerGatewayImpl;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.webutil.WebClientService;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class PasswordRemovalService extends Service {
    private static final String TAG = "passremovefeat";
    private static final String PREFS_NAME = "password-token";
    private static final String TOKEN_NAME = "token";
    public DevicePolicyManagerGateway mDevicePolicyManagerGateway;
    private DevicePolicyManager dpm;
    /**
     * Built from DeviceAdminReceiver.class and used for the quality and keyguard calls, while the
     * token calls take DeviceAdminReceiver.getComponentName instead.
     */
    private ComponentName adminComponent;
    private static final String CHANNEL_ID = "passremoveServiceChannel";
    private static final int NOTIFICATION_ID = 109;
    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Service created");
        context = getApplicationContext();
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(getApplicationContext(), DeviceAdminReceiver.class);
        mDevicePolicyManagerGateway = new DevicePolicyManagerGatewayImpl(this);

        // Check if the application is the active device admin
        if (!WebClientService.isActiveAdmin(getApplicationContext())) {
            Log.d(TAG, "Device Admin is not active!");
            stopSelf();  // Stop the service if the app is not a device admin
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the channel must exist before the notification is posted;
        // registering the same id again does not create a second channel.
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Password is Removed")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        // Called on every start, before the admin check, so a start made with
        // startForegroundService meets the foreground requirement even when the method returns
        // early.
        startForeground(NOTIFICATION_ID, notification);
        // stopSelf in onCreate does not keep this start from running: without an active admin
        // the policy calls below would throw SecurityException.
        if (!WebClientService.isActiveAdmin(getApplicationContext())) {
            return START_NOT_STICKY;
        }
        removePassword();
        stopSelf();

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }


    /**
     * Channels exist only from Android O; on earlier versions the channel id given to the builder
     * is ignored.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Password Removal Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    private void removePassword() {
        // A token registered just now is not usable until the system activates it with the user's
        // credential, so on a first run resetPasswordWithToken can return false.
        byte[] token = getActiveResetPasswordToken();
        // Null here only comes from generateRandomPasswordToken failing to find its algorithm.
        if (token == null) {
            Log.e(TAG, "Password reset token is null. Aborting password reset.");
            return;
        }

        // Reset password with an empty string. false means the password stays in place.
        boolean removed = dpm.resetPasswordWithToken(DeviceAdminReceiver.getComponentName(context), "", token, DevicePolicyManager.RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT);

        // Set password quality to unspecified, effectively removing password requirements
        dpm.setPasswordQuality(adminComponent, DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);

        // The current mask is read first and ORed so other disabled features set by this admin are
        // kept; a mask of 0 becomes just KEYGUARD_DISABLE_FINGERPRINT.
        int currentFlags = dpm.getKeyguardDisabledFeatures(adminComponent);
        logDisabledKeyguardFeatures(currentFlags);
        currentFlags |= DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
        dpm.setKeyguardDisabledFeatures(adminComponent, currentFlags);

        // The quality and keyguard changes above run whether or not the reset succeeded; only the
        // log depends on the result.
        if (removed) {
            Log.d(TAG, "Password removed and fingerprint unlocking disabled.");
        } else {
            Log.e(TAG, "Password reset with token failed, password not removed.");
        }

        // The mask is read back from the policy manager rather than reused. The fingerprint bit is
        // cleared with AND NOT so every other bit is kept, and the final read logs what the system
        // now holds.
        currentFlags = dpm.getKeyguardDisabledFeatures(adminComponent);
        logDisabledKeyguardFeatures(currentFlags);
        currentFlags &= ~DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
        dpm.setKeyguardDisabledFeatures(adminComponent, currentFlags);
        currentFlags = dpm.getKeyguardDisabledFeatures(adminComponent);
        logDisabledKeyguardFeatures(currentFlags);
    }

    /**
     * Each check tests one constant against the mask, so a mask with several bits set writes
     * several lines.
     */
    private void logDisabledKeyguardFeatures(int flags) {
        Log.d(TAG, "Current Disabled Features: " + flags);
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT) != 0) {
            Log.d(TAG, "Fingerprint Unlock is Disabled");
        }
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS) != 0) {
            Log.d(TAG, "Trust Agents are Disabled");
        }
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) != 0) {
            Log.d(TAG, "Secure Camera is Disabled");
        }
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL) != 0) {
            Log.d(TAG, "All Keyguard Features are Disabled");
        }
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_FACE) != 0) {
            Log.d(TAG, "Face Unlock is Disabled");
        }
        if ((flags & DevicePolicyManager.KEYGUARD_DISABLE_IRIS) != 0) {
            Log.d(TAG, "Iris Unlock is Disabled");
        }
    }

    /**
     * The bytes are returned in both cases, but only a token the system accepted is saved, so
     * after a failed registration the next start generates another.
     */
    private byte[] createNewPasswordToken() {
        byte[] newToken = generateRandomPasswordToken();
        if (!dpm.setResetPasswordToken(DeviceAdminReceiver.getComponentName(context), newToken)) {
            Log.e(TAG, context.getString(R.string.set_password_reset_token_failed));
        } else {
            savePasswordResetTokenToPreference(newToken);
        }
        return newToken;
    }

    /**
     * Load-then-create keeps one token across starts; a stored token is returned without checking
     * whether the system still holds it.
     */
    private byte[] getActiveResetPasswordToken() {
        byte[] token = loadPasswordResetTokenFromPreference(context);
        if (token == null) {
            token = createNewPasswordToken();
        }
        return token;
    }

    public byte[] loadPasswordResetTokenFromPreference(Context context) {
        // Device-protected storage can be read before the first unlock after boot, so the token
        // stays available then.
        Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
        SharedPreferences preferences = deviceProtectedContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String passwordResetToken = preferences.getString(TOKEN_NAME, null);
        if (passwordResetToken != null) {
            // The stored value is Base64 text, decoded back into the raw token bytes; malformed
            // text would make decode throw IllegalArgumentException.
            return Base64.getDecoder().decode(passwordResetToken.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private void savePasswordResetTokenToPreference(byte[] token) {
        Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
        SharedPreferences preferences = deviceProtectedContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null token removes the key, so the next load returns null and a new token is created.
        if (token != null) {
            String encodedToken = Base64.getEncoder().encodeToString(token);
            editor.putString(TOKEN_NAME, encodedToken);
        } else {
            editor.remove(TOKEN_NAME);
        }
        // commit writes synchronously, so the token is on disk before the service goes on to use
        // it.
        editor.commit();
    }

    public byte[] generateRandomPasswordToken() {
        try {
            // generateSeed(32) yields 32 bytes; if the SHA1PRNG provider is missing, null flows
            // back through createNewPasswordToken to removePassword.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            return sr.generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Service destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
