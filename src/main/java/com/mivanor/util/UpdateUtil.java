package com.mivanor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huangyou.baselib.bean.ResponseBean;

/**
 * Compares this build with the current version the backend names, and offers the download when
 * this build is older.
 */
public class UpdateUtil {
    private final Activity activity;

    public interface UpdateCallback {
        /** This build is the current version. */
        void onNoNeedUpdate();

        /** The backend could not be asked. */
        void checkFailed();
    }

    public UpdateUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Posts to UrlUtil.getVersion() on a worker thread; its data is {"versionCode","versionName",
     * "url"}. The callback (or the update dialog, when versionCode is above this build's) follows on
     * the main thread.
     */
    public void checkUpdate(final UpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = new LoaddataFromServer_hy(UrlUtil.getVersion(), "{}",
                        UserManage.getInstance().getLoginUserInfo()).HttpPostMethord1();
                final JsonObject version = parse(reply);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (version == null || !version.has("versionCode")) {
                            callback.checkFailed();
                        } else if (version.get("versionCode").getAsInt() <= getVersionCode()) {
                            callback.onNoNeedUpdate();
                        } else if (!activity.isFinishing()) {
                            showUpdateDialog(version.has("versionName") ? version.get("versionName").getAsString() : "",
                                    version.has("url") ? version.get("url").getAsString() : "");
                        }
                    }
                });
            }
        }).start();
    }

    /** The "data" object of a reply with code 200, otherwise null. */
    private static JsonObject parse(String reply) {
        try {
            JsonElement element = new JsonParser().parse(reply);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            if (!object.has("code") || object.get("code").getAsInt() != ResponseBean.CODE_SUCCESS
                    || !object.has("data") || !object.get("data").isJsonObject()) {
                return null;
            }
            return object.getAsJsonObject("data");
        } catch (JsonParseException e) {
            return null;
        }
    }

    private int getVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Opens the download address in the browser. */
    private void showUpdateDialog(String versionName, final String url) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage("请下载安装最新版本")
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
