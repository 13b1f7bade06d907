// Stand-in for Umeng analytics (the umsdk common/analytics AAR): the served AAR fails the JVM bytecode
// verifier, so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Page and account statistics. Nothing is reported anywhere offline; the calls are logged.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }

    /** Statistics that follow are counted under this account. */
    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "onProfileSignIn " + userId);
    }
}
