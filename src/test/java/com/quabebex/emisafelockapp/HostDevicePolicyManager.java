/*
 * Shadow for DevicePolicyManager whose reboot and device-owner release do nothing on the device
 * and only store their argument, so a test can read them back afterwards.
 */
package com.quabebex.emisafelockapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/**
 * Test host: the device's answer to a reboot and to giving up device ownership, which
 * Robolectric's DevicePolicyManager passes over. Records what was asked.
 */
@Implements(DevicePolicyManager.class)
public class HostDevicePolicyManager extends ShadowDevicePolicyManager {
    /**
     * Null until reboot is called; each later call overwrites it, so only the last admin is kept.
     */
    public ComponentName rebootedBy;
    public String clearedDeviceOwner;

    @Implementation
    protected void reboot(ComponentName admin) {
        rebootedBy = admin;
    }

    @Implementation
    protected void clearDeviceOwnerApp(String packageName) {
        clearedDeviceOwner = packageName;
    }
}
