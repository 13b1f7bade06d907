/*
 * Supplies the status view for a Gloading holder. convertView is reused when it is already a
 * GlobalLoadingStatusView; otherwise a new one is built, bound to the holder's retry task. The
 * view is then updated to the requested status.
 */
package com.mivanor.hours.widget.loading;

import android.view.View;

public class GlobalAdapter implements Gloading.Adapter {

    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        GlobalLoadingStatusView statusView = null;
        if (convertView != null && convertView instanceof GlobalLoadingStatusView) {
            statusView = (GlobalLoadingStatusView) convertView;
        }
        if (null == statusView) {
            statusView = new GlobalLoadingStatusView(holder.getContext(), holder.getRetryTask());
        }
        statusView.setStatus(status);
        // The message line is hidden only when the holder's data equals the marker
        // hide_loading_status_msg; any other data, including null, keeps it visible.
        statusView.setMsgViewVisibility(!"hide_loading_status_msg".equals(holder.getData()));
        return statusView;
    }

}
