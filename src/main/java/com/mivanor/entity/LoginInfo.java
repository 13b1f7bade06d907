/*
 * Each accessor reads or writes one field directly, with no validation or copying, so height,
 * weight, coordinates and the other values stay strings in whatever form they were set. The class
 * is Serializable and declares no serialVersionUID, so the JVM computes the version id from the
 * class shape. Adding, removing or retyping a field can therefore make copies written by an older
 * build fail to read back.
 */
package com.mivanor.entity;

import java.io.Serializable;

/**
 * The logged-in worker as the backend returns it (login, getUserInfo, getHuanxinInfo),
 * saved with its token by UserManage; also the registration form.
 */
public class LoginInfo implements Serializable {
    /** request header "token" */
    private String token;
    /**
     * No field is transient, so the password and the SMS code are written out along with every
     * other field whenever the object is serialized.
     */
    private String telephone;
    private String password;
    /** SMS code at registration */
    private String code;
    private String name;
    /**
     * sex is an int with no code list here; an object whose sex was never set reads 0.
     */
    private int sex;
    private String birthYear;
    private String height;
    private String weight;
    private String idNumber;
    private String nativePlace;
    private String address;
    /**
     * The coordinates are strings, not numbers, and nothing here checks their range or format, so
     * a reader must parse them and handle null or bad text.
     */
    private String latitude;
    private String longitude;
    private String cityCode;
    /** push tag, like cityCode */
    private String ascription;
    /** 1 = approved, may grab orders */
    private int approvalStatus;
    /** 1 = no-disturbing mode */
    private int isMute;
    /**
     * The three hx fields are independent strings, and nothing here requires them to be set
     * together, so a reader must check each one for null.
     */
    private String hxUserId;
    private String hxUserName;
    private String hxPassword;

    /**
     * Returns null until setToken is called; the value used for the "token" header is whatever was
     * set last.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAscription() {
        return ascription;
    }

    public void setAscription(String ascription) {
        this.ascription = ascription;
    }

    /**
     * Returns 0 for an object whose status was never set, and 0 is not 1, so such a worker counts
     * as not approved under the field's code.
     */
    public int getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(int approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    /**
     * Returns 0 when never set, so the no-disturbing mode is off by default.
     */
    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public String getHxUserId() {
        return hxUserId;
    }

    public void setHxUserId(String hxUserId) {
        this.hxUserId = hxUserId;
    }

    public String getHxUserName() {
        return hxUserName;
    }

    public void setHxUserName(String hxUserName) {
        this.hxUserName = hxUserName;
    }

    public String getHxPassword() {
        return hxPassword;
    }

    public void setHxPassword(String hxPassword) {
        this.hxPassword = hxPassword;
    }
}
