// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only. There is no push server:
// a message reaches the app through deliver(UMessage), and a tap through click(UMessage) or the
// content intent of the notification shown.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device's push client: keeps alias, tags and quiet hours, and hands messages to the handlers
 * the app registered.
 */
public class PushAgent {
    /** Channel of the notifications shown in quiet hours (from O on). */
    public static final String QUIET_CHANNEL = "umeng_no_disturb";
    private static PushAgent instance;

    private final Context context;
    private final Map<String, String> aliases = new HashMap<>();
    private final TagManager tagManager = new TagManager();
    /** Quiet hours: start hour, start minute, end hour, end minute; start == end means none. */
    private final int[] noDisturb = new int[4];
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    /** Shown messages by notification id, for their taps. */
    private final Map<Integer, UMessage> shown = new HashMap<>();
    private int nextId = 1000;
    private BroadcastReceiver clickReceiver;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application; a new application (a new test) gets a fresh one. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /** Start statistics are not sent anywhere offline. */
    public void onAppStart() {
    }

    /** Registers the device: answers its token, made once per installation. */
    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public String getRegistrationId() {
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        return token;
    }

    /** Binds the alias under its type, replacing the previous alias of that type. */
    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean ok = alias != null && !alias.isEmpty() && type != null && !type.isEmpty();
        if (ok) {
            aliases.put(type, alias);
        }
        if (callBack != null) {
            callBack.onMessage(ok, ok ? "alias set" : "alias or type empty");
        }
    }

    /** The alias bound under type, or null. */
    public String getAlias(String type) {
        return aliases.get(type);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Notifications within these hours come without sound, vibration or light. */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturb[0] = startHour;
        noDisturb[1] = startMinute;
        noDisturb[2] = endHour;
        noDisturb[3] = endMinute;
    }

    /** Start hour, start minute, end hour, end minute. */
    public int[] getNoDisturbMode() {
        return noDisturb.clone();
    }

    /** Whether the given time falls in the quiet hours (which may pass midnight). */
    public boolean isNoDisturbTime(Calendar time) {
        int start = noDisturb[0] * 60 + noDisturb[1];
        int end = noDisturb[2] * 60 + noDisturb[3];
        int now = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
        if (start == end) {
            return false;
        }
        return start < end ? now >= start && now < end : now >= start || now < end;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler != null ? handler : new UmengMessageHandler();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler != null ? handler : new UmengNotificationClickHandler();
    }

    /** A message arriving on the device: goes to the message handler. */
    public void deliver(UMessage msg) {
        messageHandler.handleMessage(context, msg);
    }

    /** A tap on the notification of msg: goes to the click handler. */
    public void click(UMessage msg) {
        clickHandler.handleMessage(context, msg);
    }

    /**
     * Posts the notification built for msg; returns its id. Without a content intent of its own,
     * its tap comes back to click(msg). In quiet hours sound, vibration and light are dropped.
     */
    int showNotification(UMessage msg, Notification notification) {
        int id = nextId++;
        shown.put(id, msg);
        if (notification.contentIntent == null) {
            registerClickReceiver();
            Intent intent = new Intent(clickAction()).setPackage(context.getPackageName()).putExtra("id", id);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            notification.contentIntent = PendingIntent.getBroadcast(context, id, intent, flags);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (isNoDisturbTime(Calendar.getInstance())) {
            notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notification.sound = null;
            notification.vibrate = null;
            notification.flags &= ~Notification.FLAG_SHOW_LIGHTS;
            if (Build.VERSION.SDK_INT >= 26) {
                // From O on sound, vibration and light come from the channel: a silent one instead.
                NotificationChannel quiet = new NotificationChannel(QUIET_CHANNEL, "免打扰", NotificationManager.IMPORTANCE_LOW);
                quiet.setSound(null, null);
                quiet.enableVibration(false);
                quiet.enableLights(false);
                manager.createNotificationChannel(quiet);
                notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(QUIET_CHANNEL).build();
            }
        }
        manager.notify(id, notification);
        return id;
    }

    private String clickAction() {
        return context.getPackageName() + ".umeng.NOTIFICATION_CLICK";
    }

    private void registerClickReceiver() {
        if (clickReceiver != null) {
            return;
        }
        clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                UMessage msg = shown.remove(intent.getIntExtra("id", -1));
                if (msg != null) {
                    click(msg);
                }
            }
        };
        IntentFilter filter = new IntentFilter(clickAction());
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(clickReceiver, filter);
        }
    }
}
