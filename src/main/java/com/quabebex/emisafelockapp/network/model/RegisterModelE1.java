package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of users/enrollImei, carrying the enrolment record.
 */
public class RegisterModelE1 {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private DataModelE1Reg data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataModelE1Reg getData() {
        return data;
    }
}
