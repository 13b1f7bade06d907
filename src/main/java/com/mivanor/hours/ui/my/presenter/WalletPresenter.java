/*
 * Fetches the worker's wallet from the server and passes it to a WalletView. The call runs on an
 * I/O thread and the callbacks on the Android main thread. The view receives the wallet on success
 * and onCompleted when the stream completes.
 */
package com.mivanor.hours.ui.my.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.WorkerWallet;
import com.mivanor.net.ServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 钱包
 */
public class WalletPresenter extends BasePresenter<WalletPresenter.WalletView>{
    public void getWalletInfo() {
        ServiceManager.getApiService().getWalletInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<WorkerWallet>>() {
                    @Override
                    public void onSuccess(ResponseBean<WorkerWallet> model) {
                        // A response with no data object is ignored, so onGetWalletInfo is only
                        // ever called with a non-null wallet.
                        WorkerWallet wallet = model.getData();
                        if (wallet != null){
                            view.onGetWalletInfo(wallet);
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {

                    }

                    @Override
                    public void onComplete() {
                        // Completion is reported from the observer's onComplete, separately from
                        // the data callback.
                        view.onCompleted();
                    }
                });
    }

    public interface WalletView extends PresenterView {
        void onGetWalletInfo(WorkerWallet wallet);
    }
}
