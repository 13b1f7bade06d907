/*
 * A centered overlay with a transparent background that inflates the same loading_dialog layout as
 * LoadingDialog and consumes every touch. It never assigns the inherited mTvLoadMsg, so the
 * inherited setMessage calls leave it unchanged.
 */
package com.mivanor.hours.widget.loading;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.mivanor.hours.R;

public class SpecialLoadingStatusView extends BaseLoadingView {

    public SpecialLoadingStatusView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater.from(context).inflate(R.layout.loading_dialog, this, true);
    }

    public void start() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // consume touches so views underneath the loading overlay get none
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


}
