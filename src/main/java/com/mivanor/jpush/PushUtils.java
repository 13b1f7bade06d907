/*
 * Builds, posts and routes notifications from two sources. Local reminders are Bundles holding
 * PushBean JSON under "local_notification_extra", made by createSignPushBundle or
 * createCallPushBundle and posted by createLocalNotification through createNotification; a tap
 * sends ACTION_CUSTOM_NOTIFICATION_OPENED back to MyReceiver with the same bundle. Umeng messages
 * carry PushExtraBean JSON directly in UMessage.custom: createNewNotification builds the
 * notification and parseMsg routes a tap. In both paths the type code picks the channel, and for
 * type 2 the "grab_push_type" preference, defaulting to CHANNEL_GRAB, picks both the channel and
 * the alert flags.
 */
package com.mivanor.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lzf.easyfloat.EasyFloat;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Task;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.UserManage;

import java.util.HashSet;
import java.util.Set;

import utils.LogUtils;
import utils.TimeDataUtils;

public class PushUtils {
    /**
     * Must stay identical between createIntent and MyReceiver's action check, or taps on local
     * notifications are ignored.
     */
    public static final String ACTION_CUSTOM_NOTIFICATION_OPENED = "com.mivanor.action.CUSTOM_NOTIFICATION_OPENED";

    /**
     * Channel ids given to NotificationCompat.Builder; on Android 8 and later a notification
     * appears only if a channel with that id has been created. The three grab ids are compared
     * against the "grab_push_type" preference.
     */
    public static final String CHANNEL_DEFAULT = "channel_default";
    public static final String CHANNEL_ORDER = "channel_order_new";
    public static final String CHANNEL_GRAB = "channel_grab";
    public static final String CHANNEL_GRAB_ALWAYS = "channel_grab_always";
    public static final String CHANNEL_GRAB_NONE = "channel_grab_none";

    /**
     * Uses the caller's channel id as is; the tap action is createIntent over the same bundle, so
     * MyReceiver later sees exactly what was posted, and auto-cancel removes it from the shade on
     * tap.
     */
    public static Notification createNotification(Context context, PushBean<PushExtraBean> pushBean, Bundle bundle, String channelId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(pushBean.getTitle());
        builder.setContentText(pushBean.getAlert());
        builder.setSmallIcon(R.drawable.tc_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        builder.setContentIntent(createIntent(context, bundle));
        return builder.build();
    }

    public static void createLocalNotification(Context context, Bundle bundle) {// 自定义通知
        String data = bundle.getString("local_notification_extra", "");
        PushBean<PushExtraBean> pushBean = new Gson().fromJson(data, PushBean.class);
        if (pushBean == null || pushBean.getExtras() == null) {
            return;
        }
        // The id is also the replace key: for most types it is the type code, so a new reminder of
        // type 101 or 102 replaces the previous one of that type instead of stacking.
        int id = pushBean.getExtras().type;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (pushBean.getExtras().type == 1) {
            // New orders instead take the current millis minus TimeDataUtils.getTodayTimeValue(),
            // cast to int, so successive orders get their own ids and stack.
            id = (int) (System.currentTimeMillis() - TimeDataUtils.getTodayTimeValue());
            notification = createNotification(context, pushBean, bundle, CHANNEL_ORDER);
        } else if (pushBean.getExtras().type == 2) {
            SharedPreferencesHelper helper = new SharedPreferencesHelper();
            // The preference value is used directly as the channel id, and the cast assumes a
            // String was stored.
            String grabPush = (String) helper.getSharedPreference("grab_push_type", CHANNEL_GRAB);
            notification = createNotification(context, pushBean, bundle, grabPush);
            // Assigning flags replaces every flag that build() set, so FLAG_AUTO_CANCEL is added
            // back in each branch; FLAG_INSISTENT repeats the sound until the notification is
            // cancelled or opened.
            if (grabPush.equals(CHANNEL_GRAB_ALWAYS)) {
                notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
            } else if (grabPush.equals(CHANNEL_GRAB_NONE)) {
                notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            } else if (grabPush.equals(CHANNEL_GRAB)) {
                notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            }
        } else {
            notification = createNotification(context, pushBean, bundle, CHANNEL_DEFAULT);
        }
        if (notification != null) {
            manager.notify(id, notification);
        }

    }

    /**
     * The returned broadcast carries the full bundle, so the receiver re-parses the JSON and reads
     * any "task" extra from it.
     */
    public static PendingIntent createIntent(Context context, Bundle bundle) {

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(PushUtils.ACTION_CUSTOM_NOTIFICATION_OPENED);
        // Extras don't tell PendingIntents apart, so each call takes its own request code (the
        // time); otherwise FLAG_CANCEL_CURRENT would cancel the tap of every earlier notification.
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Cancels every notification this app has posted; clearCusNotificationById removes a single
     * one.
     */
    public static void clearAllCusNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * The id must match the one passed to notify in createLocalNotification, for example 101 for
     * the type-101 reminder; new orders use time-based ids that are not kept here.
     */
    public static void clearCusNotificationById(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Builds a local-notification bundle of type 101; once posted by createLocalNotification, its
     * tap opens MainActivity on page 0 with itemIndex -1.
     */
    public static Bundle createSignPushBundle() {// 自定义通知
        PushBean<PushExtraBean> pushBean = new PushBean<>();
        pushBean.setTitle("签到提醒");
        pushBean.setAlert("请及时签到");
        pushBean.setExtras(new PushExtraBean(101));
        String data = new Gson().toJson(pushBean, PushBean.class);
        Bundle bundle = new Bundle();
        bundle.putString("local_notification_extra", data);
        return bundle;
    }

    /**
     * A type of 1 picks the first alert text and any other value picks the second, while the
     * extras type is 102 either way. The task is stored as a Serializable beside the JSON so
     * MyReceiver can pass it to OrderDetailActivity.
     */
    public static Bundle createCallPushBundle(Task task, int type) {// 自定义通知
        PushBean<PushExtraBean> pushBean = new PushBean<>();
        pushBean.setTitle("温馨提示");
        if (type == 1) {
            pushBean.setAlert("您有订单还未联系过客户");
        } else {
            pushBean.setAlert("您有订单马上要开始服务了，快联系一下客户吧");
        }
        pushBean.setExtras(new PushExtraBean(102));
        String data = new Gson().toJson(pushBean, PushBean.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        bundle.putString("local_notification_extra", data);
        return bundle;
    }




    /*************友盟推送*****************/

    public static void setTagAndAlias(Context context, LoginInfo loginInfo) {

    }

    public static void cleanTagAndAlias(Context context) {

    }

    /**
     * Registers the phone number as the Umeng alias under type "userName", then adds the city code
     * and ascription as tags. Empty values are skipped and the HashSet merges equal ones, so city
     * code "A" with ascription "A" adds one tag; with neither, addTags is not called.
     */
    public static void setUTagAndAlias(Context context, LoginInfo loginInfo) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setAlias(loginInfo.getTelephone(), "userName", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
            }
        });
        Set<String> tagSet = new HashSet<>();
        if (!TextUtils.isEmpty(loginInfo.getCityCode())) {
            tagSet.add(loginInfo.getCityCode());
        }
        if (!TextUtils.isEmpty(loginInfo.getAscription())) {
            tagSet.add(loginInfo.getAscription());
        }
        String[] tagArray = new String[tagSet.size()];
        tagSet.toArray(tagArray);
        if (tagSet.size() > 0) {
            pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean isSuccess, ITagManager.Result result) {

                }
            }, tagArray);
        }


    }

    public static void cleanUTagAndAlias(Context context) {

    }

    /**
     * Returns null when msg.custom is empty or parses to null, so callers must handle a missing
     * notification. A new order (type 1) or grab (type 2) also shows the float MainActivity built
     * for it, whose button routes as parseMsg does.
     */
    public static Notification createNewNotification(Context context, UMessage msg) {// 自定义通知
        LogUtils.d("push", "收到打开通知：" + msg.title + "===" + msg.text);
        String data = msg.custom;
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Unlike local bundles, the custom payload is the PushExtraBean JSON itself, not a
        // PushBean wrapper.
        PushExtraBean pushBean = new Gson().fromJson(data, PushExtraBean.class);
        if (pushBean == null) {
            return null;
        }
        String channelId = CHANNEL_DEFAULT;
        if (pushBean.type == 1) {
            channelId = CHANNEL_ORDER;
            // Types 1 and 2 also raise a floating window by tag before the notification is built;
            // other types get the default channel and no float.
            EasyFloat.showAppFloat(context, "xjj_order_float");
        } else if (pushBean.type == 2) {
            SharedPreferencesHelper helper = new SharedPreferencesHelper();
            channelId = (String) helper.getSharedPreference("grab_push_type", CHANNEL_GRAB);
            EasyFloat.showAppFloat(context, "xjj_grab_float");
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(msg.title);
        builder.setContentText(msg.text);
        // 在状态栏的小图标
        builder.setSmallIcon(R.drawable.tc_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Before Android 8, sound, vibration and lights are set per notification; from Android 8
        // the channel's own settings apply and these calls have no effect, so the grab mode acts
        // through the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (channelId.equals(CHANNEL_GRAB_ALWAYS)) {
                builder.setVibrate(new long[]{100, 200, 300, 200});
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warn));
            } else if (channelId.equals(CHANNEL_GRAB_NONE)) {
                builder.setVibrate(null);
                builder.setSound(null);
                // Zeroed lights together with null sound and vibration keep the silent grab mode
                // quiet on older versions.
                builder.setLights(0, 0, 0);
            } else if (channelId.equals(CHANNEL_GRAB)) {
                builder.setVibrate(new long[]{100, 200, 300, 200});
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.warn));
            }
        }
        Notification notification = builder.build();
        // These are the same flag rules as in createLocalNotification, and FLAG_AUTO_CANCEL is
        // kept explicitly; non-grab channels keep the flags build() set.
        if (channelId.equals(CHANNEL_GRAB_ALWAYS)) {
            notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        } else if (channelId.equals(CHANNEL_GRAB_NONE)) {
            notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        } else if (channelId.equals(CHANNEL_GRAB)) {
            notification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        }
        return notification;
    }

    /**
     * Routes a tapped Umeng notification, opening the login screen when there is no logged-in user
     * with a phone number. A null or empty custom parses to null in Gson and is ignored. Type 2
     * opens page 1, while type 1 and every other type open page 0 at
     * OrderNewFragment.ORDER_STATUS_UNORDER, unlike MyReceiver, which handles 101 and 102
     * separately.
     */
    public static void parseMsg(Context context, UMessage msg) {
        LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getTelephone())) {
            LoginActivity.jumpLogin(context);
        } else {
            LogUtils.d("push", "点击打开通知title：" + msg.title + "===" + msg.text);
            PushExtraBean pushBean = new Gson().fromJson(msg.custom, PushExtraBean.class);
            if (pushBean == null) {
                return;
            }
            if (pushBean.type == 1) {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                jumpIntent.putExtra("flag", "1");
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 0);
                jumpIntent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
                context.startActivity(jumpIntent);
            } else if (pushBean.type == 2) {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                jumpIntent.putExtra("flag", "1");
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 1);
                context.startActivity(jumpIntent);
            } else {
                Intent jumpIntent = new Intent(context, MainActivity.class);
                jumpIntent.putExtra("flag", "1");
                jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                jumpIntent.putExtra("pageIndex", 0);
                jumpIntent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
                context.startActivity(jumpIntent);
            }
        }

    }

    /**
     * The arguments are start hour, start minute, end hour and end minute, so muting silences
     * Umeng pushes from 16:00 to 05:00, and all zeros turns the quiet window off.
     */
    public static void setMuteMode(Context context, boolean isMute) {
        if (isMute) {
            PushAgent.getInstance(context).setNoDisturbMode(16, 0, 5, 0);
        } else {
            PushAgent.getInstance(context).setNoDisturbMode(0, 0, 0, 0);
        }
    }


}
