/*
 * The single test replays the app's first day in order. It lists the four jobs EmiSafeLockApp
 * enqueued, runs the network check twice, then runs the daily loan check and fires each
 * ServiceWorker it queues. Last it runs the token and offline code retries, printing one "[app]"
 * line per step. It checks little itself, so problems show as exceptions or in the printed values.
 */
package com.quabebex.emisafelockapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import androidx.work.WorkInfo;

import com.quabebex.emisafelockapp.receiver.ServiceWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import backend.BackendStub;

/**
 * Starts the app in its host against the backend stand-in (stubs/) and prints what the app stored
 * and what the backend received. Robolectric creates the Application, WorkManager's test driver
 * meets the constraints and delays of the enqueued work, and the host starts the services the work
 * asks for. The host supplies the push token, as Play services would. Run: mvn -q test -Dtest=AppStart
 */
@Config(shadows = HostFirebaseMessaging.class, instrumentedPackages = "com.google.firebase.messaging")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The MockWebServer that AppTestCase opened holds port 8088, which the app's base URL
        // points at, so it is shut down to let BackendStub bind the same port.
        server.shutdown();
        // The stub answers from stubs/backend-data.json and records what it handled, which the
        // later prints read.
        BackendStub backend = BackendStub.start(8088, new File("stubs/backend-data.json"));
        try {
            // What enrolment leaves on the device: user 1001 (set up by AppTestCase), the offline
            // code, device ownership.
            prefs.saveRandomNumber("482913");
            // Device ownership makes isActiveAdmin true, so a started lock service can actually
            // lock.
            shadowOf(dpm).setDeviceOwner(admin);

            print("start", context.getClass().getSuperclass().getSimpleName() + " created; enqueued:");
            for (String name : new String[]{"network_check_work", "daily_loan_check", "token_update_retry", "offline_code_update_retry"}) {
                WorkInfo work = workManager.getWorkInfosForUniqueWork(name).get().get(0);
                // Minutes are the repeat interval divided by 60000, so the daily loan check prints
                // 1440 and the two retries print 15.
                print("  " + name, work.getState() + ", every " + work.getPeriodicityInfo().getRepeatIntervalMillis() / 60000 + " min");
            }

            UUID refresh = uniqueWork("network_check_work");
            // The first run fetches the loan and stores the first EMI date, the total paid and the
            // loan details that are printed next.
            runOnWorkerThread(refresh);
            print("loan refresh", "first_emi_date=" + prefs.getData("first_emi_date") + " total_paid_amount=" + prefs.getData("total_paid_amount"));
            print("  loan_details", prefs.getData("loan_details"));
            // The handled count before and after the second run gives the calls that run made.
            // Zero means the refresh skipped work already done today.
            int calls = backend.handled().size();
            runOnWorkerThread(refresh);
            print("  second run today", (backend.handled().size() - calls) + " backend calls");

            runOnWorkerThread(uniqueWork("daily_loan_check"));
            List<WorkInfo> queued = new ArrayList<>(workManager.getWorkInfosByTag(ServiceWorker.class.getName()).get());
            // Sorting by initial delay fires the requests in the order they would fall due.
            queued.sort(Comparator.comparingLong(WorkInfo::getInitialDelayMillis));
            print("daily EMI check", queued.size() + " ServiceWorker requests queued");
            for (WorkInfo work : queued) {
                print("  ServiceWorker", "due in " + work.getInitialDelayMillis() / 60000 + " min");
                // Meeting the delay lets ServiceWorker run. Robolectric only records the service
                // start, so the test reads that intent and then creates and starts the named
                // service itself.
                driver.setInitialDelayMet(work.getId());
                Intent intent = shadowOf(context).getNextStartedService();
                print("    timed service start", workManager.getWorkInfoById(work.getId()).get().getState() + ", started " + intent.getComponent().getShortClassName());
                Service service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 0).get();
                Notification shown = shadowOf(service).getLastForegroundNotification();
                // The title tells which service ran, and isDeviceLocked shows whether lockNow took
                // effect.
                print("    service", "notification '" + shown.extras.getString(Notification.EXTRA_TITLE) + "', device locked: "
                        + context.getSystemService(KeyguardManager.class).isDeviceLocked());
            }

            UUID tokenSync = uniqueWork("token_update_retry");
            runOnWorkerThread(tokenSync);
            // token_synced shows whether the server took the token, and a CANCELLED state shows
            // the worker ended its own retries.
            print("token sync", "token=" + prefs.getDeviceToken() + " token_synced=" + prefs.isTokenSynced()
                    + " work " + workManager.getWorkInfoById(tokenSync).get().getState());

            UUID codeSync = uniqueWork("offline_code_update_retry");
            runOnWorkerThread(codeSync);
            print("offline code sync", "code_synced=" + prefs.isOfflineCodeSynced() + " work " + workManager.getWorkInfoById(codeSync).get().getState());

            print("backend", "tokens " + backend.tokens() + ", offline codes " + backend.offlineCodes());
        } finally {
            // Stopped in finally, so port 8088 is free again even when a step throws.
            backend.stop();
        }
    }

    private void runOnWorkerThread(UUID work) throws InterruptedException {
        // The worker runs on its own thread, as under WorkManager. The test then waits until every
        // Retrofit call it enqueued has ended before reading preferences.
        offMainThread(() -> run(work));
        awaitCalls();
    }

    private static void print(String label, String result) {
        // The "[app]" prefix lets these lines be picked out of the Maven output.
        System.out.println("[app] " + label + ": " + result);
    }
}
