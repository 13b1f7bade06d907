package com.mivanor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting and comparing timestamps.
 */
public class TimeStampUtil {

    /**
     * Formats milliseconds with the pattern, e.g. ("HH:mm", now) gives "14:05".
     */
    public static String formatDatas(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Whole hours from a "yyyy-MM-dd HH:mm:ss" time until now: 09:10 seen at 11:05 gives 1. A time
     * that does not parse gives 0.
     */
    public static long compareDayTime(String time) {
        try {
            long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            return (System.currentTimeMillis() - then) / (60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
