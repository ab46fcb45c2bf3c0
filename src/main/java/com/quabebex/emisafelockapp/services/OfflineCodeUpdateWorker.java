/*
 * Sends the stored user id and random number to the server once, from a WorkManager job that runs
 * under the unique name offline_code_update_retry. doWork first reads the synced flag from
 * SharedPrefManager, and if it is set, cancels that unique work and stops. Otherwise
 * updateOfflineCodeOnServerSync makes a blocking Retrofit call. Only a successful response whose
 * status is "S" sets the flag and cancels the work. Every other outcome still returns success, so
 * the periodic schedule, not WorkManager's retry backoff, drives the next attempt.
 */
package com.quabebex.emisafelockapp.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import java.io.IOException;

import retrofit2.Response;

public class OfflineCodeUpdateWorker extends Worker {

    public OfflineCodeUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPrefManager prefManager = SharedPrefManager.getInstance(context);

        // --- Step 1: Check if the work is already done ---
        if (prefManager.isOfflineCodeSynced()) {
            // Task is already complete. Cancel future runs and exit.
            WorkManager.getInstance(context).cancelUniqueWork("offline_code_update_retry");
            Log.d("OfflineCodeUpdateWorker", "Code already synced. Cancelling future executions.");
            return Result.success();
        }

        // --- Step 2: Try to sync the offline code ---
        return updateOfflineCodeOnServerSync(context);
    }

    private Result updateOfflineCodeOnServerSync(Context context) {
        JsonObject json = new JsonObject();
        // Both values are read from the preference singleton at send time, so whatever random
        // number is stored when this run starts is the one sent.
        json.addProperty("userId", SharedPrefManager.getInstance(context).getUserId());
        json.addProperty("newValidationKey", SharedPrefManager.getInstance(context).getRanNum());

        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        try {
            // execute() runs the request synchronously on the worker's background thread; it
            // throws IOException on transport failure and returns a Response for any HTTP status.
            Response<CommonResponseModel> response = apiInterface.SaveRandomNumber(json).execute();

            // All three checks must pass: an HTTP 2xx with a null body, or a body whose status is
            // anything but "S", counts as failure; putting the constant first also covers a null
            // status.
            if (response.isSuccessful() && response.body() != null && "S".equals(response.body().getStatus())) {
                // Success! Mark as done and cancel any future runs.
                SharedPrefManager.getInstance(context).setOfflineCodeSynced(true);
                WorkManager.getInstance(context).cancelUniqueWork("offline_code_update_retry");
                Log.d("OfflineCodeUpdateWorker", "Successfully synced. Cancelling worker.");
                return Result.success();
            } else {
                // API failed. Let the next scheduled periodic run handle the retry.
                Log.d("OfflineCodeUpdateWorker", "API call failed or returned failure. Will retry in next interval.");
                return Result.success(); // Return success to ensure the periodic worker is not stopped.
            }
        } catch (IOException e) {
            // Network issue. Let the next scheduled periodic run handle the retry.
            Log.e("OfflineCodeUpdateWorker", "Network error. Will retry in next interval.", e);
            return Result.success(); // Return success to ensure the periodic worker is not stopped.
        }
    }
}
