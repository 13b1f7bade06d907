/*
 * A RelativeLayout base for loading views that can display a text message. mTvLoadMsg is not
 * assigned here, so a subclass has to set it. Until it does, both setMessage overloads do nothing,
 * one taking literal text and the other a string resource id.
 */
package com.mivanor.hours.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseLoadingView extends RelativeLayout {
    protected TextView mTvLoadMsg;
    public BaseLoadingView(Context context) {
        super(context);
    }

    public BaseLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void setMessage(String msg) {
        if (mTvLoadMsg!=null){
            mTvLoadMsg.setText(msg);
        }
    }

    protected void setMessage(int resId){
        if (mTvLoadMsg!=null){
            mTvLoadMsg.setText(resId);
        }
    }
}
