package com.mivanor.datepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Conversions between timestamps and the "yyyy-MM-dd HH:mm" / "yyyy-MM-dd" texts the leave forms
 * show.
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * Timestamp to text; showTime adds " HH:mm".
     */
    public static String long2Str(long timestamp, boolean showTime) {
        return new SimpleDateFormat(showTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD)
                .format(timestamp);
    }

    /**
     * Text to timestamp; 0 when the text does not match the pattern.
     */
    public static long str2Long(String dateStr, boolean showTime) {
        try {
            return new SimpleDateFormat(showTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD)
                    .parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
