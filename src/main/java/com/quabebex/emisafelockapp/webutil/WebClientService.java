/*
 * Static helpers shared by the services: an admin check against this app's receiver component, a
 * null-or-empty string test, and a process-wide flag. The flag lives only in memory and is false
 * again after every process start.
 */
package com.quabebex.emisafelockapp.webutil;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.quabebex.emisafelockapp.DeviceAdminReceiver;

public class WebClientService {

    /**
     * While set, the removal flow leaves the debugging restriction alone.
     */
    public static boolean isAppTesting = false;

    public static boolean isActiveAdmin(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getSystemService can return null where the policy service is absent, and that case
        // counts as not admin.
        return dpm != null && dpm.isAdminActive(DeviceAdminReceiver.getComponentName(context));
    }

    /**
     * True for null and for the empty string.
     */
    public static boolean isNull(String value) {
        return value == null || value.isEmpty();
    }
}
