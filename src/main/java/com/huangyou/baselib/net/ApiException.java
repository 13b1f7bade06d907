package com.huangyou.baselib.net;

/**
 * A reply whose code is not 200: the server's code and msg.
 */
public class ApiException extends RuntimeException {
    /** token missing or unknown */
    public static final int CODE_TOKEN_EXPIRED = 501;
    /** order already grabbed by someone else */
    public static final int CODE_GRAB_BY_OTHER = 502;

    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isTokenExpried() {
        return code == CODE_TOKEN_EXPIRED;
    }

    public boolean isGrabByOther() {
        return code == CODE_GRAB_BY_OTHER;
    }
}
