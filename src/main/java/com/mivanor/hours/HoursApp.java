package com.mivanor.hours;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.mivanor.im.DemoHelper;
import com.mivanor.jpush.PushUtils;
import com.mivanor.hours.widget.loading.Gloading;
import com.mivanor.hours.widget.loading.SpecialAdapter;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * The application: keeps the context that ToastUtil, SharedPreferencesHelper and UserManage use,
 * and registers at start what nothing else does.
 */
public class HoursApp extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Gloading.initDefault(new SpecialAdapter());
        createNotificationChannels();
        initPush();
        DemoHelper.getInstance().init(context);
    }

    /**
     * The channels PushUtils and MainActivity name. From O on sound and vibration come from the
     * channel, so they repeat what PushUtils puts on the builder below O.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri warn = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.warn);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        manager.createNotificationChannel(new NotificationChannel(PushUtils.CHANNEL_DEFAULT, "通知",
                NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(PushUtils.CHANNEL_ORDER, "新订单提醒",
                NotificationManager.IMPORTANCE_HIGH));

        // The three grab channels match the choices of MyInfoFragment's grab remind picker.
        String[][] ringing = {{PushUtils.CHANNEL_GRAB, "抢单提醒（响一次）"}, {PushUtils.CHANNEL_GRAB_ALWAYS, "抢单提醒（响个不停）"}};
        for (String[] idAndName : ringing) {
            NotificationChannel grab = new NotificationChannel(idAndName[0], idAndName[1], NotificationManager.IMPORTANCE_HIGH);
            grab.enableVibration(true);
            grab.setVibrationPattern(new long[]{100, 200, 300, 200});
            grab.setSound(warn, attributes);
            manager.createNotificationChannel(grab);
        }

        NotificationChannel none = new NotificationChannel(PushUtils.CHANNEL_GRAB_NONE, "抢单提醒（不响）",
                NotificationManager.IMPORTANCE_LOW);
        none.enableVibration(false);
        none.enableLights(false);
        none.setSound(null, null);
        manager.createNotificationChannel(none);
    }

    /**
     * Push messages are built by PushUtils.createNewNotification (which shows nothing for a
     * message without custom data); a tap is routed by PushUtils.parseMsg.
     */
    private void initPush() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                return PushUtils.createNewNotification(context, msg);
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // A custom message is shown like a notification message, so its tap comes back
                // to the click handler below.
                dealWithNotificationMessage(context, msg);
            }
        });
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                PushUtils.parseMsg(context, msg);
            }

            @Override
            public void launchApp(Context context, UMessage msg) {
                PushUtils.parseMsg(context, msg);
            }
        });
    }
}
