package com.mivanor.util;

import java.util.regex.Pattern;

/**
 * Telephone numbers.
 */
public class MobileUtil {

    /** Mainland mobile numbers: 11 digits starting 13 to 19. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Whether the number is a mobile number, e.g. "13800000000"; landlines and null are not.
     */
    public static boolean isMobileNO(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }
}
