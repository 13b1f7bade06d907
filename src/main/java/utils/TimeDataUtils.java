package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time conversions.
 */
public class TimeDataUtils {

    /**
     * Milliseconds of a time string in the given pattern, e.g. ("2020-05-01 09:30:00",
     * "yyyy-MM-dd HH:mm:ss"); 0 when the text is missing or does not match the pattern.
     */
    public static long stringToLong(String time, String pattern) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(pattern).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Milliseconds of today's 00:00:00.000.
     */
    public static long getTodayTimeValue() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
