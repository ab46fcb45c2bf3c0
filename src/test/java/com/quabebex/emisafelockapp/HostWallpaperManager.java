/*
 * Shadow for WallpaperManager that behaves like a real screen: the current wallpaper comes back as
 * a drawable built from the system bitmap Robolectric keeps, and the desired size is a fixed 720
 * by 1280 portrait instead of zero.
 */
package com.quabebex.emisafelockapp;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Test host: a device screen for WallpaperManager. Robolectric's gives no drawable for the
 * current wallpaper and a desired size of 0 x 0.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Null when no system wallpaper bitmap has been set, so callers still have to handle a
        // missing wallpaper.
        return current == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return 720;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return 1280;
    }
}
