/*
 * Pairs an event type string with an optional payload; with no setters, neither changes after
 * construction.
 */
package com.huangyou.baselib.base;

/**
 * EventBus message: a type string and optional data.
 */
public class BaseEventMsg<T> {
    private String type;
    private T data;

    /**
     * Data stays null for messages built this way.
     */
    public BaseEventMsg(String type) {
        this.type = type;
    }

    public BaseEventMsg(String type, T data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public T getData() {
        return data;
    }
}
