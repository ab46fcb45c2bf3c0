/*
 * At process start, Firebase is initialised first and then four unique periodic jobs are enqueued.
 * They are the network check through DailyApiCallWorkScheduler, a daily loan check, and two
 * fifteen-minute retries for the push token and the offline code. The three jobs enqueued here
 * wait for a connected network, and each has a set unique name that the tests use to look it up.
 */
package com.quabebex.emisafelockapp;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.quabebex.emisafelockapp.receiver.DailyApiCallWorkScheduler;
import com.quabebex.emisafelockapp.receiver.GetLoanDetailsDailyWorker;
import com.quabebex.emisafelockapp.services.OfflineCodeUpdateWorker;
import com.quabebex.emisafelockapp.services.TokenVerificationWorker;

import java.util.concurrent.TimeUnit;

/**
 * The app's start. Readies Firebase, and WorkManager on demand through Configuration.Provider, then
 * enqueues the periodic work. KEEP leaves work that is already enqueued as it is.
 */
public class EmiSafeLockApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any scheduling, so code started later in this process finds a default
        // Firebase app.
        FirebaseApp.initializeApp(this);

        DailyApiCallWorkScheduler.schedulePeriodicNetworkCheck(this);

        // One constraint object is shared by the three requests below, so none of them runs while
        // the device is offline.
        Constraints network = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkManager workManager = WorkManager.getInstance(this);
        // A one-day period means the loan check runs at most once a day once the constraint is
        // met. Fifteen minutes is the shortest period WorkManager accepts, so the two retries poll
        // as often as allowed.
        workManager.enqueueUniquePeriodicWork("daily_loan_check", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(GetLoanDetailsDailyWorker.class, 1, TimeUnit.DAYS)
                        .setConstraints(network).build());
        // Both workers cancel their own unique work once the server has the value.
        workManager.enqueueUniquePeriodicWork("token_update_retry", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(TokenVerificationWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(network).build());
        workManager.enqueueUniquePeriodicWork("offline_code_update_retry", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(OfflineCodeUpdateWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(network).build());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default settings. Providing them lets WorkManager initialise itself on the first
        // getInstance call, which is the one in onCreate above.
        return new Configuration.Builder().build();
    }
}
