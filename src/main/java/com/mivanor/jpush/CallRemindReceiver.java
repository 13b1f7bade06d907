package com.mivanor.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivanor.entity.Task;

/**
 * Receives the call reminder alarms that OrderListFragment sets on accepting an order (action
 * ACTION_CALL_REMIND, extra "data" holding the "task" and "flag" 1 or 2) and posts them as local
 * notifications of type 102, whose tap MyReceiver turns into the order's detail.
 */
public class CallRemindReceiver extends BroadcastReceiver {
    public static final String ACTION_CALL_REMIND = "com.mivanor.hours.CALL_REMIND_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CALL_REMIND.equals(intent.getAction())) {
            return;
        }
        Bundle data = intent.getBundleExtra("data");
        Task task = (Task) data.getSerializable("task");
        int flag = data.getInt("flag");
        PushUtils.createLocalNotification(context, PushUtils.createCallPushBundle(task, flag));
    }
}
