/*
 * Gson fills data from the reply's "data" object, and getData returns null when the server leaves
 * it out, so check the status and null before reading loan fields.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quabebex.emisafelockapp.model.CommonResponseModel;

/**
 * Reply of users/getDealerByUserId: status "S" with the loan, EMIs and dealer in data.
 */
public class GetDealerDetailsByUserIdResponseModel extends CommonResponseModel {
    @Expose
    @SerializedName("data")
    private GetDealerDetailResponseModelData data;

    public GetDealerDetailResponseModelData getData() {
        return data;
    }
}
