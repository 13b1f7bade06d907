/*
 * Uploads a list of local files to one URL, one multipart POST per file, on a new thread per
 * uploadFile call. The shared instance keeps one listener, which uploadFile reads at call time.
 * The thread first checks every path and sums the sizes for initUpload, then posts each file with
 * the form params and the saved login's token. It reports bytes sent after each file and finishes
 * with onUploadDone carrying either the comma-joined returned URLs or an error code.
 */
package com.mivanor.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.huangyou.baselib.bean.ResponseBean;
import com.mivanor.entity.LoginInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart upload of files to the backend, one request per file (part "file" plus the form
 * parameters). The listener is called on the upload's own thread.
 */
public class UploadUtil {
    /**
     * Result codes passed to onUploadDone as responseCode.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    private static UploadUtil instance;

    /**
     * One client, reused by every request of every upload.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private OnUploadProcessListener onUploadProcessListener;

    public interface OnUploadProcessListener {
        /**
         * UPLOAD_SUCCESS_CODE with the uploaded URLs comma-joined in file order, or an error code
         * with a message.
         */
        void onUploadDone(int responseCode, String message);

        /** Bytes sent so far, after each file. */
        void onUploadProcess(int uploadSize);

        /** Total bytes to send. */
        void initUpload(int fileSize);
    }

    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * Posts each file to url on a worker thread with the login's token; each reply's data is
     * {"url": ...}. The first failure ends the upload.
     */
    public void uploadFile(final List<String> filePaths, final String url, final Map<String, String> params) {
        // Read once here, so a listener set later does not affect an upload already started; it
        // must be set beforehand, since a null listener fails at the first callback.
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int total = 0;
                for (String path : filePaths) {
                    File file = new File(path);
                    // All paths are checked before any request, so a missing file ends the upload
                    // without sending anything.
                    if (!file.isFile()) {
                        listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在：" + path);
                        return;
                    }
                    total += file.length();
                }
                listener.initUpload(total);
                LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
                // When logged out, or when the login has no token, the token header is sent empty.
                String token = loginInfo == null || loginInfo.getToken() == null ? "" : loginInfo.getToken();
                StringBuilder urls = new StringBuilder();
                int sent = 0;
                for (String path : filePaths) {
                    File file = new File(path);
                    // Built anew per file, so every request repeats all params ahead of the file
                    // part.
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        body.addFormDataPart(param.getKey(), param.getValue());
                    }
                    body.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
                    Request request = new Request.Builder().url(url).header("token", token).post(body.build()).build();
                    String fileUrl;
                    // try-with-resources closes the response after its body is read, freeing the
                    // connection.
                    try (Response response = client.newCall(request).execute()) {
                        // A missing body is treated as an empty reply.
                        fileUrl = parseUrl(response.body() == null ? "" : response.body().string());
                    } catch (IOException e) {
                        listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
                        return;
                    }
                    // A reply without the success code or without data.url ends the upload; URLs
                    // collected so far are not reported.
                    if (fileUrl == null) {
                        listener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败");
                        return;
                    }
                    // Comma only between entries: replies "a" then "b" give "a,b".
                    urls.append(urls.length() > 0 ? "," : "").append(fileUrl);
                    sent += file.length();
                    // Cumulative: files of 100 and 300 bytes report 100, then 400, after
                    // initUpload(400).
                    listener.onUploadProcess(sent);
                }
                listener.onUploadDone(UPLOAD_SUCCESS_CODE, urls.toString());
            }
        }).start();
    }

    /** data.url of a reply with code 200, otherwise null. */
    private static String parseUrl(String reply) {
        try {
            // Reads the envelope {code, data}; the code must equal ResponseBean.CODE_SUCCESS.
            JsonElement element = new JsonParser().parse(reply);
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject object = element.getAsJsonObject();
            if (!object.has("code") || object.get("code").getAsInt() != ResponseBean.CODE_SUCCESS
                    || !object.has("data") || !object.get("data").isJsonObject()
                    || !object.getAsJsonObject("data").has("url")) {
                return null;
            }
            return object.getAsJsonObject("data").get("url").getAsString();
        } catch (JsonParseException e) {
            return null;
        }
    }
}
