/*
 * Picks a status view for each Gloading status: a SpecialLoadingStatusView while loading, with
 * start called each time, and a GlobalLoadingStatusView for every other status. Either one is
 * reused when convertView already has the matching type. Otherwise a new one is built and returned
 * instead of convertView, so a change between loading and any other state swaps the view.
 */
package com.mivanor.hours.widget.loading;

import android.view.View;

public class SpecialAdapter implements Gloading.Adapter {

    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        View view =convertView;
        if (status==Gloading.STATUS_LOADING){
            SpecialLoadingStatusView statusView = null;
            if (convertView != null && convertView instanceof SpecialLoadingStatusView) {
                statusView = (SpecialLoadingStatusView) convertView;
            }else {
                statusView = new SpecialLoadingStatusView(holder.getContext());
                view=statusView;
            }
            statusView.start();
        }else {
            GlobalLoadingStatusView statusView = null;
            if (convertView != null && convertView instanceof GlobalLoadingStatusView) {
                statusView = (GlobalLoadingStatusView) convertView;
            }else {
                statusView = new GlobalLoadingStatusView(holder.getContext(), holder.getRetryTask());
                view=statusView;
            }
            // Unlike GlobalAdapter, this path leaves the message line's visibility unchanged, so
            // the holder's data has no effect here.
            statusView.setStatus(status);

        }
        return view;
    }

}
