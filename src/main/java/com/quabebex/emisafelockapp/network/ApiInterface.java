/*
 * Declares the HTTP endpoints the app calls as a Retrofit service interface. Retrofit generates
 * the implementation, and each method returns a Call that does nothing until the caller executes
 * or enqueues it. Most endpoints post a Gson JsonObject body and get back a CommonResponseModel.
 * Path values are substituted into the relative URL, and query values are appended to it.
 */
package com.quabebex.emisafelockapp.network;

import com.google.gson.JsonObject;
import com.quabebex.emisafelockapp.model.CommonResponseModel;
import com.quabebex.emisafelockapp.model.RegisterModel;
import com.quabebex.emisafelockapp.network.model.GetDealerDetailsByUserIdResponseModel;
import com.quabebex.emisafelockapp.network.model.RegisterModelE1;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * The trailing slash is part of the relative path and is resolved against the base URL as
     * written; no other endpoint here ends with one.
     */
    @POST("users/userTokenUpdate/")
    Call<CommonResponseModel> SaveRandomNumber(@Body JsonObject object);

    @POST("users/register")
    Call<RegisterModel> registerUser(@Body JsonObject object);

    @POST("users/storeUserResponse")
    Call<CommonResponseModel> genericApi(@Body JsonObject object);

    @POST("users/token")
    Call<CommonResponseModel> tokenUpdate(@Body JsonObject object);

    @POST("users/postUserContactNo")
    Call<CommonResponseModel> saveNumber(@Body JsonObject object);

    @POST("users/enrollImei")
    Call<RegisterModelE1> enrollImei(@Body JsonObject object);

    @POST("users/userCoordinates")
    Call<CommonResponseModel> saveLTandLNG(@Body JsonObject object);

    /**
     * Both values travel as URL query parameters even though this is a POST with no body, and a
     * null value leaves that parameter out.
     */
    @POST("users/removeFeedback")
    Call<CommonResponseModel> sendAppPresentFeedback(@Query("userid") String userId, @Query("feedback") String feedback);

    @POST("users/sendOperationNotificationTODealer")
    Call<CommonResponseModel> sendOperationNotification(@Body JsonObject object);

    @POST("users/remove/{userId}")
    Call<CommonResponseModel> removeApp(@Path("userId") String userId, @Body JsonObject jsonObject);


    @GET("users/getDealerByUserId")
    Call<GetDealerDetailsByUserIdResponseModel> getDealerDetailsApi(@Query("userId") String userId);

    @POST("users/authenticationFeedback/{userId}")
    Call<CommonResponseModel> getAuthenticationFeedback(@Path("userId") String userId, @Query("feedbackType") String feedbackType);


    @POST("users/appStatusFeedback/{userId}")
    Call<CommonResponseModel> getAppStatusFeedback(@Path("userId") String userId, @Query("isPresent") Boolean isPresent);
}
