package com.mivanor.hours.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.mivanor.hours.R;
import com.mivanor.hours.widget.loading.Gloading;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen: onCreate sets the layout, then runs initView, initDataView and initData in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Gloading.Holder mHolder;
    protected FrameLayout mLoadingLayout;
    protected String TAG = getClass().getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the init hooks, which look up views in this layout.
        setContentView(getLayoutResId());
        PushAgent.getInstance(this.getApplicationContext()).onAppStart();
        // Paired with unregister in onDestroy, so isUseEventBus must return the same value both
        // times.
        if (isUseEventBus())
            EventBus.getDefault().register(this);
        initView();
        initDataView();
        initData();
    }

    /**
     * mHolder is set only when the layout has fl_data; otherwise it stays null and callers must
     * check it.
     */
    protected void initDataView() {
        mLoadingLayout = (FrameLayout) findViewById(R.id.fl_data);
        if (mLoadingLayout != null)
            mHolder = Gloading.getDefault().wrap(mLoadingLayout);
    }


    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected abstract void initView();

    protected boolean isUseEventBus() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isUseEventBus())
            EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
