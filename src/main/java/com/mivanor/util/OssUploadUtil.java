/*
 * Uploads local files to the object store. uploadFileNew starts one thread per call, and that
 * thread puts the files one after another through a client that getOss builds on first use and
 * every call shares. It collects one key and URL per stored file and posts a single callback to
 * the main thread.
 */
package com.mivanor.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.mivanor.entity.UpImageBean;
import com.mivanor.hours.HoursApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Uploads pictures to the object store (UrlUtil.OSS_ENDPOINT, bucket UrlUtil.OSS_BUCKET).
 */
public class OssUploadUtil {
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    /**
     * Built once by getOss and then reused; getOss is synchronized so two upload threads cannot
     * build two clients.
     */
    private static OSS oss;

    public interface OSSUploadCallback {
        /** One bean per file, in order: its object key and URL. */
        void onSuccess(List<UpImageBean> result);

        void onFailure();
    }

    private static synchronized OSS getOss() {
        if (oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            // Addresses are <endpoint>/<bucket>/<key>, as GlideUtils.getOssImgUrl builds them.
            conf.setPathStyleAccessEnable(true);
            oss = new OSSClient(HoursApp.getContext(), UrlUtil.OSS_ENDPOINT,
                    new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
        }
        return oss;
    }

    /**
     * Puts each local file under "images/&lt;yyyyMMdd&gt;/&lt;random&gt;&lt;extension&gt;" on a
     * worker thread. The callback runs on the main thread: onSuccess once all are stored (an empty
     * list for no files), onFailure at the first file that fails.
     */
    public static void uploadFileNew(final List<String> filePaths, final OSSUploadCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<UpImageBean> result = new ArrayList<>();
                // Taken once per call, so all files of one call share a date folder, even across
                // midnight.
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                for (String path : filePaths) {
                    int dot = path.lastIndexOf('.');
                    // An extension is kept only when the last dot comes after the last slash:
                    // "/x/pic.jpg" gives ".jpg", while "/a.b/photo" and a path without a dot give
                    // "".
                    String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
                    // A dashless random UUID (32 hex characters) keeps keys unique within the day
                    // folder.
                    String key = "images/" + day + "/" + UUID.randomUUID().toString().replace("-", "") + extension;
                    try {
                        // putObject blocks this worker thread until the file is stored or fails.
                        getOss().putObject(new PutObjectRequest(UrlUtil.OSS_BUCKET, key, path));
                    } catch (ClientException | ServiceException e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                        // Stops at the first failure: later files are not tried, onSuccess never
                        // runs, and nothing here removes files already stored.
                        return;
                    }
                    UpImageBean bean = new UpImageBean();
                    bean.setKey(key);
                    // The URL is built from the key the same way GlideUtils displays it.
                    bean.setUrl(GlideUtils.getOssImgUrl(key));
                    result.add(bean);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        }).start();
    }
}
