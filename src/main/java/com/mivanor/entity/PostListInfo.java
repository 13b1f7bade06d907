/*
 * Every field has a reference type (Integer, String or StatusInfo), so an unset field is null
 * rather than 0 or a default. The accessors read and write the fields directly, so one instance
 * can be shaped as a page query or as a task update, depending on which setters the caller uses.
 */
package com.mivanor.entity;

/**
 * Request body: a page query, or a task update (sign-in, feedback) with its order status.
 * Unset fields are left out of the JSON.
 */
public class PostListInfo {
    /**
     * pageNo is an Integer but pageSize is a String, so the caller passes the size as text, for
     * example "20", and nothing here converts it or checks that it is a number.
     */
    private Integer pageNo;
    private String pageSize;
    /** wallet entry type filter */
    private String type;
    /** task id */
    private String id;
    /**
     * The sign-in address, time and coordinates are kept as plain strings, with no format or range
     * check.
     */
    private String signInAddress;
    private String signInTime;
    private String longitude;
    private String latitude;
    private String beforePhoto;
    private String afterPhoto;
    /**
     * The nested StatusInfo carries the order's number and status in the same body as the task id.
     * It stays null for a page query.
     */
    private StatusInfo order;

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSignInAddress() {
        return signInAddress;
    }

    public void setSignInAddress(String signInAddress) {
        this.signInAddress = signInAddress;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getBeforePhoto() {
        return beforePhoto;
    }

    public void setBeforePhoto(String beforePhoto) {
        this.beforePhoto = beforePhoto;
    }

    public String getAfterPhoto() {
        return afterPhoto;
    }

    public void setAfterPhoto(String afterPhoto) {
        this.afterPhoto = afterPhoto;
    }

    public StatusInfo getOrder() {
        return order;
    }

    public void setOrder(StatusInfo order) {
        this.order = order;
    }
}
