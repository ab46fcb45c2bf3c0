/*
 * Each test gets a fresh Robolectric application with user ID 1001 saved. It also gets handles on
 * WorkManager, its test driver and the device policy manager, plus a MockWebServer that is
 * listening before any test body runs. Subclasses queue replies with reply, read what the app sent
 * with nextRequest and body, and run periodic work on demand with run. They wait for asynchronous
 * work with awaitCalls and await.
 */
package com.quabebex.emisafelockapp;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app as its host starts it (TestEmiSafeLockApp), an enrolled user, and a scripted backend
 * on the base URL setting's port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String USER_ID = "1001";

    protected Application context;
    protected SharedPrefManager prefs;
    protected MockWebServer server;
    protected WorkManager workManager;
    protected TestDriver driver;
    protected DevicePolicyManager dpm;
    protected ComponentName admin;

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = SharedPrefManager.getInstance(context);
        // Saved before any service or worker runs, so requests carry this ID, as the
        // /users/remove/1001 path shows.
        prefs.saveUserId(USER_ID);
        workManager = WorkManager.getInstance(context);
        // The driver lets tests mark constraints, initial delays and periods as met.
        driver = WorkManagerTestInitHelper.getTestDriver(context);
        dpm = context.getSystemService(DevicePolicyManager.class);
        admin = DeviceAdminReceiver.getComponentName(context);
        server = new MockWebServer();
        // Port 8088 is the base URL's port, and start throws if another process holds it.
        server.start(8088);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected static MockResponse reply(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
    }

    protected RecordedRequest nextRequest() throws InterruptedException {
        // Returns null after five seconds without a request, so a missing call shows up as a
        // NullPointerException on the caller's next line.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    protected static JsonObject body(RecordedRequest request) {
        // Reading consumes the recorded body buffer, so a second call on the same request gets an
        // empty string and fails to parse.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    protected UUID uniqueWork(String name) throws Exception {
        // A unique periodic name holds a single work entry here, so the first entry is the one.
        // get(0) throws if the name was never enqueued.
        return workManager.getWorkInfosForUniqueWork(name).get().get(0).getId();
    }

    /** Runs periodic work now: the test driver meets its constraints and its period. */
    protected void run(UUID id) {
        driver.setAllConstraintsMet(id);
        // Both are needed, because met constraints alone do not start a periodic run whose period
        // has not yet passed.
        driver.setPeriodDelayMet(id);
    }

    /** Waits until every call the app has enqueued on its Retrofit has ended, callbacks included. */
    protected void awaitCalls() {
        // The cast holds because Retrofit was built without a client and so made its own
        // OkHttpClient, whose dispatcher counts the asynchronous calls.
        Dispatcher dispatcher = ((OkHttpClient) ApiClient.getInstance(context).getClient().callFactory()).dispatcher();
        await(() -> dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0);
    }

    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5000 ms, about 250 checks. The final assert checks once
        // more, so a condition met right at the deadline still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Runs on a worker thread, as WorkManager does: some app code may not block the main one. */
    protected static void offMainThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        // join returns after ten seconds even if the thread is still running, and an exception
        // thrown in the thread does not by itself fail the test.
        thread.join(10000);
    }
}
