/*
 * A foreground service that turns one start intent into one POST through ApiInterface.genericApi.
 * The body is built from the stored user ID and two string extras, and the service stops itself
 * when Retrofit reports that the call has ended. The reply body is never read; only the HTTP code
 * is logged. The removal flow, for one, starts it with "RA" and "Removed Fcm Arrived".
 */
package com.quabebex.emisafelockapp.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.R;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acknowledges an operation to the backend: {"userId", "operationType": the "GenFService" extra,
 * "acknowledgement": the "AckSer" extra}. Stops once the call has ended either way.
 */
public class GenericApiService extends Service {
    private static final String TAG = "GenericApiService";
    private static final String CHANNEL_ID = "GenericApiServiceChannel";
    private static final int NOTIFICATION_ID = 113;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Acknowledgement")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // Foreground first, so the service keeps running while the call is in flight after
        // onStartCommand has returned.
        startForeground(NOTIFICATION_ID, notification);

        JsonObject postParams = new JsonObject();
        // A missing extra makes getStringExtra return null, which addProperty stores in the object
        // as a JSON null.
        postParams.addProperty("userId", SharedPrefManager.getInstance(getApplicationContext()).getUserId());
        postParams.addProperty("operationType", intent.getStringExtra("GenFService"));
        postParams.addProperty("acknowledgement", intent.getStringExtra("AckSer"));

        // A fresh ApiInterface proxy is made for each start on the shared Retrofit. enqueue makes
        // the call asynchronous, so onStartCommand returns before any reply arrives.
        ApiInterface apiInterface = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        apiInterface.genericApi(postParams).enqueue(new Callback<CommonResponseModel>() {
            @Override
            public void onResponse(Call<CommonResponseModel> call, Response<CommonResponseModel> response) {
                Log.d(TAG, "genericApi response code: " + response.code());
                stopSelf();
            }

            @Override
            public void onFailure(Call<CommonResponseModel> call, Throwable t) {
                Log.e(TAG, "genericApi failure", t);
                stopSelf();
            }
        });

        // Return START_NOT_STICKY to avoid restarting the service if the system kills it
        return START_NOT_STICKY;
    }

    private void createNotificationChannel() {
        // Channels exist only from Android 8, and re-creating this ID on every start adds no
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Generic Api Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
