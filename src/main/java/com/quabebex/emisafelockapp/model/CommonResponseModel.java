/*
 * Gson maps the two reply fields by their JSON names, and a field absent from the reply stays
 * null, so "S".equals(getStatus()) is the null-safe success test.
 */
package com.quabebex.emisafelockapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The plain reply of most endpoints: status "S" on success, with a message.
 */
public class CommonResponseModel {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
