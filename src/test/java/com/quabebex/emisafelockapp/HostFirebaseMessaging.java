/*
 * Shadow for FirebaseMessaging that answers token and topic calls with already-completed tasks, so
 * callers' success listeners run without Play services. The token comes back as currently set, and
 * each subscribe or unsubscribe appends a "SUB " or "UNSUB " line naming the topic to one shared
 * list.
 */
package com.quabebex.emisafelockapp;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test host: Play services answer for the push token and topics, which are absent under
 * Robolectric. Only runs that name this shadow in their config get it.
 */
@Implements(FirebaseMessaging.class)
public class HostFirebaseMessaging {
    public static String token = "host-push-token";
    /**
     * Static and never cleared here, so entries pile up across tests in one JVM and readers should
     * look only at its tail.
     */
    public static final List<String> topicCalls = new ArrayList<>();

    @Implementation
    protected Task<String> getToken() {
        return Tasks.forResult(token);
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        topicCalls.add("SUB " + topic);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        topicCalls.add("UNSUB " + topic);
        return Tasks.forResult(null);
    }
}
