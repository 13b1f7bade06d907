/*
 * Shows short toasts from any thread: each show overload wraps Toast.makeText in a Runnable and
 * passes it to runOnMain, which runs it at once when already on the main thread and otherwise
 * posts it through the shared main-looper Handler.
 */
package com.mivanor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.mivanor.hours.HoursApp;

/**
 * Short toasts, shown on the main thread whichever thread asks.
 */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(String message) {
        show(HoursApp.getContext(), message);
    }

    public static void show(final Context context, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Taken from the given context, so a toast posted for later does not hold on to an
                // activity.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(final Context context, final int resId) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Only in a debuggable build. */
    public static void showInDebug(String message) {
        Context context = HoursApp.getContext();
        // Read at each call from the installed app's ApplicationInfo flags.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            show(context, message);
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
