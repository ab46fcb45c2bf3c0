/*
 * Starts the service whose class name arrives under the "service_class" input key, which
 * GetLoanDetailsDailyWorker.scheduleService supplies when it queues this worker with a delay.
 */
package com.quabebex.emisafelockapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ServiceWorker extends Worker {

    public ServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d("ServiceWorker", "Executing service worker");
        Context context = getApplicationContext();
        String serviceClassName = getInputData().getString("service_class");
        if (serviceClassName != null) {
            try {
                Class<?> serviceClass = Class.forName(serviceClassName);
                Intent serviceIntent = new Intent(context, serviceClass);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("ServiceWorker", "Starting service: " + serviceClassName);
                // From API 26 on, a service started with startForegroundService must call
                // startForeground soon afterwards or the system stops it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
                return Result.success();
            } catch (ClassNotFoundException e) {
                Log.d("ServiceWorker", "Service class not found", e);
            }
        }
        // A missing key or a class name that does not load ends in failure, which WorkManager does
        // not retry.
        return Result.failure();
    }
}
