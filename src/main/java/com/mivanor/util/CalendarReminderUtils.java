/*
 * Adds future orders to the device calendar as events that carry an alert. addCalendarEvent checks
 * the context and both calendar permissions, then gets a calendar id from getCalendarId, which
 * takes the first calendar the provider lists or creates a local one. For each order it builds a
 * title and description, skips the order when hasEvent finds the same description and start, and
 * inserts the event and then a reminder row tied to the new event's id. Nothing is kept between
 * calls; every call asks the provider again.
 */
package com.mivanor.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.huangyou.baselib.bean.OrderBean;

import java.util.List;
import java.util.TimeZone;

import utils.TimeDataUtils;

/**
 * Puts orders in the system calendar, with an alert an hour before each starts.
 */
public class CalendarReminderUtils {
    /**
     * Used as the name, account name, display name and owner of a calendar created by
     * getCalendarId.
     */
    private static final String ACCOUNT_NAME = "hours";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Minutes before DTSTART that the alert fires.
     */
    private static final int REMIND_MINUTES = 60;

    /**
     * Adds an event for each order that has not started and is not in the calendar yet (same
     * description and start). Nothing is written without the calendar permissions.
     */
    public static void addCalendarEvent(Context context, List<OrderBean> orders) {
        // Both permissions are needed because the calendar is both queried (getCalendarId,
        // hasEvent) and written.
        if (context == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        long calendarId = getCalendarId(context);
        // Only a failed calendar creation gives -1, and then no event can be inserted.
        if (calendarId < 0) {
            return;
        }
        // The list itself must not be null; the loop would throw NullPointerException here.
        for (OrderBean order : orders) {
            long start = TimeDataUtils.stringToLong(order.getBeginTime(), TIME_PATTERN);
            // Orders that have already begun, or begin at this millisecond, are skipped before any
            // provider query.
            if (start <= System.currentTimeMillis()) {
                continue;
            }
            long end = TimeDataUtils.stringToLong(order.getEndTime(), TIME_PATTERN);
            // An end not after the start becomes one hour (3,600,000 ms) after it, e.g. start
            // 09:00 with end 08:30 gives 10:00.
            if (end <= start) {
                end = start + 60 * 60 * 1000;
            }
            String title = "服务提醒：" + (TextUtils.isEmpty(order.getOrderTypeDesc()) ? "其他" : order.getOrderTypeDesc());
            // Description plus start form the duplicate key used by hasEvent, so changing this
            // format stops earlier events from matching and they get added again.
            String description = "订单号：" + order.getOrderNum() + "\n地点：" + order.getAddress();
            if (hasEvent(context, calendarId, description, start)) {
                continue;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, description);
            event.put(CalendarContract.Events.EVENT_LOCATION, order.getAddress());
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The calendar provider requires a time zone when inserting an event that has DTSTART
            // and DTEND.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // Without a URI there is no event id for a reminder, so the order is left out.
            if (eventUri == null) {
                continue;
            }
            ContentValues reminder = new ContentValues();
            // The last path segment of the inserted event's URI is its row id, which links the
            // reminder to the event.
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, REMIND_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        }
    }

    /**
     * The first calendar on the device; a local one is created when there is none. -1 when the
     * calendar provider answers nothing.
     */
    private static long getCalendarId(Context context) {
        // No selection is given, so whatever calendar comes first is taken, whatever its account.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even when its id is returned.
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may create a calendar.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = context.getContentResolver().insert(uri, values);
        // The new calendar's id is the last path segment of the returned URI; a null URI means
        // creation failed.
        return created == null ? -1 : Long.parseLong(created.getLastPathSegment());
    }

    /**
     * Counts events in that calendar whose description and start match exactly; a null cursor
     * counts as no match, so the event is inserted.
     */
    private static boolean hasEvent(Context context, long calendarId, String description, long start) {
        // Arguments are bound as strings, so start is compared in its decimal millisecond form.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.CALENDAR_ID + " = ? AND " + CalendarContract.Events.DESCRIPTION + " = ? AND "
                        + CalendarContract.Events.DTSTART + " = ?",
                new String[]{String.valueOf(calendarId), description, String.valueOf(start)}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
