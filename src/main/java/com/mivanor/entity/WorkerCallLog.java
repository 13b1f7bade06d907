/*
 * Serializable record of one call, which lets it travel inside a serialized Task; the accessors
 * read and write the fields directly.
 */
package com.mivanor.entity;

import java.io.Serializable;

/**
 * One phone call from the call log.
 */
public class WorkerCallLog implements Serializable {
    private String telephone;
    private String time;
    /** minutes */
    private int duration;

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * A whole number of minutes, which reads 0 when never set.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
