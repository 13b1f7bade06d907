package com.mivanor.im;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

/**
 * The app's IM (Hyphenate) client: set up at start, the current IM user, and logout.
 */
public class DemoHelper {
    private static DemoHelper instance;

    private String currentUserName;

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /** Called once from the application; restores the IM account logged in before. */
    public void init(Context context) {
        EMClient.getInstance().init(context, new EMOptions());
    }

    public void setCurrentUserName(String userName) {
        this.currentUserName = userName;
    }

    /** Logs out of IM; callback may be null. */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        currentUserName = null;
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }
}
