/*
 * Submits a sign-in record built from the current map location, the address and a photo value, and
 * reports the result to a SignView. The request runs on an I/O thread and its callbacks run on the
 * Android main thread.
 */
package com.mivanor.hours.ui.my.presenter;

import com.amap.api.maps.model.LatLng;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.data.MapManager;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * 打卡
 */
public class SignPresenter extends BasePresenter<SignPresenter.SignView> {
    public void sign(String photo) {
        // Location and address are read from the MapManager singleton at the moment sign is
        // called, so the record carries whatever position and address it holds then.
        LatLng latLng = MapManager.getInstance().getCurLatLng();
        Map<String, Object> params = new HashMap<>();
        params.put("signLon", latLng.longitude);
        params.put("signLat", latLng.latitude);
        params.put("address", MapManager.getInstance().getCurrentAddress());
        params.put("phonto", photo);
        // The map becomes the request body through RequestBodyBuilder.createBody. Coordinates go
        // in as doubles under signLon and signLat.
        RequestBody body = RequestBodyBuilder.getBuilder().createBody(params);
        ServiceManager.getApiService().leaveSignIn(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean model) {
                        view.showSuccess();
                        view.signSuccess();
                    }

                    @Override
                    public void onFail(Throwable error) {
                        view.showSuccess();
                        // A failed sign-in is reported to the user with a toast, not through the
                        // view's onFailed.
                        ToastUtil.show("签到失败");
                    }
                });
    }

    public interface SignView extends PresenterView {
        void signSuccess();
    }
}
