/*
 * Robolectric tests for the work the app schedules at start-up and for the workers and services
 * that work drives, run against the inherited WorkManager test driver and mock server. Start-up
 * must enqueue four unique periodic works; each test fetches one by name, runs it, waits for its
 * calls, then inspects prefs, server requests and any ServiceWorker jobs the run queued. The
 * loanReply helper sets a first EMI date, amount, EMI count, reminder and lock flags and the paid
 * EMIs, which steer the daily check toward queuing a reminder, a lock, both or nothing.
 */
package com.quabebex.emisafelockapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.network.model.USerLoanModel;
import com.quabebex.emisafelockapp.receiver.ApiCallWorker;
import com.quabebex.emisafelockapp.receiver.GetLoanDetailsDailyWorker;
import com.quabebex.emisafelockapp.receiver.ServiceWorker;
import com.quabebex.emisafelockapp.services.AutoLockService;
import com.quabebex.emisafelockapp.services.AutoScreenRemindForegroundService;
import com.quabebex.emisafelockapp.services.OfflineCodeUpdateWorker;
import com.quabebex.emisafelockapp.services.TokenVerificationWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The start, and the scheduled work it enqueues. */
public class ScheduledWorkTest extends AppTestCase {
    // Four years back keeps the day of the month (leap days included): the 49th month.
    private static final LocalDate EMI_DAY = LocalDate.now().minusYears(4);

    @Test
    public void startEnqueuesThePeriodicWork() throws Exception {
        // The application under test must be the app's own class, since the periodic work is
        // enqueued while it starts.
        assertTrue(context instanceof EmiSafeLockApp);
        // Each unique name must carry its worker class as a tag and a fixed repeat interval:
        // hourly, daily, and fifteen minutes for the two retry works.
        assertPeriodic("network_check_work", ApiCallWorker.class, TimeUnit.HOURS.toMillis(1));
        assertPeriodic("daily_loan_check", GetLoanDetailsDailyWorker.class, TimeUnit.DAYS.toMillis(1));
        assertPeriodic("token_update_retry", TokenVerificationWorker.class, TimeUnit.MINUTES.toMillis(15));
        assertPeriodic("offline_code_update_retry", OfflineCodeUpdateWorker.class, TimeUnit.MINUTES.toMillis(15));
    }

    @Test
    public void hourlyRefreshCachesTheLoanAndSkipsTheRestOfTheDay() throws Exception {
        // Paid EMIs 500 and 750 must be stored as the string total 1250, and the whole loan object
        // cached as JSON under loan_details.
        server.enqueue(loanReply("2026-01-05", 12000, 12, "N", "N", "500", "750"));
        UUID id = uniqueWork("network_check_work");
        run(id);
        awaitCalls();
        assertEquals("/users/getDealerByUserId?userId=1001", nextRequest().getPath());
        assertEquals("2026-01-05", prefs.getData("first_emi_date"));
        assertEquals("1250", prefs.getData("total_paid_amount"));
        USerLoanModel cached = new Gson().fromJson(prefs.getData("loan_details"), USerLoanModel.class);
        assertEquals(Integer.valueOf(12000), cached.getLoanAmount());

        // A second run the same day makes no call: the request count stays at one after a
        // successful refresh.
        run(id);
        awaitCalls();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refreshWithoutUsableDataCallsAgainOnTheNextRun() throws Exception {
        // A status F reply caches no loan, so the next run calls again; that reply lists no paid
        // EMIs, which is stored as total 0.
        server.enqueue(reply("{\"status\":\"F\",\"message\":\"User not found\"}"));
        server.enqueue(loanReply("2026-01-05", 12000, 12, "N", "N"));
        UUID id = uniqueWork("network_check_work");
        run(id);
        awaitCalls();
        assertNull(prefs.getData("loan_details"));
        run(id);
        awaitCalls();
        assertEquals(2, server.getRequestCount());
        assertEquals("0", prefs.getData("total_paid_amount"));
    }

    @Test
    public void emiDayWithShortfallQueuesReminderAt13AndLockAt14() throws Exception {
        // The work ends only once the late reply has been handled.
        server.enqueue(loanReply(EMI_DAY.toString(), 60000, 60, "Y", "Y", "1000").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        // Loan 60000 over 60 EMIs is 1000 each, so month 49 expects 49000; with 1000 paid and both
        // flags Y, a reminder and a lock are queued.
        run(uniqueWork("daily_loan_check"));
        List<Long> delays = new ArrayList<>();
        for (WorkInfo work : queuedServiceWork()) {
            delays.add(work.getInitialDelayMillis());
        }
        // Both lists are sorted because neither order is fixed: at 13:30, 13:00 rolls to tomorrow
        // (about 23.5 h) while 14:00 is 0.5 h away.
        delays.sort(null);
        List<Long> expected = new ArrayList<>(List.of(delayUntil(13), delayUntil(14)));
        expected.sort(null);
        assertEquals(2, delays.size());
        for (int i = 0; i < 2; i++) {
            // A minute of slack covers the time between the worker computing its delay and this
            // test computing the expected one.
            assertTrue(Math.abs(delays.get(i) - expected.get(i)) < 60000);
        }
        assertEquals("1000", prefs.getData("total_paid_amount"));
    }

    @Test
    public void emiDayMatchingMonthCountAndCap() throws Exception {
        // Not the EMI day of the month, and a first EMI date still to come: nothing queued.
        server.enqueue(loanReply(EMI_DAY.plusDays(1).toString(), 60000, 60, "Y", "Y"));
        server.enqueue(loanReply(LocalDate.now().plusYears(1).toString(), 60000, 60, "Y", "Y"));
        // Month 49 expects 49 x 1000: paid in full is enough, one EMI short is not.
        server.enqueue(loanReply(EMI_DAY.toString(), 60000, 60, "Y", "Y", "49000"));
        // The expected total stops at the loan amount (24000, not 49000).
        server.enqueue(loanReply(EMI_DAY.toString(), 24000, 24, "Y", "Y", "24000"));
        // The four replies above are consumed in order, one per run, and none may queue work.
        for (int run = 0; run < 4; run++) {
            runDailyCheck();
        }
        assertEquals(0, queuedServiceWork().size());

        // Lock off and 48000 paid in month 49, one EMI of 1000 short: only the reminder is due, so
        // exactly one job.
        server.enqueue(loanReply(EMI_DAY.toString(), 60000, 60, "Y", "N", "48000"));
        runDailyCheck();
        assertEquals(1, queuedServiceWork().size());
    }

    @Test
    public void dailyCheckFallsBackToTheCacheWhenTheCallFails() throws Exception {
        // Cache as a successful refresh would leave it: 60000 over 60 EMIs, both flags on, 1000
        // paid, and a first EMI date that falls due today.
        USerLoanModel loan = new USerLoanModel();
        loan.setLoanAmount(60000);
        loan.setNoOfEmi(60);
        loan.setAutoReminder("Y");
        loan.setAutoLock("Y");
        prefs.saveData("loan_details", new Gson().toJson(loan));
        prefs.saveData("first_emi_date", EMI_DAY.toString());
        prefs.saveData("total_paid_amount", "1000");

        // An HTTP 500 still lets the check run from the cache, queuing the reminder and lock.
        server.enqueue(new MockResponse().setResponseCode(500));
        runDailyCheck();
        assertEquals(2, queuedServiceWork().size());
        // With the server gone the call fails at the network level; the cache is used again,
        // adding two more jobs for four.
        server.shutdown();
        runDailyCheck();
        assertEquals(4, queuedServiceWork().size());
    }

    @Test
    public void queuedServiceWorkStartsTheNamedServices() throws Exception {
        server.enqueue(loanReply(EMI_DAY.toString(), 60000, 60, "Y", "Y"));
        runDailyCheck();
        List<String> started = new ArrayList<>();
        for (WorkInfo work : queuedServiceWork()) {
            // setInitialDelayMet skips the hours-long delay, so each ServiceWorker runs at once
            // and starts the service named in its input.
            driver.setInitialDelayMet(work.getId());
            assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(work.getId()).get().getState());
            started.add(shadowOf(context).getNextStartedService().getComponent().getClassName());
        }
        // Sorted so the comparison does not depend on the order the jobs came back in.
        started.sort(null);
        assertEquals(List.of(AutoLockService.class.getName(), AutoScreenRemindForegroundService.class.getName()), started);
    }

    @Test
    public void serviceWorkerFailsForAnUnknownOrMissingClass() {
        // A class name that does not resolve and a missing service_class input must both fail
        // without starting any service.
        assertEquals(ListenableWorker.Result.failure(), serviceWorker("com.quabebex.emisafelockapp.services.NoSuchService").doWork());
        assertEquals(ListenableWorker.Result.failure(), serviceWorker(null).doWork());
        assertNull(shadowOf(context).getNextStartedService());
    }

    @Test
    public void reminderShowsItsForegroundNotification() {
        // Started with no intent; the service must go to the foreground with its reminder
        // notification and the launcher icon.
        AutoScreenRemindForegroundService service = Robolectric.buildService(AutoScreenRemindForegroundService.class).create().startCommand(0, 0).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("EMI Reminder", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    }

    @Test
    public void autoLockLocksOnlyForTheActiveAdmin() {
        KeyguardManager keyguard = context.getSystemService(KeyguardManager.class);
        // While the app is not an active admin, starting the lock service leaves the keyguard
        // unlocked.
        Robolectric.buildService(AutoLockService.class).create().startCommand(0, 0);
        assertFalse(keyguard.isDeviceLocked());

        // Once admin is active the same start locks the device, and the service then stops itself.
        shadowOf(dpm).setActiveAdmin(admin);
        AutoLockService service = Robolectric.buildService(AutoLockService.class).create().startCommand(0, 0).get();
        assertTrue(keyguard.isDeviceLocked());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void tokenSyncTellsTheBackendAndCancelsItsWork() throws Exception {
        server.enqueue(reply("{\"status\":\"S\"}"));
        UUID id = uniqueWork("token_update_retry");
        // The token works are the only ones run through offMainThread; the shadow's token is
        // fetched inside the run.
        offMainThread(() -> run(id));
        RecordedRequest request = nextRequest();
        assertEquals("/users/token", request.getPath());
        // The body must carry the user id and the token the shadow handed out, which is also
        // stored in prefs.
        JsonObject sent = body(request);
        assertEquals(USER_ID, sent.get("id").getAsString());
        assertEquals(HostFirebaseMessaging.token, sent.get("token").getAsString());
        assertEquals(HostFirebaseMessaging.token, prefs.getDeviceToken());
        assertTrue(prefs.isTokenSynced());
        // After a successful sync the worker cancels its own periodic work, so it will not run
        // again.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(id).get().getState());
    }

    @Test
    @Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
    public void tokenSyncRefusedStaysScheduledAndDoneSyncOnlyCancels() throws Exception {
        // A status F reply leaves the synced flag off and the work enqueued for its next period.
        server.enqueue(reply("{\"status\":\"F\"}"));
        UUID id = uniqueWork("token_update_retry");
        offMainThread(() -> run(id));
        assertFalse(prefs.isTokenSynced());
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(id).get().getState());

        // With the flag already set, the next run sends no request and only cancels the work.
        prefs.setTokenSynced(true);
        offMainThread(() -> run(id));
        assertEquals(1, server.getRequestCount());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(id).get().getState());
    }

    @Test
    public void offlineCodeSyncTellsTheBackendAndCancelsItsWork() throws Exception {
        // The code saved here is what the worker must send as newValidationKey.
        prefs.saveRandomNumber("482913");
        server.enqueue(reply("{\"status\":\"S\"}"));
        UUID id = uniqueWork("offline_code_update_retry");
        run(id);
        RecordedRequest request = nextRequest();
        // The expected path keeps its trailing slash exactly.
        assertEquals("/users/userTokenUpdate/", request.getPath());
        JsonObject sent = body(request);
        assertEquals(USER_ID, sent.get("userId").getAsString());
        assertEquals("482913", sent.get("newValidationKey").getAsString());
        assertTrue(prefs.isOfflineCodeSynced());
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfoById(id).get().getState());
    }

    @Test
    public void offlineCodeSyncRetriesAfterANetworkError() throws Exception {
        // With the server shut down the call fails at the network level; the flag stays off and
        // the work stays enqueued to retry.
        server.shutdown();
        UUID id = uniqueWork("offline_code_update_retry");
        run(id);
        assertFalse(prefs.isOfflineCodeSynced());
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(id).get().getState());
    }

    /**
     * Reads the first entry for the unique name; the tag check relies on WorkManager tagging each
     * request with its worker class name.
     */
    private void assertPeriodic(String name, Class<?> worker, long interval) throws Exception {
        WorkInfo work = workManager.getWorkInfosForUniqueWork(name).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        assertTrue(work.getTags().contains(worker.getName()));
        assertEquals(interval, work.getPeriodicityInfo().getRepeatIntervalMillis());
    }

    /**
     * Runs the daily check and waits for its calls, so asserts after it see every result of that
     * run.
     */
    private void runDailyCheck() throws Exception {
        run(uniqueWork("daily_loan_check"));
        awaitCalls();
    }

    /**
     * Jobs are found by the ServiceWorker class tag, so this counts every reminder and lock job
     * queued so far, in any state.
     */
    private List<WorkInfo> queuedServiceWork() throws Exception {
        return workManager.getWorkInfosByTag(ServiceWorker.class.getName()).get();
    }

    /**
     * Builds a ServiceWorker outside WorkManager on a synchronous executor so doWork can be called
     * directly; a null name stands for missing input.
     */
    private ServiceWorker serviceWorker(String serviceClass) {
        return TestWorkerBuilder.from(context, ServiceWorker.class, new SynchronousExecutor())
                .setInputData(new Data.Builder().putString("service_class", serviceClass).build())
                .build();
    }

    /**
     * Time from now to the next hour:00:00 local time, rolling to tomorrow once that hour has
     * passed: at 15:10, delayUntil(14) is about 22 h 50 min. Milliseconds are left as they are, a
     * sub-second error the one-minute slack absorbs.
     */
    private static long delayUntil(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * Builds a status S reply with one loan; each paid amount becomes one emiAmount entry, and no
     * amounts give an empty Emis array.
     */
    private static MockResponse loanReply(String firstEmiDate, int loanAmount, int noOfEmi, String autoReminder, String autoLock, String... paid) {
        JsonObject loan = new JsonObject();
        loan.addProperty("firstEMIDate", firstEmiDate);
        loan.addProperty("loanAmount", loanAmount);
        loan.addProperty("noOfEmi", noOfEmi);
        loan.addProperty("autoReminder", autoReminder);
        loan.addProperty("autoLock", autoLock);
        StringBuilder emis = new StringBuilder();
        for (String amount : paid) {
            // The comma goes only before the second and later entries, keeping the array valid
            // JSON.
            emis.append(emis.length() == 0 ? "" : ",").append("{\"emiAmount\":\"").append(amount).append("\"}");
        }
        return reply("{\"status\":\"S\",\"data\":{\"loan\":" + loan + ",\"Emis\":[" + emis + "]}}");
    }
}
