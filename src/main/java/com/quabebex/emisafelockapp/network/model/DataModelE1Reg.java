/*
 * Holds registration details for a user and their dealer as parsed from JSON by Gson. Callers can
 * read it through the public fields or through the matching getters and setters, which touch the
 * same fields. Only userphone carries @Expose and an explicit JSON key; every other field maps by
 * its own Java name, so renaming one of them changes the key it reads.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataModelE1Reg {

    @Expose
    @SerializedName("userphone")
    private String userphone;
    public String dealerName;
    public String status;
    public String message;
    public String dealerPhone;
    public String nfplFlag;
    public String dealerShop;
    public String phoneLockScreen;
    /**
     * The int fields id, antiTheft and dealerId cannot hold null, so a key absent from the JSON
     * leaves them at 0, while absent String fields stay null.
     */
    public int id;
    public String dealerQRImage;
    public String userName;
    public int antiTheft;
    public String mobile1;
    public String mobile2;
    public int dealerId;
    public String tv;
    public String frp1;
    public String frp2;

    /**
     * Each getter and setter below only reads or replaces one field, and since the fields are
     * public too, code may bypass them and both routes see the same value.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDealerPhone() {
        return dealerPhone;
    }

    public void setDealerPhone(String dealerPhone) {
        this.dealerPhone = dealerPhone;
    }

    /**
     * Reads the private userphone field, which is the one field with no public access.
     */
    public String getUserPhone() {
        return userphone;
    }

    public void setUserPhone(String userPhone) {
        this.userphone = userPhone;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getNfplFlag() {
        return nfplFlag;
    }

    public void setNfplFlag(String nfplFlag) {
        this.nfplFlag = nfplFlag;
    }

    public String getDealerShop() {
        return dealerShop;
    }

    public void setDealerShop(String dealerShop) {
        this.dealerShop = dealerShop;
    }

    public String getPhoneLockScreen() {
        return phoneLockScreen;
    }

    public void setPhoneLockScreen(String phoneLockScreen) {
        this.phoneLockScreen = phoneLockScreen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDealerQRImage() {
        return dealerQRImage;
    }

    public void setDealerQRImage(String dealerQRImage) {
        this.dealerQRImage = dealerQRImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getAntiTheft() {
        return antiTheft;
    }

    public void setAntiTheft(int antiTheft) {
        this.antiTheft = antiTheft;
    }

    public String getMobile1() {
        return mobile1;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public int getDealerId() {
        return dealerId;
    }

    public void setDealerId(int dealerId) {
        this.dealerId = dealerId;
    }

    public String getTv() {
        return tv;
    }

    public void setTv(String tv) {
        this.tv = tv;
    }

    public String getFrp1() {
        return frp1;
    }

    public void setFrp1(String frp1) {
        this.frp1 = frp1;
    }

    public String getFrp2() {
        return frp2;
    }

    public void setFrp2(String frp2) {
        this.frp2 = frp2;
    }
}
