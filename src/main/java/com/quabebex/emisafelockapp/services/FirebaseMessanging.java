/*
 * The only logic here is topic membership. subUnsubMe starts the Firebase subscribe or unsubscribe
 * task, and when the task completes it records the result in SharedPrefManager, so the stored flag
 * follows the last successful change.
 */
package com.quabebex.emisafelockapp.services;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

/**
 * The app's push service, started by FcmBroadcastReceiver with each c2dm message.
 */
public class FirebaseMessanging extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessanging";

    /**
     * "UNSUB" unsubscribes from the topic and anything else subscribes to it. The new state is
     * recorded only when the task succeeds.
     */
    public void subUnsubMe(Context context, String action, String topic) {
        // Any action other than exactly "UNSUB" subscribes, null included.
        boolean subscribe = !"UNSUB".equals(action);
        Task<Void> task = subscribe
                ? FirebaseMessaging.getInstance().subscribeToTopic(topic)
                : FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        task.addOnCompleteListener(result -> {
            if (result.isSuccessful()) {
                // A failed task leaves the stored flag unchanged, so a failed unsubscribe still
                // reads as subscribed.
                SharedPrefManager.getInstance(context).setFcmSubscribed(subscribe);
                Log.d(TAG, (subscribe ? "Subscribed to " : "Unsubscribed from ") + topic);
            } else {
                Log.w(TAG, "Topic change failed for " + topic, result.getException());
            }
        });
    }
}
