/*
 * A vertically stacked, horizontally centered panel, inflated from view_global_loading_status with
 * an image and a text line, that renders one Gloading status code. setStatus picks the image, the
 * text, the click handling and whether the whole panel shows. On failure or empty data, a tap
 * calls retry on the PresenterView passed in at construction. The adapters create or reuse this
 * view and call setStatus each time the status changes.
 */
package com.mivanor.hours.widget.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huangyou.baselib.mvp.PresenterView;
import com.mivanor.hours.R;

import utils.NetUtil;

/**
 * Lint is silenced because the only constructor needs a PresenterView, so the view lacks the
 * standard constructors used for XML inflation.
 */
@SuppressLint("ViewConstructor")
public class GlobalLoadingStatusView extends LinearLayout implements View.OnClickListener {
    private final ImageView mImageView;
    private final TextView mTextView;
    private final PresenterView mPresenterView;

    public GlobalLoadingStatusView(Context context, PresenterView view) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_global_loading_status, this, true);
        mImageView = (ImageView) findViewById(R.id.image);
        mTextView = (TextView) findViewById(R.id.text);
        mPresenterView = view;
        setBackgroundColor(Color.parseColor("#f0f0f0"));
    }

    public void setMsgViewVisibility(boolean visible){
        mTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Any status not handled below keeps the defaults: the panel is visible, shows the loading
     * image and str_none text, and has no tap handler. STATUS_LOAD_SUCCESS still applies these
     * defaults but hides the panel.
     */
    public void setStatus(int status) {
        boolean visible = true;
        OnClickListener clickListener = null;
        int imageRes = R.drawable.loading;
        int textRes = R.string.str_none;
        switch (status) {
            case Gloading.STATUS_LOADING:
                visible = true;
                textRes = R.string.loading;
                imageRes = R.drawable.loading;
                break;
            case Gloading.STATUS_LOAD_SUCCESS:
                visible = false;
                break;
            case Gloading.STATUS_LOAD_FAILED:
                visible = true;
                // The network check returns a Boolean, and only an explicit false selects the
                // no-network icon and text; true or null fall through to the generic failure.
                Boolean isConnected=NetUtil.isNetworkConnected(getContext());
                if (isConnected!=null&&!isConnected){
                    imageRes = R.drawable.icon_no_wifi;
                    textRes = R.string.load_failed_no_network;
                }else {
                    imageRes = R.drawable.icon_failed;
                    textRes = R.string.load_failed;
                }
                clickListener = this;
                break;
            case Gloading.STATUS_EMPTY_DATA:
                visible = true;
                textRes = R.string.empty;
                imageRes = R.drawable.icon_empty;
                clickListener = this;
                break;
        }
        mImageView.setImageResource(imageRes);
        // Passing null clears the handler, so taps in loading or success states trigger no retry.
        setOnClickListener(clickListener);
        mTextView.setText(textRes);
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // With no presenter view attached, a tap is ignored.
        if (mPresenterView != null) {
            mPresenterView.retry();
        }
    }

    /**
     * Replaces the text only until the next setStatus call resets it from a resource.
     */
    public void showMessage(String message) {
        if (mTextView != null) {
            mTextView.setText(message);
        }
    }
}
