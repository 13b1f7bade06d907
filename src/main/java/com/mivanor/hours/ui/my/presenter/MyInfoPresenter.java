/*
 * Sends the user's do-not-disturb setting to the server and reports the result to an attached
 * view. updateMuteConfig builds the request body and runs the mute call on an I/O thread. The
 * result is handled on the Android main thread, where the view gets the new state or the error and
 * its loading indicator is closed.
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
 * 修改消息免打扰Presenter
 */
public class MyInfoPresenter extends BasePresenter<MyInfoPresenter.MyInfoVeiw> {

    public void updateMuteConfig(final boolean isMute, boolean isShowLoading) {
        if (isShowLoading) {
            view.showLoading();
        }

        // The flag goes out as 1 or 0, so true gives isMute=1. The begin and end time strings are
        // fixed and sent unchanged either way.
        RequestBody requestBody = RequestBodyBuilder.getBuilder()
                .add("isMute", isMute ? 1 : 0)
                .add("muteBeginTime", "2019-06-01 23:00:00")
                .add("muteEndTime", "2019-06-02 05:00:00")
                .build();

        ServiceManager.getApiService().mute(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean model) {
                        // The view may be null by the time the response arrives, so it is checked
                        // first. closeLoading runs on both outcomes, even when isShowLoading was
                        // false.
                        if (view != null) {
                            view.onUpdateMuteConfig(isMute);
                            view.closeLoading();
                        }
                    }

                    @Override
                    public void onFail(Throwable error) {
                        if (view != null) {
                            view.onFailed(error);
                            view.closeLoading();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public interface MyInfoVeiw extends PresenterView {
        void onUpdateMuteConfig(boolean isMute);
    }
}
