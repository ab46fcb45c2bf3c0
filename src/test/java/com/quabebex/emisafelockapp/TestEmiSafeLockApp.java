/*
 * A Robolectric application that wipes the SharedPrefManager singleton by reflection and installs
 * WorkManager's test instance, whose synchronous executor runs enqueued work at once on the
 * calling thread. Only then does it run the app's own onCreate. After each test it closes the work
 * database and clears Firebase instances, so the next test's new application starts from scratch.
 */
package com.quabebex.emisafelockapp;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The app as the tests' host starts it: WorkManager's test instance stands where the merged
 * manifest's startup provider would put the real one, then the app's own start runs.
 */
public class TestEmiSafeLockApp extends EmiSafeLockApp implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        try {
            // The singleton keeps the first context it is given; each test has a new one.
            Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // A null receiver writes the static field; if the field were not static, this would
            // throw.
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is renamed or missing, startup fails here instead of keeping the
            // previous test's context.
            throw new IllegalStateException(e);
        }
        WorkManagerTestInitHelper.initializeTestWorkManager(this,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // This runs last, so the app's start finds the test WorkManager and an empty singleton.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        WorkManagerTestInitHelper.closeWorkDatabase();
        FirebaseApp.clearInstancesForTest();
    }
}
