package com.mivanor.data;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.huangyou.baselib.bean.ResponseBean;
import com.mivanor.entity.ConfigBean;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The backend's configuration lists (e.g. "paymentType"), fetched once per key and kept for the
 * rest of the run.
 */
public class GlobalData {
    /** Taps on the login logo; LoginActivity shows a debug toast at the tenth. */
    public static int unUploadCount = 0;

    private static GlobalData instance;
    private final Map<String, ArrayList<ConfigBean>> cache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface GlobalDataCallback {
        /**
         * On the main thread: the list of ConfigBean (an ArrayList) for the key, or null when the
         * backend could not give it.
         */
        void onGetDataByKey(Object globalData);
    }

    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    /**
     * Answers from the cache at once, otherwise posts {"key":key} to UrlUtil.getConfig() on a worker
     * thread; only a successful list is cached.
     */
    public void getGlobalData(final String key, final GlobalDataCallback callback) {
        ArrayList<ConfigBean> cached = cache.get(key);
        if (cached != null) {
            callback.onGetDataByKey(cached);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = new Gson().toJson(Collections.singletonMap("key", key));
                String reply = new LoaddataFromServer_hy(UrlUtil.getConfig(), json,
                        UserManage.getInstance().getLoginUserInfo()).HttpPostMethord1();
                final ArrayList<ConfigBean> list = parse(reply);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            cache.put(key, list);
                        }
                        callback.onGetDataByKey(list);
                    }
                });
            }
        }).start();
    }

    /**
     * The "data" list of a reply with code 200, otherwise null.
     */
    private static ArrayList<ConfigBean> parse(String reply) {
        try {
            JsonElement element = new JsonParser().parse(reply);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            if (!object.has("code") || object.get("code").getAsInt() != ResponseBean.CODE_SUCCESS) {
                return null;
            }
            return new Gson().fromJson(object.get("data"), new TypeToken<ArrayList<ConfigBean>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
