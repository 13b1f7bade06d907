package com.mivanor.entity;

/**
 * One entry of a config list (e.g. "paymentType"): value and display name.
 */
public class ConfigBean {
    private int value;
    private String name;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
