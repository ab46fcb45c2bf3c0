/*
 * Hands every received broadcast to the FirebaseMessanging service in this package by setting it
 * as the intent's component. It starts the service through startWakefulService, so a wake lock is
 * held until that service completes the wakeful intent, then reports RESULT_OK.
 */
package com.quabebex.emisafelockapp.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.stats.GCoreWakefulBroadcastReceiver;
import com.quabebex.emisafelockapp.services.FirebaseMessanging;

public class FcmBroadcastReceiver extends GCoreWakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that FirebaseMessanging will handle the intent.
        ComponentName componentName = new ComponentName(context.getPackageName(),FirebaseMessanging.class.getName());
        startWakefulService(context,intent.setComponent(componentName));
        setResultCode(Activity.RESULT_OK);
    }
}
