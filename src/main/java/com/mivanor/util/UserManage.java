/*
 * Keeps the logged-in worker's LoginInfo as one Gson JSON string under a fixed key in a private
 * preferences file, so it survives restarts. getLoginUserInfo decodes it on each call, and
 * clearLoginInfo removes it. The call-log list lives only in memory on the singleton.
 */
package com.mivanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.HoursApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in worker, kept across starts as JSON in SharedPreferences, and the call logs read
 * at start.
 */
public class UserManage {
    private static final String FILE_NAME = "userInfo";
    private static final String KEY_LOGIN_INFO = "loginInfo";

    private static UserManage instance;

    private final Gson gson = new Gson();
    private List<WorkerCallLog> callLogList = new ArrayList<>();

    private UserManage() {
    }

    public static synchronized UserManage getInstance() {
        if (instance == null) {
            instance = new UserManage();
        }
        return instance;
    }

    /**
     * Looked up on each call through HoursApp's context.
     */
    private SharedPreferences getPreferences() {
        return HoursApp.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Saves the login (with its token); null is ignored. */
    public void saveLoginUser(LoginInfo info) {
        if (info == null)
            return;
        // apply writes to disk asynchronously; a following getLoginUserInfo already sees the new
        // value in memory.
        getPreferences().edit().putString(KEY_LOGIN_INFO, gson.toJson(info)).apply();
    }

    /** The saved login, or null when logged out. */
    public LoginInfo getLoginUserInfo() {
        String json = getPreferences().getString(KEY_LOGIN_INFO, null);
        // An absent key and an empty string both mean logged out.
        if (TextUtils.isEmpty(json))
            return null;
        return gson.fromJson(json, LoginInfo.class);
    }

    /** Logout. */
    public void clearLoginInfo() {
        getPreferences().edit().remove(KEY_LOGIN_INFO).apply();
    }

    public List<WorkerCallLog> getCallLogList() {
        return callLogList;
    }

    public void setCallLogList(List<WorkerCallLog> callLogList) {
        // Null becomes an empty list, so getCallLogList never returns null.
        this.callLogList = callLogList == null ? new ArrayList<WorkerCallLog>() : callLogList;
    }
}
