package com.mivanor.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image addresses and loading with Glide.
 */
public class GlideUtils {

    /**
     * Shows an image the backend serves, by its path or full URL.
     */
    public static void display(Context context, String path, ImageView imageView) {
        Glide.with(context).load(getImgUrl(path)).into(imageView);
    }

    /**
     * Shows an image of the object store, by its key or full URL.
     */
    public static void displayOSSImg(Context context, String key, ImageView imageView) {
        Glide.with(context).load(getOssImgUrl(key)).into(imageView);
    }

    /**
     * URL of a backend image: a full URL stays as it is, a path is put under UrlUtil.HOST.
     */
    public static String getImgUrl(String path) {
        if (TextUtils.isEmpty(path) || path.toLowerCase().startsWith("http")) {
            return path;
        }
        return UrlUtil.HOST + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * URL of an object-store image: a full URL stays as it is, a key becomes
     * "&lt;OSS_ENDPOINT&gt;/&lt;OSS_BUCKET&gt;/&lt;key&gt;" (path-style, as OssUploadUtil stores it).
     */
    public static String getOssImgUrl(String key) {
        if (TextUtils.isEmpty(key) || key.toLowerCase().startsWith("http")) {
            return key;
        }
        return UrlUtil.OSS_ENDPOINT + "/" + UrlUtil.OSS_BUCKET + "/" + key;
    }
}
