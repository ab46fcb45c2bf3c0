/*
 * Builds the Retrofit object on the first getInstance call and hands that same instance to every
 * caller, so all requests share one HTTP client and its connection pool.
 */
package com.quabebex.emisafelockapp.network;

import android.content.Context;

import com.quabebex.emisafelockapp.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app, on the base URL setting (string base_url), mapping JSON with Gson.
 */
public class ApiClient {

    private static ApiClient mInstance;
    private final Retrofit retrofit;

    private ApiClient(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so that two threads calling first at once cannot build two clients. The base
     * URL is read only in that first build, so the whole process keeps it.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiClient(context.getApplicationContext());
        }
        return mInstance;
    }

    public Retrofit getClient() {
        return retrofit;
    }
}
