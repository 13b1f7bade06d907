/*
 * Holds data only: each getter and setter reads or writes one field directly, with no checking or
 * conversion, so the code lists in the field comments are not enforced here.
 */
package com.mivanor.entity;

/**
 * A leave request, and the page query of the leave list.
 */
public class Leave {
    /** 1 single, 2 day, 3 week, 4 month */
    private int type;
    /**
     * The begin and end times are plain strings, so their format is whatever the caller sets, and
     * nothing here parses them or checks that begin comes before end.
     */
    private String beginTime;
    private String endTime;
    /** comma-separated weekdays (1-7) or month days */
    private String rule;
    private String reason;
    /** 1 pending, 2 approved, 3 not approved */
    private int isApprove;
    /**
     * pageNo and pageSize are Integer, so they stay null when the object is built as a leave
     * request. type and isApprove are int, so an unset one reads 0, which is none of the listed
     * codes.
     */
    private Integer pageNo;
    private Integer pageSize;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getIsApprove() {
        return isApprove;
    }

    public void setIsApprove(int isApprove) {
        this.isApprove = isApprove;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
