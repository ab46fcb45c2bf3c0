/*
 * Turns the gateway's single on/off call into a DevicePolicyManager add or clear call. Both always
 * act as this app's admin component, which is resolved once when the object is built.
 */
package com.quabebex.emisafelockapp;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

public class DevicePolicyManagerGatewayImpl implements DevicePolicyManagerGateway {

    private final DevicePolicyManager mDevicePolicyManager;
    private final ComponentName mAdminComponentName;

    public DevicePolicyManagerGatewayImpl(Context context) {
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mAdminComponentName = DeviceAdminReceiver.getComponentName(context);
    }

    @Override
    public void setUserRestriction(String userRestriction, boolean enabled) {
        // Both branches name the same admin, and the platform refuses either call unless that
        // component is allowed to set user restrictions.
        if (enabled) {
            mDevicePolicyManager.addUserRestriction(mAdminComponentName, userRestriction);
        } else {
            mDevicePolicyManager.clearUserRestriction(mAdminComponentName, userRestriction);
        }
    }
}
