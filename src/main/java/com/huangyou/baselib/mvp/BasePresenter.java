package com.huangyou.baselib.mvp;

/**
 * Presenter holding its view between addView and detattch.
 */
public class BasePresenter<V extends PresenterView> {
    protected V view;

    public void addView(V view) {
        this.view = view;
    }

    public void detattch() {
        view = null;
    }
}
