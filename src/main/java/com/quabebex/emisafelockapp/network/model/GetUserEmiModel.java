/*
 * The amount is held as text, so no floating-point rounding happens before conversion. A missing
 * amount gives null, which new BigDecimal rejects.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One paid EMI. The amount is kept as the server's text and read as a BigDecimal.
 */
public class GetUserEmiModel {
    @Expose
    @SerializedName("emiAmount")
    private String emiAmount;

    public String getEmiAmount() {
        return emiAmount;
    }
}
