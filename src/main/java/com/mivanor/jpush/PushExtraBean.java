/*
 * Carries the numeric push type that picks each notification's channel and destination.
 */
package com.mivanor.jpush;

public class PushExtraBean {

    public PushExtraBean() {

    }

    public PushExtraBean(int type) {
        this.type = type;
    }

    public int type; //1:订单，2：抢单，101:签到, 102：联系客户

}
