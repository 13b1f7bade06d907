package com.mivanor.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.ui.login.LoginActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Legacy blocking JSON posts to the backend, and the logout that follows a 501 reply.
 */
public class LoaddataFromServer_hy {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private String url;
    private String json;
    private LoginInfo loginInfo;

    /** Only for Exit. */
    public LoaddataFromServer_hy() {
    }

    /**
     * @param url       full address, e.g. UrlUtil.qingjiaList()
     * @param json      request body; "" sends an empty body
     * @param loginInfo the login whose token is sent; null sends an empty token
     */
    public LoaddataFromServer_hy(String url, String json, LoginInfo loginInfo) {
        this.url = url;
        this.json = json;
        this.loginInfo = loginInfo;
    }

    /**
     * Posts the JSON with header "token" and returns the reply text ({"code","msg","data"}). Blocks,
     * so callers run it on a worker thread. A failed request gives "", which is no JSON, so the
     * callers' JSON parsing ends in their retry message.
     */
    public String HttpPostMethord1() {
        String token = loginInfo == null || loginInfo.getToken() == null ? "" : loginInfo.getToken();
        Request request = new Request.Builder()
                .url(url)
                .header("token", token)
                .post(RequestBody.create(JSON, json == null ? "" : json))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Logs out: clears the saved login and opens LoginActivity as a new task, closing the activity.
     * Callers may be on a worker thread, so this runs on the main thread.
     */
    public void Exit(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LoginActivity.jumpLogin(activity);
            }
        });
    }
}
