package com.mivanor.entity;

/**
 * A row of PointAdapter: icon drawable id and text.
 */
public class PointBean {
    public int icon;
    public String text;
}
