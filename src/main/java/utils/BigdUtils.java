package utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Arithmetic on amounts kept as decimal strings.
 */
public class BigdUtils {

    /**
     * Compares two amounts by value: -1, 0 or 1 as a is less than, equal to or greater than b
     * ("2.50" equals "2.5"). A missing or empty amount counts as 0.
     */
    public static int compare(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b));
    }

    private static BigDecimal toDecimal(String amount) {
        return TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount.trim());
    }
}
