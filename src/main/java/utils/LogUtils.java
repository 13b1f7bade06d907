/*
 * Wraps Log.d; String.valueOf prints a null message as "null".
 */
package utils;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
