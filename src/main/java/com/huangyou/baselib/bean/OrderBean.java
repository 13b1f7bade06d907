/*
 * Plain data holder for one order: identity and type, status codes, schedule times, place and
 * distance, customer contact, money fields, payment and settlement flags, image and QR-code
 * strings, and the assigned workers. Each field has a matching getter and setter with no checks or
 * conversion, so every rule on values lives with the code that fills or reads it. Implementing
 * Serializable lets an order be passed as one object where Java serialization is used; WorkerBean
 * implements it too, which the nested worker list needs.
 */
package com.huangyou.baselib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order as the backend sends it.
 */
public class OrderBean implements Serializable {
    /**
     * Order identifier kept as text; nothing here checks that it is set or unique.
     */
    private String orderNum;
    /**
     * Numeric type code; orderTypeDesc beside it holds readable text, and this class does not keep
     * the two in step.
     */
    private int orderType;
    private String orderTypeDesc;
    /** 2 unaccepted, 3 unsigned, 4 unfinished, 5 complete */
    private int orderStatus;
    /**
     * Times are stored as the text received; nothing here parses them or checks the order of
     * createTime, beginTime and endTime.
     */
    private String createTime;
    private String beginTime;
    private String endTime;
    private String address;
    /**
     * Coordinates default to 0.0 when unset, which is a real point, so a missing place cannot be
     * told from one at 0,0 by value alone.
     */
    private double latitude;
    private double longitude;
    /** metres */
    private int distance;
    /** customer */
    private String telephoneNum;
    /**
     * Money amounts are strings, so sums or comparisons need the caller to parse them first.
     */
    private String amount;
    private String wage;
    private String remark;
    private int paymentType;
    /** 1-based index into Contant.PAYMENT_STATUS_NAMES */
    private int paymentStatus;
    private int actualPaymentType;
    private String actualServiceTime;
    private String actualCash;
    /** 2 = settled */
    private int isSettlement;
    /** 1 = set out */
    private int isSetOut;
    /**
     * These image and QR-code fields hold strings as sent; this class never loads or checks them.
     */
    private String fangxinImageTmp;
    private String fangxinImageSuccess;
    private String meituanImage;
    private String orderQRCode;
    /**
     * Null until set; no empty list is substituted.
     */
    private List<WorkerBean> workerList;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getOrderTypeDesc() {
        return orderTypeDesc;
    }

    public void setOrderTypeDesc(String orderTypeDesc) {
        this.orderTypeDesc = orderTypeDesc;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getTelephoneNum() {
        return telephoneNum;
    }

    public void setTelephoneNum(String telephoneNum) {
        this.telephoneNum = telephoneNum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getWage() {
        return wage;
    }

    public void setWage(String wage) {
        this.wage = wage;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public int getActualPaymentType() {
        return actualPaymentType;
    }

    public void setActualPaymentType(int actualPaymentType) {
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

    public int getIsSettlement() {
        return isSettlement;
    }

    public void setIsSettlement(int isSettlement) {
        this.isSettlement = isSettlement;
    }

    public int getIsSetOut() {
        return isSetOut;
    }

    public void setIsSetOut(int isSetOut) {
        this.isSetOut = isSetOut;
    }

    public String getFangxinImageTmp() {
        return fangxinImageTmp;
    }

    public void setFangxinImageTmp(String fangxinImageTmp) {
        this.fangxinImageTmp = fangxinImageTmp;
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

    public String getOrderQRCode() {
        return orderQRCode;
    }

    public void setOrderQRCode(String orderQRCode) {
        this.orderQRCode = orderQRCode;
    }

    public List<WorkerBean> getWorkerList() {
        return workerList;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through
     * getWorkerList.
     */
    public void setWorkerList(List<WorkerBean> workerList) {
        this.workerList = workerList;
    }
}
