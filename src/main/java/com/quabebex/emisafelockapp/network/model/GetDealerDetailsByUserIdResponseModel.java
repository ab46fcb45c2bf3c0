package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of users/getDealerByUserId: status "S" with the loan, EMIs and dealer in data.
 */
public class GetDealerDetailsByUserIdResponseModel {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private GetDealerDetailResponseModelData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetDealerDetailResponseModelData getData() {
        return data;
    }
}
