// Stand-in for EasyFloat 1.x (com.lzf.easyfloat): Maven Central, the registry this project
// reaches, does not serve it in the API the app uses. Written from the app's calls only.
package com.lzf.easyfloat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.SidePattern;

/**
 * One app-wide float: its layout in a frame added to the window manager as an overlay window.
 */
class AppFloatWindow {
    /** Id of the foreground notice while floats that asked for it live. */
    private static final int NOTIFICATION_ID = 0x5F10A7;

    final Context appContext;
    private final EasyFloat.Builder builder;
    private final WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private boolean added;
    FloatLayout view;

    AppFloatWindow(EasyFloat.Builder builder) {
        this.builder = builder;
        appContext = builder.activity.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /** Adds the window; returns null, or why it could not. */
    String create() {
        Context themed = appContext;
        try {
            int theme = builder.activity.getPackageManager()
                    .getActivityInfo(builder.activity.getComponentName(), 0).getThemeResource();
            if (theme != 0) {
                themed = new ContextThemeWrapper(appContext, theme);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        view = new FloatLayout(themed);
        LayoutInflater.from(themed).inflate(builder.layoutId, view, true);
        if (builder.invokeView != null) {
            builder.invokeView.invoke(view);
        }
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = builder.gravity;
        params.x = builder.offsetX;
        params.y = builder.offsetY;
        params.width = builder.widthMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = builder.heightMatch ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager.addView(view, params);
            added = true;
        } catch (RuntimeException e) {
            return "window refused: " + e;
        }
        if (builder.appFloatAnimator != null) {
            Animator enter = builder.appFloatAnimator.enterAnim(view, params, windowManager, builder.sidePattern);
            if (enter != null) {
                enter.start();
            }
        }
        if (builder.foreground && builder.notification != null) {
            notificationManager().notify(NOTIFICATION_ID, builder.notification);
        }
        return null;
    }

    void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (builder.callbacks != null) {
            if (visible) {
                builder.callbacks.show(view);
            } else {
                builder.callbacks.hide(view);
            }
        }
    }

    /** Runs the exit animation, then removes the window. */
    void dismiss() {
        Animator exit = builder.appFloatAnimator != null
                ? builder.appFloatAnimator.exitAnim(view, params, windowManager, builder.sidePattern) : null;
        if (exit == null) {
            remove();
            return;
        }
        exit.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                remove();
            }
        });
        exit.start();
    }

    private void remove() {
        if (added) {
            added = false;
            windowManager.removeView(view);
        }
        boolean foregroundLeft = false;
        for (AppFloatWindow other : EasyFloat.floats.values()) {
            foregroundLeft |= other.builder.foreground;
        }
        if (builder.foreground && !foregroundLeft) {
            notificationManager().cancel(NOTIFICATION_ID);
        }
        if (builder.callbacks != null) {
            builder.callbacks.dismiss();
        }
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The float's root: reports touches and, when drag is on, moves the window with the finger. */
    class FloatLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        FloatLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (builder.callbacks != null) {
                builder.callbacks.touchEvent(this, ev);
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return builder.dragEnable && track(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!builder.dragEnable) {
                return super.onTouchEvent(ev);
            }
            track(ev);
            return true;
        }

        /** Follows a drag; true while dragging. */
        private boolean track(MotionEvent ev) {
            int gravity = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection());
            int signX = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -1 : 1;
            int signY = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -1 : 1;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getRawX() - downX;
                    float dy = ev.getRawY() - downY;
                    if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                        dragging = true;
                    }
                    if (dragging) {
                        params.x = startX + signX * (int) dx;
                        params.y = startY + signY * (int) dy;
                        windowManager.updateViewLayout(this, params);
                        if (builder.callbacks != null) {
                            builder.callbacks.drag(this, ev);
                        }
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        // When a drag ends, the float jumps in one step to the nearer side edge;
                        // EasyFloat itself slides it there with an animation. The side is chosen
                        // by the float's centre: on a 1080-pixel-wide screen, a float with left
                        // 900 and width 100 has its centre at 950, which is past 540. So delta is
                        // 1080 - 1000 = 80, and the float moves right by 80 until it touches the
                        // right edge. signX flips that move for right-gravity windows, whose x
                        // offset counts leftwards.
                        if (builder.sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            int[] location = new int[2];
                            getLocationOnScreen(location);
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int left = location[0];
                            int right = left + getWidth();
                            int delta = (left + right) / 2 < screenWidth / 2 ? -left : screenWidth - right;
                            params.x += signX * delta;
                            windowManager.updateViewLayout(this, params);
                        }
                        if (builder.callbacks != null) {
                            builder.callbacks.dragEnd(this);
                        }
                        return true;
                    }
                    return false;
                default:
                    return dragging;
            }
        }
    }
}
