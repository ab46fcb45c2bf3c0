/*
 * Wraps a user's loan record and EMI list as parsed by Gson from the keys loan and Emis; either
 * one stays null when its key is absent from the JSON.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetUserDetailsModel {
    @Expose
    @SerializedName("loan")
    private USerLoanModel loan;
    @Expose
    @SerializedName("Emis")
    private List<GetUserEmiModel> emis = null;

    public GetUserDetailsModel() {
    }

    public USerLoanModel getLoan() {
        return loan;
    }

    public void setLoan(USerLoanModel loan) {
        this.loan = loan;
    }

    public List<GetUserEmiModel> getEmis() {
        return emis;
    }

    public void setEmis(List<GetUserEmiModel> emis) {
        this.emis = emis;
    }
}
