/*
 * Handles the broadcast fired when a user taps a local notification built by PushUtils, and opens
 * the screen that matches the notification's type. The tap intent carries the original bundle, so
 * onReceive reads the JSON under "local_notification_extra" again, parses it into a PushBean and
 * dispatches on its extras type. Types 1, 2 and 101 open MainActivity at a page and item chosen by
 * the type. Type 102 opens OrderDetailActivity with the Task from the bundle, and other types do
 * nothing. Nothing opens unless a user is logged in with a non-empty name.
 */
package com.mivanor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Task;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.order.OrderDetailActivity;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.UserManage;

import java.util.Calendar;

import utils.AppUtils;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    private Handler mHandler = new Handler();

    public MyReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Returning before the extras are read means a tap made after logout opens nothing, not
        // even the app.
        LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
        if (loginInfo == null) {
            return;
        }
        Bundle bundle = intent.getExtras();

        // The constant is on the left, so a null action falls through to the log instead of
        // throwing.
        if (PushUtils.ACTION_CUSTOM_NOTIFICATION_OPENED.equals(intent.getAction())) {
            if (!TextUtils.isEmpty(loginInfo.getName())) {
                parseBundle(context, bundle, true);
            }
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void onReceiveCustomMsg(Context context, Bundle bundle) {

        SharedPreferencesHelper helper = new SharedPreferencesHelper("config");
        boolean isNoDisturbingParam = helper.getSPBoolean("isNoDisturbing", false);
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean isNoDisturbing = isNoDisturbingParam && (currentHour >= 23 || currentHour <= 5);
        if (isNoDisturbing) {
            Log.d(TAG, "免打扰时间");
            return;
        }

        LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
        if (!TextUtils.isEmpty(loginInfo.getName())) {
            int appStatus = AppUtils.isAppAlive(context);
            if (appStatus == 1) {
                parseBundle(context, bundle, false);
            } else {
                PushUtils.createLocalNotification(context, bundle);
            }
        }
    }

    /**
     * isOpen gates type 2, so the grab page opens only when it is true, which onReceive passes. An
     * empty or missing extra parses to null in Gson, so nothing starts.
     */
    private static void parseBundle(Context context, Bundle bundle, boolean isOpen) {
        String data = bundle.getString("local_notification_extra", "");
        PushBean<PushExtraBean> pushBean = new Gson().fromJson(data, PushBean.class);
        if (pushBean != null && pushBean.getExtras() != null) {
            int type = pushBean.getExtras().type;
            if (type == 1) {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                // The whole tap bundle is forwarded so MainActivity can read the same extras.
                jumpIntent.putExtras(bundle);
                jumpIntent.putExtra("flag", "1");
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from a receiver
                // context, not an Activity; without it startActivity throws.
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 0);
                jumpIntent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
                context.startActivity(jumpIntent);
            } else if (type == 2 && isOpen) {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                jumpIntent.putExtras(bundle);
                jumpIntent.putExtra("flag", "1");
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 1);
                context.startActivity(jumpIntent);
            } else if (type == 101) {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                jumpIntent.putExtras(bundle);
                jumpIntent.putExtra("flag", "1");
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 0);
                // itemIndex -1 differs from type 1, which selects
                // OrderNewFragment.ORDER_STATUS_UNORDER on the same page 0.
                jumpIntent.putExtra("itemIndex", -1);
                context.startActivity(jumpIntent);
            } else if (type == 102) {
                Intent jumpIntent = new Intent(context, OrderDetailActivity.class);
                // The Task was stored under "task" by PushUtils.createCallPushBundle; if the
                // bundle lacks it, a null task is passed on.
                Task task = (Task) bundle.getSerializable("task");
                jumpIntent.putExtra("task", task);
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("index", -1);
                context.startActivity(jumpIntent);
            }
        }
    }
}
