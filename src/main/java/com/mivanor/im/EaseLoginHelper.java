package com.mivanor.im;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.mivanor.entity.LoginInfo;

/**
 * Logs the worker into IM with the account the backend gave (hxUserName / hxPassword).
 */
public class EaseLoginHelper {

    /** Result of loginToEase; it may arrive on the IM client's thread. */
    public interface EaseLoginCallback {
        void onEaseLoginSuccess();

        void onEaseLoginFailed(int errorCode, String message);
    }

    /** callback may be null when the caller does not wait for the result. */
    public void loginToEase(LoginInfo loginInfo, final EaseLoginCallback callback) {
        EMClient.getInstance().login(loginInfo.getHxUserName(), loginInfo.getHxPassword(), new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onEaseLoginSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onEaseLoginFailed(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
