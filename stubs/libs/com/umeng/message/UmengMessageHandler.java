// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Receives the messages that reach the device. The app overrides getNotification (what to show)
 * and dealWithCustomMessage (messages without a notification).
 */
public class UmengMessageHandler {

    /** Routes a message by its display_type. */
    public void handleMessage(Context context, UMessage msg) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
            dealWithCustomMessage(context, msg);
        } else {
            dealWithNotificationMessage(context, msg);
        }
    }

    /** Shows what getNotification builds; null shows nothing. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            PushAgent.getInstance(context).showNotification(msg, notification);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
