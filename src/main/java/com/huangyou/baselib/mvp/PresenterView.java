package com.huangyou.baselib.mvp;

/**
 * What every presenter may call on its view: messages, loading states and failures.
 */
public interface PresenterView {
    void showToast(int resId);

    void showToast(String message);

    void showLoading();

    void showFailed(String message);

    void showSuccess();

    void closeLoading();

    void showEmpty(String message);

    /** A request failed; ApiException carries the server's code and message. */
    void onFailed(Throwable e);

    void onCompleted();

    void onSuccess();

    /** Tap on the failed or empty state. */
    void retry();
}
