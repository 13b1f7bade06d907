// Stand-in for Umeng push (the umsdk push AAR): the served AAR fails the JVM bytecode verifier,
// so it cannot load under Robolectric. Written from the app's calls only.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message, with the fields of the push payload under their payload names.
 */
public class UMessage {
    /** display_type of a message shown as a notification. */
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    /** display_type of a message handed to the app only (no notification). */
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    /** after_open: a tap opens the app. */
    public static final String NOTIFICATION_GO_APP = "go_app";
    /** after_open: a tap goes to the click handler's dealWithCustomAction. */
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    public String custom;
    public String after_open = NOTIFICATION_GO_APP;
    public Map<String, String> extra = new HashMap<>();
}
