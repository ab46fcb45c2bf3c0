package com.quabebex.emisafelockapp.receiver;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class DailyApiCallWorkScheduler {

    public static void schedulePeriodicNetworkCheck(Context context) {
        // Runs every 60 minutes while a network connection exists. WorkManager does not accept
        // periodic intervals shorter than 15 minutes.
        PeriodicWorkRequest networkCheckWorkRequest = new PeriodicWorkRequest.Builder(ApiCallWorker.class, 60, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .setRequiresBatteryNotLow(false) // Allow the task to run regardless of battery level
                        .setRequiresStorageNotLow(false) // Allow the task to run regardless of storage level
                        .setRequiresCharging(false) // Allow the task to run regardless of charging status
                        .setRequiresDeviceIdle(false) // Allow the task to run regardless of device idle state
                        .build())
                .build();

        // KEEP leaves an already enqueued schedule untouched. A changed interval or constraint
        // here only applies once the existing work is cancelled.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "network_check_work",
                ExistingPeriodicWorkPolicy.KEEP,
                networkCheckWorkRequest
        );

        Log.d("DailyApiCallWorkScheduler", "Scheduling 20 minutes API call");
    }
}
