package com.mivanor.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Constants and the password digest.
 */
public class Contant {
    /** Salt appended to the password before md5. */
    public static final String PASS_STRING = "mivanor_hours";

    /** Payment status names; paymentStatus 1 is PAYMENT_STATUS_NAMES[0]. */
    public static final String[] PAYMENT_STATUS_NAMES = {"未付款", "已付款"};

    /** Lower-case hex md5 of the UTF-8 bytes. */
    public static String md5(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
