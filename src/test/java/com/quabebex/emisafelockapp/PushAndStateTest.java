/*
 * Robolectric tests, on the inherited context, prefs, mock server and reply helpers, for how the
 * app receives pushes, reports phone calls, keeps state in the lockAppPref preferences and reads
 * backend replies. Push and call tests send real broadcasts and drain the main looper before
 * asserting. API tests queue a canned reply, call through the app's API client, then check both
 * the parsed body and the request path that reached the server. The call test drives CallLog, a
 * PhonecallReceiver subclass that turns each callback into a text line and keeps its start time.
 */
package com.quabebex.emisafelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.network.model.DataModelE1Reg;
import com.quabebex.emisafelockapp.network.model.GetDealerDetailResponseModelData;
import com.quabebex.emisafelockapp.network.model.USerLoanModel;
import com.quabebex.emisafelockapp.receiver.PhonecallReceiver;
import com.quabebex.emisafelockapp.services.FirebaseMessanging;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Push delivery, call events, app state and the backend API. */
public class PushAndStateTest extends AppTestCase {

    @Test
    public void pushBroadcastStartsFirebaseMessangingUnderAWakeLock() {
        // Ordered broadcast with a final result receiver: the result starts at RESULT_CANCELED, so
        // reading RESULT_OK there proves a receiver in the chain set it.
        int[] resultCode = {Activity.RESULT_CANCELED};
        // The action push messages arrive on; setPackage limits delivery to this app's own
        // receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName()).putExtra("body", "UniApp");
        context.sendOrderedBroadcast(push, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resultCode[0] = getResultCode();
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        // Broadcast delivery and the final receiver both run on the main looper, so nothing is
        // observable until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, resultCode[0]);
        // The push extras are expected to reach FirebaseMessanging unchanged, so the body extra
        // set above must reappear on the started service intent.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(FirebaseMessanging.class.getName(), started.getComponent().getClassName());
        assertEquals("UniApp", started.getStringExtra("body"));
        // The last wake lock created must still be held after the broadcast is handled, so it
        // outlives the receiver call.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Installs the Firebase shadow for this test only; instrumentedPackages lets Robolectric
     * shadow a class outside the Android framework.
     */
    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void topicSubscriptionIsRecorded() {
        // The second argument picks subscribe or unsubscribe; idling lets the completed task's
        // main-thread listener update the subscribed flag in prefs.
        new FirebaseMessanging().subUnsubMe(context, "SUB", "LAppTopic");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isFcmSubscribed());
        new FirebaseMessanging().subUnsubMe(context, "UNSUB", "LAppTopic");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isFcmSubscribed());
        // Only the last two entries are compared because topicCalls is static and may already hold
        // calls from earlier tests.
        assertEquals(List.of("SUB LAppTopic", "UNSUB LAppTopic"), HostFirebaseMessaging.topicCalls.subList(HostFirebaseMessaging.topicCalls.size() - 2, HostFirebaseMessaging.topicCalls.size()));
    }

    @Test
    public void callEventsReachTheSubclassOneSecondLater() {
        // Registered here for both call actions because the app itself registers no
        // PhonecallReceiver subclass.
        CallLog calls = new CallLog();
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        context.registerReceiver(calls, filter);

        // Settles the receiver in the idle state first; phoneState also advances a second so its
        // delayed handling has run.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Sent directly instead of through phoneState to watch the delay: nothing is reported at
        // 900 ms, and the ringing event appears once the full second has passed.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING).putExtra("incoming_number", "5550001"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(calls.events.isEmpty());
        // The last 100 ms reaches the one-second mark and lets the delayed callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A repeated ringing state adds no second start event, and idle straight after ringing,
        // with no off-hook between, is reported as a missed call.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550001");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550001");
        assertEquals(List.of("incoming started 5550001", "missed 5550001"), calls.events);

        // Answered call: ringing, then off-hook, then idle must end as an incoming call whose end
        // callback carries the same start time recorded when it rang.
        calls.clear();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550002");
        Date rang = calls.starts.get(0);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5550002");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5550002");
        assertEquals(List.of("incoming started 5550002", "incoming ended 5550002"), calls.events);
        assertEquals(rang, calls.starts.get(1));

        calls.clear();
        // The outgoing number comes from the new-outgoing-call broadcast, since the state changes
        // that follow carry none; off-hook then idle reports start and end.
        context.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550003"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(List.of("outgoing started 5550003", "outgoing ended 5550003"), calls.events);
    }

    @Test
    public void appStateIsKeptInLockAppPrefWithItsDefaults() {
        // Read before any write, so these are the fallback values the getters give when a key is
        // absent.
        assertEquals("Q", prefs.getDeviceLockStatus());
        assertEquals("N", prefs.getUninstallStatus());
        assertEquals("N", prefs.getNfplFlag());
        assertFalse(prefs.isRemember());
        assertNull(prefs.getPassword());

        // The values are positional: the asserts below show the eleventh is read back by getRanNum
        // and the tenth by getNfplFlag, and remember is on afterwards.
        prefs.createLoginSession("1001", "Ravi Kumar", "9876500001", "ravi@example.com", "D77", "K1", "356938035643809",
                "Sai", "9876500077", "Y", "482913", "9876500077", "9876500001", "Sai Mobiles");
        prefs.saveLockScrenData("Ravi Kumar", "9876500077", "356938035643809", "Sai Mobiles", "qr/dealer-77.png");
        // Reads the raw private preferences file to pin where values land: file lockAppPref, key
        // name.
        assertEquals("Ravi Kumar", context.getSharedPreferences("lockAppPref", Context.MODE_PRIVATE).getString("name", null));
        assertEquals("482913", prefs.getRanNum());
        assertEquals("Y", prefs.getNfplFlag());
        assertEquals("Sai Mobiles", prefs.getDealerShopName());
        assertEquals("qr/dealer-77.png", prefs.getDealerQrOnline());
        assertTrue(prefs.isRemember());
    }

    @Test
    public void dealerDetailsReplyMapsTheServersKeysAsTheyAre() throws Exception {
        // The reply keeps the server's own spellings (proessingFees, intrestInPrct,
        // aadharbacktImagePath, Emis) and puts the loan id under key id; the models must map each
        // as sent.
        server.enqueue(reply("{\"status\":\"S\",\"data\":{\"shop\":\"Sai Mobiles\",\"loan\":{\"id\":501,\"userId\":1001,"
                + "\"proessingFees\":200,\"intrestInPrct\":12.5,\"aadharbacktImagePath\":\"kyc/back.png\",\"autoLock\":\"Y\"},"
                + "\"Emis\":[{\"emiAmount\":\"1000\"}]}}"));
        // Runs synchronously on the test thread; the path check shows the user id goes out as the
        // userId query parameter.
        GetDealerDetailResponseModelData data = api().getDealerDetailsApi(USER_ID).execute().body().getData();
        assertEquals("/users/getDealerByUserId?userId=1001", nextRequest().getPath());
        USerLoanModel loan = data.getuSerLoanModel();
        // The loan's id key is read back through getIdOfGetLoanUser, and the interest rate as a
        // Float, 12.5.
        assertEquals(Integer.valueOf(501), loan.getIdOfGetLoanUser());
        assertEquals(Integer.valueOf(200), loan.getProessingFees());
        assertEquals(Float.valueOf(12.5f), loan.getIntrestInPrct());
        assertEquals("kyc/back.png", loan.getAadharbacktImagePath());
        assertEquals("1000", data.getEmis().get(0).getEmiAmount());
        assertEquals("Sai Mobiles", data.getShop());
    }

    @Test
    public void endpointsReachTheBaseUrlInTheirOwnForms() throws Exception {
        // The reply's userphone and antiTheft keys must map to getUserPhone and an int
        // getAntiTheft.
        server.enqueue(reply("{\"status\":\"S\",\"data\":{\"userphone\":\"9876500001\",\"antiTheft\":1}}"));
        DataModelE1Reg enrolled = api().enrollImei(new JsonObject()).execute().body().getData();
        assertEquals("9876500001", enrolled.getUserPhone());
        assertEquals(1, enrolled.getAntiTheft());
        assertEquals("/users/enrollImei", nextRequest().getPath());

        server.enqueue(reply("{\"status\":\"S\"}"));
        // This feedback call uses query parameters with a lower-case userid key and the
        // removeFeedback path.
        assertEquals("S", api().sendAppPresentFeedback(USER_ID, "present").execute().body().getStatus());
        assertEquals("/users/removeFeedback?userid=1001&feedback=present", nextRequest().getPath());

        server.enqueue(reply("{\"status\":\"S\"}"));
        // The id goes in as a path segment, and the null second argument leaves no trace in the
        // URL.
        api().getAppStatusFeedback(USER_ID, null).execute();
        assertEquals("/users/appStatusFeedback/1001", nextRequest().getPath());
    }

    /**
     * Builds a fresh proxy from the app's client on each call, so every request goes to the base
     * URL ApiClient holds, here the mock server.
     */
    private ApiInterface api() {
        return ApiClient.getInstance(context).getClient().create(ApiInterface.class);
    }

    /**
     * Each state change is followed by one second of looper time, enough for the receiver's
     * delayed callback, so callers can assert right after.
     */
    private void phoneState(String state, String number) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A subclass as the app's call features would write one; the app itself holds none. */
    public static class CallLog extends PhonecallReceiver {
        /**
         * One line per callback, in arrival order: event name plus number.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Start time passed with each callback, at the same index as its event, so a call's start
         * and end can be compared.
         */
        final List<Date> starts = new ArrayList<>();

        @Override
        protected void onIncomingCallStarted(Context ctx, String number, Date start) {
            record("incoming started " + number, start);
        }

        @Override
        protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
            record("outgoing started " + number, start);
        }

        @Override
        protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
            record("incoming ended " + number, start);
        }

        @Override
        protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
            record("outgoing ended " + number, start);
        }

        @Override
        protected void onMissedCall(Context ctx, String number, Date start) {
            record("missed " + number, start);
        }

        /**
         * Empties both lists together so their indexes stay paired.
         */
        void clear() {
            events.clear();
            starts.clear();
        }

        private void record(String event, Date start) {
            events.add(event);
            starts.add(start);
        }
    }
}
