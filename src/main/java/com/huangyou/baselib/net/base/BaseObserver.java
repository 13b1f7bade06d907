package com.huangyou.baselib.net.base;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a request: a ResponseBean whose code is not 200 goes to onFail(ApiException), any
 * other value to onSuccess, an error to onFail.
 * Given a view, it shows the view's loading state when the request starts; the caller clears it.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private PresenterView view;

    public BaseObserver() {
    }

    public BaseObserver(PresenterView view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void onNext(T t) {
        if (t instanceof ResponseBean && !((ResponseBean) t).isSuccess()) {
            ResponseBean bean = (ResponseBean) t;
            onFail(new ApiException(bean.getCode(), bean.getMsg()));
        } else {
            onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFail(Throwable e);
}
