package com.quabebex.emisafelockapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.quabebex.emisafelockapp.services.WallpaperForeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void foregroundNotification() {
        WallpaperForeService service = Robolectric.buildService(WallpaperForeService.class,
                new Intent().putExtra("WallPaper", true)).create().startCommand(0, 0).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
    }
}
