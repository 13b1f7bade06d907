package com.mivanor.hours.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Activity base with a presenter; its error and loading handling matches BaseFragment.
 */
public abstract class MvpActivity <P extends BasePresenter> extends BaseActivity  implements PresenterView{

    public P mPresenter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created and attached before super.onCreate so that it is ready when
        // initView and initData run there.
        mPresenter=initPresenter();
        if(mPresenter!=null)
            mPresenter.addView(this);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initDataView() {
        // super sets mHolder only when fl_data exists, so retry is wired only then.
        super.initDataView();
        if (mHolder != null){
            mHolder.withRetry(this);
        }

    }
    @Override
    protected void onDestroy() {
        // Runs after super.onDestroy, which has already unregistered from EventBus.
        super.onDestroy();
        if(mPresenter!=null)
            mPresenter.detattch();
    }

    @Override
    public void showToast(int resId) {
        // Toasts use the application context, so they do not reference this activity.
        ToastUtil.show(this.getApplicationContext(), resId);
    }
    @Override
    public void showToast(String message) {
        ToastUtil.show(this.getApplicationContext(), message);
    }


    @Override
    public void onFailed(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // An expired token sends the user to login; other API errors show the server message.
            if (apiException.isTokenExpried()) {
                LoginActivity.jumpLogin(this);
            } else {
                ToastUtil.show(this.getApplicationContext(), apiException.getMessage());
            }
        } else if (e instanceof UnknownHostException || e instanceof java.net.SocketTimeoutException) {
            ToastUtil.show(this.getApplicationContext(), "当前网络不可用，请稍后重试");
            e.printStackTrace();
        } else if (e instanceof ConnectException) {
            ToastUtil.show(this.getApplicationContext(), "当前网络不可用，请稍后重试");
            e.printStackTrace();
        } else {
            e.printStackTrace();
            ToastUtil.show(this.getApplicationContext(), "请求失败");
        }

    }


    @Override
    public void showLoading() {
        if (mHolder != null)
            mHolder.showLoading();
    }


    @Override
    public void showFailed(String message) {
        if (mHolder != null)
            mHolder.showLoadFailed();
    }

    @Override
    public void showSuccess() {
        if (mHolder != null)
            mHolder.showLoadSuccess();
    }

    @Override
    public void closeLoading() {
        if (mHolder != null)
            mHolder.showLoadSuccess();
    }

    @Override
    public void showEmpty(String message) {
        if (mHolder != null)
            mHolder.showEmpty(message);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onSuccess() {

    }


    /**
     * Called before super.onCreate, so it must not touch views; returning null means no presenter.
     */
    protected abstract P initPresenter();

    @Override
    public void retry() {

    }


}
