/*
 * Holds a weather reply: a status code, a message and a list of daily entries, each with the day's
 * name, weather text and two temperatures kept as strings.
 */
package com.huangyou.baselib.bean;

import java.util.List;

/**
 * Weather service reply: errcode (0 = ok), errmsg and the forecast by day, today first.
 */
public class WeatherBean {
    /**
     * Unset means 0, which the class comment treats as success, so a reply lacking the field reads
     * as ok.
     */
    private int errcode;
    private String errmsg;
    /**
     * Null until set; the first element is today, so check the size before reading it.
     */
    private List<DataBean> data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One day: its name, the weather and the high (tem1) and low (tem2) temperatures.
     */
    public static class DataBean {
        private String day;
        private String wea;
        /**
         * Temperatures stay text, so comparing tem1 with tem2 needs parsing first.
         */
        private String tem1;
        private String tem2;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getWea() {
            return wea;
        }

        public void setWea(String wea) {
            this.wea = wea;
        }

        public String getTem1() {
            return tem1;
        }

        public void setTem1(String tem1) {
            this.tem1 = tem1;
        }

        public String getTem2() {
            return tem2;
        }

        public void setTem2(String tem2) {
            this.tem2 = tem2;
        }
    }
}
