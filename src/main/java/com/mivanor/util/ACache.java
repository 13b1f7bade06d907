package com.mivanor.util;

import android.content.Context;

import java.io.File;

/**
 * File cache kept in the app's cache directory.
 */
public class ACache {
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * The cache in "&lt;cache dir&gt;/ACache".
     */
    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }
}
