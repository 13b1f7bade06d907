/*
 * Requests a cash withdrawal for a given amount and reports the outcome to a WithdrawView. cashOut
 * posts the amount, runs the call on an I/O thread and delivers the callbacks on the Android main
 * thread.
 */
package com.mivanor.hours.ui.my.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.net.ServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

/**
 * 提现
 */
public class WithdrawPresenter extends BasePresenter<WithdrawPresenter.WithdrawView> {

    /**
     * money is posted as a string exactly as the caller gives it. No parsing or range check
     * happens here.
     */
    public void cashOut(String money) {
        RequestBody requestBody = RequestBodyBuilder.getBuilder()
                .add("amount", money)
                .build();

        ServiceManager.getApiService().cashOut(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean model) {
                        // Both callbacks skip the view when it is null, since it may be null by
                        // the time the response arrives.
                        if (view != null) {
                            // The server's message from the response is shown before the view is
                            // told the withdrawal succeeded.
                            view.showToast(model.getMsg());
                            view.onCashOutSuccess();
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        if (view != null) {
                            view.onFailed(error);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface WithdrawView extends PresenterView{
        void onCashOutSuccess();
    }
}
