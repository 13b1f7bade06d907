// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnAppFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatAnimator;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.permission.PermissionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating windows over every app (TYPE_APPLICATION_OVERLAY windows), kept by tag. The float's
 * view is found with getAppFloatView(tag).
 */
public class EasyFloat {
    /** Tag of a float built without setTag. */
    public static final String DEFAULT_TAG = "default";

    static final Map<String, AppFloatWindow> floats = new HashMap<>();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /** Makes the float of tag visible again. */
    public static void showAppFloat(Context context, String tag) {
        AppFloatWindow window = find(context, tag);
        if (window != null) {
            window.setVisible(true);
        }
    }

    /** Hides the float of tag; it stays under its tag until dismissed. */
    public static void hideAppFloat(Context context, String tag) {
        AppFloatWindow window = find(context, tag);
        if (window != null) {
            window.setVisible(false);
        }
    }

    /** Removes the float of tag (after its exit animation); the tag is free at once. */
    public static void dismissAppFloat(Context context, String tag) {
        AppFloatWindow window = find(context, tag);
        if (window != null) {
            floats.remove(key(tag));
            window.dismiss();
        }
    }

    /** The float's root view (its layout inside), or null when there is none of that tag. */
    public static View getAppFloatView(String tag) {
        AppFloatWindow window = floats.get(key(tag));
        return window != null ? window.view : null;
    }

    public static boolean appFloatIsShow(String tag) {
        View view = getAppFloatView(tag);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    static String key(String tag) {
        return tag != null ? tag : DEFAULT_TAG;
    }

    /** The float of tag made in this application; one left by an earlier application is dropped. */
    static AppFloatWindow find(Context context, String tag) {
        AppFloatWindow window = floats.get(key(tag));
        if (window != null && window.appContext != context.getApplicationContext()) {
            floats.remove(key(tag));
            return null;
        }
        return window;
    }

    /** Settings of one float; show() makes it. */
    public static class Builder {
        final Activity activity;
        int layoutId;
        OnInvokeView invokeView;
        ShowPattern showPattern = ShowPattern.ALL_TIME;
        SidePattern sidePattern = SidePattern.DEFAULT;
        String tag;
        boolean dragEnable = true;
        int gravity = Gravity.TOP | Gravity.START;
        int offsetX;
        int offsetY;
        boolean widthMatch;
        boolean heightMatch;
        OnFloatAnimator animator;
        OnAppFloatAnimator appFloatAnimator = new AppFloatDefaultAnimator();
        boolean foreground;
        Notification notification;
        OnFloatCallbacks callbacks;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /** The float's layout, and the code that sets up its inflated view. */
        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            this.layoutId = layoutId;
            this.invokeView = invokeView;
            return this;
        }

        public Builder setShowPattern(ShowPattern showPattern) {
            this.showPattern = showPattern;
            return this;
        }

        public Builder setSidePattern(SidePattern sidePattern) {
            this.sidePattern = sidePattern;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Whether the float can be dragged with a finger (default true). */
        public Builder setDragEnable(boolean dragEnable) {
            this.dragEnable = dragEnable;
            return this;
        }

        /** Window gravity and the x/y offsets from it, in pixels. */
        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        /** Whether the window fills the screen's width / height instead of wrapping its layout. */
        public Builder setMatchParent(boolean widthMatch, boolean heightMatch) {
            this.widthMatch = widthMatch;
            this.heightMatch = heightMatch;
            return this;
        }

        /** Animator of floats inside an activity; app-wide floats, the only kind made here, use the next one. */
        public Builder setAnimator(OnFloatAnimator animator) {
            this.animator = animator;
            return this;
        }

        public Builder setAppFloatAnimator(OnAppFloatAnimator appFloatAnimator) {
            this.appFloatAnimator = appFloatAnimator;
            return this;
        }

        /** Whether the notification is shown while the float lives (the foreground notice). */
        public Builder startForeground(boolean foreground, Notification notification) {
            this.foreground = foreground;
            this.notification = notification;
            return this;
        }

        public Builder registerCallbacks(OnFloatCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /**
         * Makes the float. It fails (createdResult false) when its tag is taken, without the overlay
         * permission, or when the window manager refuses the window.
         */
        public void show() {
            String error;
            View view = null;
            if (find(activity, tag) != null) {
                error = "a float with tag " + key(tag) + " already exists";
            } else if (!PermissionUtils.checkPermission(activity)) {
                error = "no overlay permission";
            } else {
                AppFloatWindow window = new AppFloatWindow(this);
                error = window.create();
                if (error == null) {
                    floats.put(key(tag), window);
                    view = window.view;
                }
            }
            if (callbacks != null) {
                callbacks.createdResult(error == null, error, view);
            }
        }
    }
}
