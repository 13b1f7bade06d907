package com.mivanor.hours.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.widget.LoadingDialog;
import com.mivanor.hours.widget.loading.Gloading;
import com.mivanor.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base that wires a presenter, EventBus and the loading-state holder to its view.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements PresenterView {
    protected P mPresenter;
    protected Gloading.Holder mHolder;
    protected FrameLayout mLoadingLayout;
    private LoadingDialog mLoadingDialog;
    protected View mView;
    protected String TAG = getClass().getName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept after onDestroyView and reused when the view is recreated; the
        // init hooks still run on it each time. With a null parent, the root's XML layout params
        // are not applied.
        if (mView == null)
            mView = inflater.inflate(getLayoutResId(), null);
        // A new presenter is made for each view creation; the previous one is detached in
        // onDestroyView.
        mPresenter = initPresenter();
        if (mPresenter != null)
            mPresenter.addView(this);
        // Registered per view creation and unregistered in onDestroyView, keeping the two calls
        // paired.
        if (isUseEventBus())
            EventBus.getDefault().register(this);
        initView(mView);
        initDataView(mView);
        initData();
        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    protected void initDataView(View view) {
        mLoadingLayout = (FrameLayout) view.findViewById(R.id.fl_data);
        // Retry from the loading holder goes to retry(), which does nothing unless a subclass
        // overrides it.
        if (mLoadingLayout != null)
            mHolder = Gloading.getDefault().wrap(mLoadingLayout).withRetry(this);
    }

    protected abstract int getLayoutResId();

    protected abstract void initData();

    protected abstract void initView(View view);

    protected abstract P initPresenter();

    protected boolean isUseEventBus() {
        return false;
    }


    @Override
    public void onFailed(Throwable e) {
        // An expired token sends the user to login; other API errors show the server message.
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            if (apiException.isTokenExpried()) {
                LoginActivity.jumpLogin(getActivity());
            } else {
                ToastUtil.show(getContext(), apiException.getMessage());
            }
        } else if (e instanceof UnknownHostException || e instanceof java.net.SocketTimeoutException) {
            ToastUtil.show(getContext(), "当前网络不可用，请稍后重试");
            e.printStackTrace();
        } else if (e instanceof ConnectException) {
            ToastUtil.show(getContext(), "当前网络不可用，请稍后重试");
            e.printStackTrace();
        } else {
            e.printStackTrace();
            ToastUtil.show(getContext(), "请求失败");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null)
            mPresenter.detattch();
        if (isUseEventBus())
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void showToast(int resId) {
        // getContext is null once the fragment is detached, so the toast is skipped.
        if (getContext() != null)
            ToastUtil.show(getContext(), resId);
    }

    @Override
    public void showToast(String message) {
        if (getContext() != null)
            ToastUtil.show(getContext(), message);
    }


    @Override
    public void showLoading() {
        if (mHolder != null)
            mHolder.showLoading();
    }


    @Override
    public void showFailed(String message) {
        // The message is not shown; the holder only switches to its failed state.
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
        // Same as showSuccess: the holder switches back to content.
        if (mHolder != null)
            mHolder.showLoadSuccess();
    }

    @Override
    public void showEmpty(String message) {
        if (mHolder != null)
            mHolder.showEmpty(message);
    }

    /**
     * A null or empty list shows the empty state, otherwise content; nothing happens without a
     * holder.
     */
    public void showEmpty(List list, String message) {
        if (mHolder != null)
            if (list == null || list.isEmpty()) {
                mHolder.showEmpty(message);
            } else {
                mHolder.showLoadSuccess();
            }
    }
    @Override
    public void onCompleted() {

    }

    @Override
    public void onSuccess() {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void retry() {

    }
}
