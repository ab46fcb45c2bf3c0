/*
 * Carries dealer and user details parsed by Gson, with a nested loan record and a list of EMI
 * entries alongside flat string details. The fields are public and also reachable through plain
 * getters and setters over the same values.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetDealerDetailResponseModelData {

    /**
     * The JSON key loan is bound to the field uSerLoanModel, so the Java name can change freely
     * but the key cannot.
     */
    @Expose
    @SerializedName("loan")
    public USerLoanModel uSerLoanModel;
    public String shop;
    /**
     * The key is capitalized Emis, so a lowercase emis in the JSON would not match and the list
     * would stay null. It is also null when the key is absent, so callers must check for null
     * before iterating.
     */
    @Expose
    @SerializedName("Emis")
    public List<GetUserEmiModel> emis = null;
    public String phone;
    public String name;
    public String imei;
    public String dealerQRImage;
    public String userId;
    public String phoneLockScreen;
    public String authentication;

    public GetDealerDetailResponseModelData() {
    }

    public USerLoanModel getuSerLoanModel() {
        return uSerLoanModel;
    }

    public void setuSerLoanModel(USerLoanModel uSerLoanModel) {
        this.uSerLoanModel = uSerLoanModel;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public List<GetUserEmiModel> getEmis() {
        return emis;
    }

    public void setEmis(List<GetUserEmiModel> emis) {
        this.emis = emis;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDealerQRImage() {
        return dealerQRImage;
    }

    public void setDealerQRImage(String dealerQRImage) {
        this.dealerQRImage = dealerQRImage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneLockScreen() {
        return phoneLockScreen;
    }

    public void setPhoneLockScreen(String phoneLockScreen) {
        this.phoneLockScreen = phoneLockScreen;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

}
