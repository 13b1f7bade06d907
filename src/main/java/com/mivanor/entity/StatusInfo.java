/*
 * Plain holder of an order's number, status and actual-service details. The accessors read and
 * write the fields with no checks, so the status codes in the field comment are not enforced here.
 */
package com.mivanor.entity;

/**
 * Order part of a request body. Unset fields are left out of the JSON.
 */
public class StatusInfo {
    /**
     * The order number is kept as text and is not parsed.
     */
    private String orderNum;
    /** 2 unaccepted, 3 unsigned, 4 unfinished, 5 complete */
    private String orderStatus;
    /**
     * actualPaymentType is an Integer rather than an int, so it can stay null; the other
     * actual-service fields are strings.
     */
    private Integer actualPaymentType;
    private String actualServiceTime;
    /**
     * The cash amount is held as text, for example "35.00", with no numeric parsing or rounding
     * here.
     */
    private String actualCash;
    private String fangxinImageSuccess;
    private String meituanImage;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    /**
     * The status codes are strings such as "3", not ints, so code that compares them must use
     * equals rather than ==.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getActualPaymentType() {
        return actualPaymentType;
    }

    public void setActualPaymentType(Integer actualPaymentType) {
        this.actualPaymentType = actualPaymentType;
    }

    public String getActualServiceTime() {
        return actualServiceTime;
    }

    public void setActualServiceTime(String actualServiceTime) {
        this.actualServiceTime = actualServiceTime;
    }

    public String getActualCash() {
        return actualCash;
    }

    public void setActualCash(String actualCash) {
        this.actualCash = actualCash;
    }

    public String getFangxinImageSuccess() {
        return fangxinImageSuccess;
    }

    public void setFangxinImageSuccess(String fangxinImageSuccess) {
        this.fangxinImageSuccess = fangxinImageSuccess;
    }

    public String getMeituanImage() {
        return meituanImage;
    }

    public void setMeituanImage(String meituanImage) {
        this.meituanImage = meituanImage;
    }
}
