/*
 * Background WorkManager job that either replaces the wallpaper with a bundled image and locks it,
 * or puts back a saved wallpaper and unlocks it. doWork picks the branch from the "wallpaper_key"
 * input. The set branch first copies the current wallpaper to a PNG file and records its path in
 * SharedPrefManager. The restore branch reads that path back, so it recovers an image only when an
 * earlier set saved one. Both branches act only with an active device admin, and a completed set
 * or file-based restore is reported to the server through genericApi.
 */
package com.quabebex.emisafelockapp.services;

import static android.os.UserManager.DISALLOW_SET_WALLPAPER;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.DeviceAdminReceiver;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;
import com.quabebex.emisafelockapp.webutil.WebClientService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperWorker extends Worker {

    private static final String TAG = "WallpaperWorker";
    /**
     * Preference key under which the backup path is saved and later read; saveOriginalWallpaper
     * and restoreOriginalWallpaper must use the same key.
     */
    private static final String WALLPAPER_PATH_KEY = "original_wallpaper_path";

    private static final String PREF_NAME = "wallpaper_prefs";

    /**
     * Admin component and policy manager are created once here and used to add or clear
     * DISALLOW_SET_WALLPAPER.
     */
    private ComponentName mDeviceAdmin;
    private DevicePolicyManager mDpm;

    @SuppressLint("MissingPermission")
    public WallpaperWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        mDpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(context, DeviceAdminReceiver.class);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Defaults to false, so missing input means restore.
        boolean isOperation = getInputData().getBoolean("wallpaper_key", false);
        if (isWallpaperSupported()) {
            if (isOperation) {
                setCustomWallpaper();
            } else {
                restoreOriginalWallpaper();
            }
            // Success is returned whenever wallpaper is supported, even if the branch returned
            // early (no admin, no permission) or caught an IOException. Only an unsupported device
            // yields failure, so WorkManager does not retry any of these cases.
            return Result.success();
        } else {
            Log.d(TAG, "Wallpaper is not supported on this device");
            return Result.failure();
        }
    }

    /**
     * Checks if the device supports wallpaper.
     *
     * @return true if wallpaper is supported, false otherwise.
     */
    private boolean isWallpaperSupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        // Check if wallpaper is supported on this device (API level 23+ for compatibility)
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || wallpaperManager.isWallpaperSupported();
    }

    /**
     * Sets the custom wallpaper (wall_paper) from drawable resources.
     */
    @SuppressLint("MissingPermission")
    private void setCustomWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        // Without an active admin nothing changes and nothing is reported.
        if (WebClientService.isActiveAdmin(getApplicationContext())) {
            try {
                // Without the permission the method returns before any backup or change, with no
                // log and no report.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Backup current wallpaper
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                // Only a BitmapDrawable is backed up. Otherwise nothing is saved and any path from
                // an earlier backup stays in preferences.
                if (wallpaperDrawable instanceof BitmapDrawable) {
                    Bitmap originalWallpaper = ((BitmapDrawable) wallpaperDrawable).getBitmap();
                    saveOriginalWallpaper(originalWallpaper);
                }

                // Set the custom wallpaper
                wallpaperManager.setResource(R.drawable.wall_paper);
                // The wallpaper is locked only when this app is device owner; otherwise it is set
                // but not locked, and the success report is still sent.
                if (mDpm.isDeviceOwnerApp(this.getApplicationContext().getPackageName())) {
                    mDpm.addUserRestriction(mDeviceAdmin, DISALLOW_SET_WALLPAPER);
                }
                Log.d(TAG, "Custom wallpaper set and locked.");
                genericApi("WP_S", "Wallpaper Set Successfully");
            } catch (IOException e) {
                Log.e(TAG, "Failed to set wallpaper", e);
            }
        }
    }

    /**
     * Saves the original wallpaper bitmap to specific storage directory.
     *
     * @param bitmap The original wallpaper bitmap.
     */
    private void saveOriginalWallpaper(Bitmap bitmap) {
        // Writes to a fixed file name, so each backup overwrites the last. The path is recorded
        // only after the file is written, so a failed write leaves any earlier path in place. The
        // quality value 100 has no effect on PNG, which is lossless.
        try {
            // Get app-specific directory for pictures
            File storageDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // null when shared storage is unavailable; the method then saves nothing.
            if (storageDir == null) return;

            // Create the file
            File wallpaperFile = new File(storageDir, "original_wallpaper.png");
            FileOutputStream fos = new FileOutputStream(wallpaperFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Save the file path in SharedPreferences
            SharedPrefManager.getInstance(getApplicationContext()).saveLastWallpaper(WALLPAPER_PATH_KEY, wallpaperFile.getAbsolutePath());
            Log.d(TAG, "Original wallpaper saved to: " + wallpaperFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Failed to save original wallpaper", e);
        }
    }

    /**
     * Restores the original wallpaper from the saved file.
     */
    private void restoreOriginalWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        if (WebClientService.isActiveAdmin(getApplicationContext())) {
            try {
                // null when no backup was ever recorded, which leads to the blank fallback.
                String path = SharedPrefManager.getInstance(getApplicationContext()).getLastWallpaper(WALLPAPER_PATH_KEY);
                if (path != null) {
                    File wallpaperFile = new File(path);
                    if (wallpaperFile.exists()) {
                        Bitmap originalWallpaper = BitmapFactory.decodeFile(wallpaperFile.getAbsolutePath());
                        wallpaperManager.setBitmap(originalWallpaper);
                        if (mDpm.isDeviceOwnerApp(this.getApplicationContext().getPackageName())) {
                            mDpm.clearUserRestriction(mDeviceAdmin, DISALLOW_SET_WALLPAPER);
                        }
                        Log.d(TAG, "Wallpaper restored successfully");
                        genericApi("WP_R", "Wallpaper Restored Successfully");
                        return;
                    }
                }

                // Reached when there is no saved path or the file it names no longer exists.
                Log.w(TAG, "Original wallpaper file not found, setting blank wallpaper.");
                // The fallback lifts the wallpaper restriction too, but sends no acknowledgement.
                setBlankWallpaperFallback();
                if (mDpm.isDeviceOwnerApp(this.getApplicationContext().getPackageName())) {
                    mDpm.clearUserRestriction(mDeviceAdmin, DISALLOW_SET_WALLPAPER);
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to restore wallpaper", e);
            }
        }
    }

    /**
     * Sets a blank (transparent) wallpaper as fallback.
     */
    private void setBlankWallpaperFallback() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            // The blank bitmap matches the launcher's desired size; for 1080 by 1920 that is
            // 2,073,600 pixels at 4 bytes each in ARGB_8888, or 8,294,400 bytes.
            int width = wallpaperManager.getDesiredMinimumWidth();
            int height = wallpaperManager.getDesiredMinimumHeight();

            Bitmap blankBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            wallpaperManager.setBitmap(blankBitmap);
        } catch (IOException e) {
            Log.e(TAG, "Failed to set blank wallpaper fallback", e);
        }
    }

    /**
     * Posts userId, operationType and acknowledgement through genericApi. The call is queued and
     * doWork returns before any reply, so the result is only logged and never changes the worker's
     * result.
     */
    private void genericApi(String operationType, String apiAcknowledgment) {
        try {
            JsonObject postParams = new JsonObject();
            postParams.addProperty("userId", SharedPrefManager.getInstance(getApplicationContext()).getUserId());
            postParams.addProperty("operationType", operationType);
            postParams.addProperty("acknowledgement", apiAcknowledgment);

            ApiInterface api = ApiClient.getInstance(getApplicationContext())
                    .getClient()
                    .create(ApiInterface.class);

            api.genericApi(postParams).enqueue(new Callback<CommonResponseModel>() {
                @Override
                public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponseModel commonResponse = response.body();
                        Log.d(TAG, "genericApi success: " + commonResponse.getStatus());
                    }
                }

                @Override
                public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                    Log.e(TAG, "genericApi failure", t);
                }
            });

        } catch (Exception e) {
            // Catches exceptions raised while building or queueing the request, not failures of
            // the call itself, which arrive in onFailure.
            Log.e(TAG, "genericApi error", e);
        }
    }

}
