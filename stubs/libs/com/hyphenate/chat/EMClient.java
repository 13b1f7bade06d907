// Stand-in for the Hyphenate (Easemob) IM SDK: the SDK served by the registries needs
// Android native libraries that do not load on the JVM. Written from the app's calls only.
// There is no IM server: login is decided from its arguments.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

/**
 * The IM client. The logged-in account is kept in the app's preferences once init has run, so
 * isLoggedInBefore holds across launches as with the served SDK.
 */
public class EMClient {
    /** Error codes answered by login. */
    public static final int ERROR_INVALID_USER_NAME = 101;
    public static final int ERROR_INVALID_PASSWORD = 102;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private SharedPreferences prefs;
    private String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /** Restores the account logged in before, unless options turn auto login off. */
    public void init(Context context, EMOptions options) {
        prefs = context.getApplicationContext().getSharedPreferences("hyphenate_client", Context.MODE_PRIVATE);
        currentUser = options == null || options.getAutoLogin() ? prefs.getString("user", null) : null;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** Succeeds for a non-empty user name and password, else answers onError; replies at once. */
    public void login(String userName, String password, EMCallBack callBack) {
        if (userName == null || userName.isEmpty()) {
            callBack.onError(ERROR_INVALID_USER_NAME, "invalid user name");
            return;
        }
        if (password == null || password.isEmpty()) {
            callBack.onError(ERROR_INVALID_PASSWORD, "invalid password");
            return;
        }
        setUser(userName);
        callBack.onSuccess();
    }

    /** Ends the session; unbindToken (stopping push to this device) has nothing to unbind here. */
    public void logout(boolean unbindToken, EMCallBack callBack) {
        setUser(null);
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    private void setUser(String user) {
        currentUser = user;
        if (prefs != null) {
            prefs.edit().putString("user", user).apply();
        }
    }
}
