/*
 * Gives other code one way to name this receiver as the admin component, which device policy calls
 * and admin checks take as their key.
 */
package com.quabebex.emisafelockapp;

import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device admin component, named in the manifest with its policies in xml/device_admin.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {

    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), DeviceAdminReceiver.class);
    }
}
