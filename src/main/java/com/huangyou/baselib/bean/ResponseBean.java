/*
 * Wraps each backend reply in one generic envelope whose success is judged only by the status
 * code, never by msg or data.
 */
package com.huangyou.baselib.bean;

/**
 * Envelope of every backend reply: {"code":int,"msg":string,"data":...}; code 200 is success.
 */
public class ResponseBean<T> {
    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Any code other than 200, including the unset 0, counts as failure.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
