package com.mivanor.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Helpers for sharing to WeChat.
 */
public class Util {

    /**
     * JPEG bytes of the bitmap, e.g. for WXMediaMessage.thumbData, which WeChat takes up to 64 KB
     * (a 150-px PNG at quality 100 is stored uncompressed, about 67 KB); recycles it when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
