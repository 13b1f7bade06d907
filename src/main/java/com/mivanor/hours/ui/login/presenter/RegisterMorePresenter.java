/*
 * Sends the full registration form in one request built from a LoginInfo, from name and phone
 * through body measurements, ID number, coordinates and address. The view shows loading before the
 * call and gets showSuccess on either outcome, then onRegisterSuccess or onFailed.
 */
package com.mivanor.hours.ui.login.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.LoginInfo;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.Contant;
import com.mivanor.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class RegisterMorePresenter extends BasePresenter<RegisterMorePresenter.RegisterMoreView> {


    public void register(LoginInfo loginInfo) {
        view.showLoading();
        // A raw map accepts whatever type each getter returns; createBody then turns the whole map
        // into the request body.
        Map temp = new HashMap<>();
        temp.put("name", loginInfo.getName());
        temp.put("telephone", loginInfo.getTelephone());
        // Same salt and MD5 as login, but not upper-cased here.
        temp.put("password", Contant.md5(loginInfo.getPassword() + Contant.PASS_STRING));
        temp.put("code", loginInfo.getCode());
        temp.put("cityCode", loginInfo.getCityCode());
        temp.put("sex", loginInfo.getSex());
        temp.put("birthYear", loginInfo.getBirthYear());
        temp.put("height", loginInfo.getHeight());
        temp.put("weight", loginInfo.getWeight());
        temp.put("idNumber", loginInfo.getIdNumber());
        temp.put("latitude", loginInfo.getLatitude());
        temp.put("longitude", loginInfo.getLongitude());
        temp.put("nativePlace", loginInfo.getNativePlace());
        temp.put("address", loginInfo.getAddress());
        RequestBody body = RequestBodyBuilder.getBuilder().createBody(temp);
        ServiceManager.getApiService()
                .register(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>(view) {
                    @Override
                    public void onSuccess(ResponseBean response) {
                        // Any response delivered to onSuccess is treated as a completed
                        // registration: the server message is toasted whatever it says, then
                        // showSuccess and onRegisterSuccess follow.
                        ToastUtil.show(response.getMsg());
                        view.showSuccess();
                        view.onRegisterSuccess();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // showSuccess runs here as well, pairing with the showLoading at the
                        // start, before the error goes to onFailed.
                        view.showSuccess();
                        view.onFailed(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    public interface RegisterMoreView extends PresenterView {
        void onRegisterSuccess();
    }

}
