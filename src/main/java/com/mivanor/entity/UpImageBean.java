package com.mivanor.entity;

/**
 * An uploaded image: its object key and URL.
 */
public class UpImageBean {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
