/*
 * Keeps the server's copy of this device's Firebase Cloud Messaging token current, from a
 * WorkManager job scheduled under the unique name token_update_retry. doWork cancels that work and
 * exits when SharedPrefManager says the token is synced. Otherwise it waits up to 10 seconds for
 * the FCM token, stores it locally if it changed, and passes it to updateTokenOnServerSync. A
 * response with status "S" sets the synced flag and cancels the work. Every failure returns
 * success, so the next scheduled run retries instead of WorkManager backoff.
 */
package com.quabebex.emisafelockapp.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import retrofit2.Response;

public class TokenVerificationWorker extends Worker {

    public TokenVerificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPrefManager prefManager = SharedPrefManager.getInstance(context);

        if (prefManager.isTokenSynced()) {
            Log.d("TokenVerificationWorker", "Token already synced. Cancelling future executions.");
            WorkManager.getInstance(context).cancelUniqueWork("token_update_retry");
            return Result.success();
        }

        try {
            // getToken is asynchronous; Tasks.await blocks this worker's background thread for at
            // most 10 seconds, which Tasks.await would refuse on the main thread.
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            Tasks.await(tokenTask, 10, TimeUnit.SECONDS);

            // After await returns the task is complete; the result is checked for null before it
            // is compared or sent.
            if (tokenTask.isSuccessful() && tokenTask.getResult() != null) {
                String currentToken = tokenTask.getResult();
                // The local copy is written only when it differs, but the token is sent to the
                // server either way because the synced flag is still false.
                if (!currentToken.equals(prefManager.getDeviceToken())) {
                    prefManager.saveDeviceToken(currentToken);
                }
                return updateTokenOnServerSync(context, currentToken);
            } else {
                Log.e("TokenVerificationWorker", "Failed to get FCM token. Will retry.");
                return Result.success();
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Log.e("TokenVerificationWorker", "Error fetching FCM token", e);
            return Result.success();
        }
    }

    private Result updateTokenOnServerSync(Context context, String token) {
        SharedPrefManager prefManager = SharedPrefManager.getInstance(context);
        JsonObject json = new JsonObject();
        // The server expects the user id under the key "id" and the FCM token under "token".
        json.addProperty("id", prefManager.getUserId());
        json.addProperty("token", token);

        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        try {
            // execute() blocks on this thread and throws IOException on transport failure; any
            // HTTP status comes back as a Response.
            Response<CommonResponseModel> response = apiInterface.tokenUpdate(json).execute();

            // All three must hold: a 2xx with a null body, or any status other than "S", leaves
            // the flag false.
            if (response.isSuccessful() && response.body() != null && "S".equals(response.body().getStatus())) {
                prefManager.setTokenSynced(true);
                WorkManager.getInstance(context).cancelUniqueWork("token_update_retry");
                Log.d("TokenVerificationWorker", "Token successfully synced. Worker cancelled.");
                return Result.success();
            } else {
                Log.d("TokenVerificationWorker", "Token sync failed from server. Will retry.");
                return Result.success();
            }
        } catch (IOException e) {
            Log.e("TokenVerificationWorker", "Network error during token sync", e);
            return Result.success();
        }
    }
}
