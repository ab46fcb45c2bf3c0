/*
 * Describes one loan as parsed by Gson, covering product, pricing, EMI schedule settings,
 * timestamps and identity image references, with one getter and setter pair per field and no logic
 * of its own. Every field has @Expose and an explicit @SerializedName, so Java names can be
 * changed without touching the wire format. Each key string must still match the server exactly as
 * spelled here.
 */
package com.quabebex.emisafelockapp.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class USerLoanModel {
    /**
     * This amount, dueAmount and productPrice are Strings, so Gson accepts either a JSON string or
     * a number for them and leaves any parsing to the caller, unlike loanAmount and downPayment
     * below.
     */
    @Expose
    @SerializedName("penaltyAmount")
    private String penaltyAmount;
    @Expose
    @SerializedName("dueAmount")
    private String dueAmount;
    @Expose
    @SerializedName("aadharbacktImagePath")
    private String aadharbacktImagePath;
    @Expose
    @SerializedName("aadharbackImage")
    private String aadharbackImage;
    @Expose
    @SerializedName("aadharFrontImage")
    private String aadharFrontImage;
    /**
     * Numeric fields use boxed Integer and Float, so a missing or null key leaves them null, and
     * unboxing one into an int without a check throws NullPointerException.
     */
    @Expose
    @SerializedName("userId")
    private Integer userId;
    @Expose
    @SerializedName("firstEMIDate")
    private String firstEMIDate;
    /**
     * Gson reads these Integer fields as whole numbers, so a fractional value such as 1250.5 in
     * the JSON makes parsing fail with a JsonSyntaxException rather than rounding.
     */
    @Expose
    @SerializedName("actualEMI")
    private Integer actualEMI;
    @Expose
    @SerializedName("proessingFees")
    private Integer proessingFees;
    /**
     * Held as a Float, so a percentage like 12.5 is exact but most decimal rates are stored only
     * approximately; 10.1, for example, becomes the nearest float.
     */
    @Expose
    @SerializedName("intrestInPrct")
    private Float intrestInPrct;
    @Expose
    @SerializedName("noOfEmi")
    private Integer noOfEmi;
    @Expose
    @SerializedName("loanAmount")
    private Integer loanAmount;
    @Expose
    @SerializedName("downPayment")
    private Integer downPayment;
    @Expose
    @SerializedName("productPrice")
    private String productPrice;
    /**
     * The JSON key id lands in idOfGetLoanUser, separate from userId, so the record's id and the
     * user's id are distinct values.
     */
    @Expose
    @SerializedName("id")
    private Integer idOfGetLoanUser;
    @Expose
    @SerializedName("productName")
    private String productName;
    /**
     * Timestamps and firstEMIDate are kept as raw strings, and no date parsing happens here, so
     * their format is whatever the server sends.
     */
    @Expose
    @SerializedName("modifiedAt")
    private String modifiedAt;
    @Expose
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * Each identity image appears as a pair of fields, one for the image value and one for its
     * path, and the two are set independently.
     */
    @Expose
    @SerializedName("aadharFrontImagePath")
    private String aadharFrontImagePath;
    @Expose
    @SerializedName("userImagePath")
    private String userImagePath;
    @Expose
    @SerializedName("userImage")
    private String userImage;
    @Expose
    @SerializedName("emiType")
    private String emiType;

    /**
     * autoLock and autoReminder are plain strings, so any flag meaning is decided by the code that
     * reads them, not by this class.
     */
    @Expose
    @SerializedName("autoLock")
    private String autoLock;

    @Expose
    @SerializedName("autoReminder")
    private String autoReminder;

    /**
     * The accessors below are plain reads and writes of one field each, and none of them validates
     * or converts the value.
     */
    public Integer getIdOfGetLoanUser() {
        return idOfGetLoanUser;
    }

    public void setIdOfGetLoanUser(Integer idOfGetLoanUser) {
        this.idOfGetLoanUser = idOfGetLoanUser;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public Integer getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(Integer downPayment) {
        this.downPayment = downPayment;
    }

    public Integer getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(Integer loanAmount) {
        this.loanAmount = loanAmount;
    }

    public Integer getNoOfEmi() {
        return noOfEmi;
    }

    public void setNoOfEmi(Integer noOfEmi) {
        this.noOfEmi = noOfEmi;
    }

    public Float getIntrestInPrct() {
        return intrestInPrct;
    }

    public void setIntrestInPrct(Float intrestInPrct) {
        this.intrestInPrct = intrestInPrct;
    }

    public Integer getProessingFees() {
        return proessingFees;
    }

    public void setProessingFees(Integer proessingFees) {
        this.proessingFees = proessingFees;
    }

    public Integer getActualEMI() {
        return actualEMI;
    }

    public void setActualEMI(Integer actualEMI) {
        this.actualEMI = actualEMI;
    }

    public String getFirstEMIDate() {
        return firstEMIDate;
    }

    public void setFirstEMIDate(String firstEMIDate) {
        this.firstEMIDate = firstEMIDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(String modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public void setUserImagePath(String userImagePath) {
        this.userImagePath = userImagePath;
    }

    public String getAadharFrontImage() {
        return aadharFrontImage;
    }

    public void setAadharFrontImage(String aadharFrontImage) {
        this.aadharFrontImage = aadharFrontImage;
    }

    public String getAadharFrontImagePath() {
        return aadharFrontImagePath;
    }

    public void setAadharFrontImagePath(String aadharFrontImagePath) {
        this.aadharFrontImagePath = aadharFrontImagePath;
    }

    public String getAadharbackImage() {
        return aadharbackImage;
    }

    public void setAadharbackImage(String aadharbackImage) {
        this.aadharbackImage = aadharbackImage;
    }

    public String getAadharbacktImagePath() {
        return aadharbacktImagePath;
    }

    public void setAadharbacktImagePath(String aadharbacktImagePath) {
        this.aadharbacktImagePath = aadharbacktImagePath;
    }

    public String getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(String dueAmount) {
        this.dueAmount = dueAmount;
    }

    public String getPenaltyAmount() {
        return penaltyAmount;
    }

    public void setPenaltyAmount(String penaltyAmount) {
        this.penaltyAmount = penaltyAmount;
    }

    public void setEmiType(String emiType) {
        this.emiType = emiType;
    }

    public String getEmiType() {
        return emiType;
    }

    public void setAutoLock(String autoLock) {
        this.autoLock = autoLock;
    }

    public String getAutoLock() {
        return autoLock;
    }

    public void setAutoReminder(String autoReminder) {
        this.autoReminder = autoReminder;
    }

    public String getAutoReminder() {
        return autoReminder;
    }
}
