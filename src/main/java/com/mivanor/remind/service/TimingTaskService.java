package com.mivanor.remind.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.mivanor.jpush.PushUtils;
import com.mivanor.util.UserManage;

import java.util.Calendar;

/**
 * Daily sign-in reminder. Every start (MainActivity starts it on each launch) sets one alarm for
 * the next SIGN_HOUR:SIGN_MINUTE, replacing the one set before. The alarm starts the service again
 * with EXTRA_SIGN_REMIND, which posts PushUtils.createSignPushBundle as a local notification (type
 * 101); its tap goes through MyReceiver to MainActivity with itemIndex -1, which reloads the
 * worker status and opens SignActivity.
 */
public class TimingTaskService extends Service {
    public static final String EXTRA_SIGN_REMIND = "sign_remind";
    /**
     * Time of day of the reminder.
     */
    public static final int SIGN_HOUR = 8;
    public static final int SIGN_MINUTE = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without a logged-in worker (after logout) nothing is posted: MyReceiver would drop the tap.
        if (intent != null && intent.getBooleanExtra(EXTRA_SIGN_REMIND, false)
                && UserManage.getInstance().getLoginUserInfo() != null) {
            PushUtils.createLocalNotification(this, PushUtils.createSignPushBundle());
        }
        setNextRemind();
        // The alarm restarts the service, so it need not stay running in between.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Request code 0 and the same component make every call match the same PendingIntent, so a
     * new alarm replaces the pending one and there is never more than one reminder set.
     */
    private void setNextRemind() {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, SIGN_HOUR);
        calendar.set(Calendar.MINUTE, SIGN_MINUTE);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, TimingTaskService.class);
        intent.putExtra(EXTRA_SIGN_REMIND, true);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // As OrderListFragment's reminders: exact, and firing during Doze from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        } else {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }
}
