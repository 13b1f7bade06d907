/*
 * Holds a worker's name and phone number as plain strings; being Serializable lets it travel
 * inside a serialized OrderBean's worker list.
 */
package com.huangyou.baselib.bean;

import java.io.Serializable;

/**
 * A worker on an order.
 */
public class WorkerBean implements Serializable {
    private String name;
    private String telephone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
