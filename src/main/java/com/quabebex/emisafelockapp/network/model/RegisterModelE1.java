/*
 * Adds the enrolment record under "data" to the common status and message. getData returns null
 * when the reply has no data object.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quabebex.emisafelockapp.model.CommonResponseModel;

/**
 * Reply of users/enrollImei, carrying the enrolment record.
 */
public class RegisterModelE1 extends CommonResponseModel {
    @Expose
    @SerializedName("data")
    private DataModelE1Reg data;

    public DataModelE1Reg getData() {
        return data;
    }
}
