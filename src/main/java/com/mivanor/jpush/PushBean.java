package com.mivanor.jpush;

/**
 * A local notification's content as PushUtils puts it, as JSON, under "local_notification_extra":
 * title, text (alert) and the extras whose type picks the channel and the screen a tap opens.
 */
public class PushBean<T extends PushExtraBean> {
    private String title;
    private String alert;
    /**
     * Declared as PushExtraBean, not T: PushUtils and MyReceiver parse with the raw PushBean.class,
     * for which Gson would build a map for a field of type T.
     */
    private PushExtraBean extras;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    @SuppressWarnings("unchecked")
    public T getExtras() {
        return (T) extras;
    }

    public void setExtras(T extras) {
        this.extras = extras;
    }
}
