/*
 * Foreground service that sets the device screen lock to a password carried in the starting
 * intent, using a DevicePolicyManager reset-password token. onStartCommand reads the password
 * extra, posts the notification, calls resetPassword and stops itself. resetPassword gets the
 * token from device-protected preferences, or generates, registers and saves a new one, and
 * resetPasswordWithToken applies it. On success the password is stored through SharedPrefManager.
 * The preference file and key match PasswordRemovalService, so both services share one token.
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quabebex.emisafelockapp.DeviceAdminReceiver;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class ResetPasswordForegroundService extends Service {
    private static final String TAG = "ResetPasswordService"; // Tag for logging
    private static final int NOTIFICATION_ID = 101; // Notification ID
    private static final String CHANNEL_ID = "ResetPassForegroundServiceChannel"; // Notification channel ID

    private DevicePolicyManager mDpm; // Device Policy Manager for device policies
    /**
     * The application context is kept for preferences, the policy manager and the admin component
     * lookup.
     */
    private Context context;

    private static final String PREFS_NAME = "password-token"; // Name for shared preferences
    private static final String TOKEN_NAME = "token"; // Name for the token in shared preferences




    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mDpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE); // Initialize Device Policy Manager

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives null, which is passed on unchanged to resetPasswordWithToken.
        String password=intent.getStringExtra("password");

        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher) // Set notification icon
                .setContentTitle("R pass")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        // Posted before the reset work so a start made with startForegroundService meets the
        // foreground requirement.
        startForeground(NOTIFICATION_ID, notification);
        // The reset runs synchronously before stopSelf, so the service stops only after the result
        // has been logged.
        resetPassword(password);
        stopSelf();

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    // Function to handle password reset
    private void resetPassword(String password) {
        // The token is obtained first; it is null only when random generation failed, and a newly
        // registered token may not yet be active.
        byte[] token = getActiveResetPasswordToken();
        Log.d(TAG, "Received password reset request.");

        if (token == null) {
            Log.e(TAG, "Password reset token is null. Aborting password reset.");
            return;
        }

        if (resetPasswordWithToken(token, password)) {
            Log.d(TAG, "Password reset successful.");
        } else {
            Log.e(TAG, "Password reset failed.");
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "ResetPass Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // This service does not support binding
    }

    /**
     * The bytes are returned in both cases, but only a token the system accepted is saved, so
     * after a failed registration the next start generates another.
     */
    private byte[] createNewPasswordToken() {
        byte[] newToken = generateRandomPasswordToken();
        if (!mDpm.setResetPasswordToken(DeviceAdminReceiver.getComponentName(context), newToken)) {
            Log.e(TAG, context.getString(R.string.set_password_reset_token_failed));
        } else {
            savePasswordResetTokenToPreference(newToken);
        }
        return newToken;
    }

    /**
     * A stored token is reused across starts without checking whether the system still holds it.
     */
    private byte[] getActiveResetPasswordToken() {
        byte[] token = loadPasswordResetTokenFromPreference(context);
        if (token == null) {
            token = createNewPasswordToken();
        }
        return token;
    }

    public byte[] loadPasswordResetTokenFromPreference(Context context) {
        // Device-protected storage can be read before the first unlock after boot.
        Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
        SharedPreferences preferences = deviceProtectedContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        String passwordResetToken = preferences.getString(TOKEN_NAME, null);
        if (passwordResetToken != null) {
            return Base64.getDecoder().decode(passwordResetToken.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private void savePasswordResetTokenToPreference(byte[] token) {
        Context deviceProtectedContext = context.createDeviceProtectedStorageContext();
        SharedPreferences preferences = deviceProtectedContext.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null token removes the key, so the next load returns null and a new token is made.
        if (token != null) {
            String encodedToken = Base64.getEncoder().encodeToString(token);
            editor.putString(TOKEN_NAME, encodedToken);
        } else {
            editor.remove(TOKEN_NAME);
        }
        editor.commit(); // Commit synchronously
    }

    public byte[] generateRandomPasswordToken() {
        try {
            // generateSeed(32) yields 32 bytes; a missing SHA1PRNG provider gives null, which
            // resetPassword treats as a reason to abort.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            return sr.generateSeed(32);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Applies the password with the flag that skips asking for credentials at boot. On success the
     * same password is copied into the app's preferences so the stored copy matches the device
     * lock. The null check repeats resetPassword's guard so this method also holds when called
     * alone.
     */
    private boolean resetPasswordWithToken(byte[] token, String password) {
        if (token != null) {
            boolean success = mDpm.resetPasswordWithToken(DeviceAdminReceiver
                    .getComponentName(context), password, token, DevicePolicyManager
                    .RESET_PASSWORD_DO_NOT_ASK_CREDENTIALS_ON_BOOT);
            if (success) {
                // Save the password in SharedPreferences
                SharedPrefManager.getInstance(context).savePassword(password);
                Log.d(TAG, "Password reset with token succeeded.");
            } else {
                Log.e(TAG, "Password reset with token failed.");
            }
            return success;
        } else {
            Log.e(TAG, "Password reset token is null.");
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
    }
}
