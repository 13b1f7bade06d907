/*
 * Refreshes the saved user at startup. It fetches the profile from the server, puts the token from
 * the caller's LoginInfo onto it, and saves it. It also records the phone number as the remembered
 * user name, then tells the view to continue.
 */
package com.mivanor.hours.ui.login.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.LoginInfo;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.UserManage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SplashPresenter extends BasePresenter<SplashPresenter.SplashView> {

    public void getUserInfoByToken(final LoginInfo loginInfo) {
        ServiceManager.getApiService()
                .getUserInfo()                                            // 通过token 重新获取用户信息
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<LoginInfo>>() {
                    @Override
                    public void onSuccess(ResponseBean<LoginInfo> response) {
                        LoginInfo info = response.getData();
                        // A response with no data sends the user back to login rather than
                        // continuing.
                        if (info == null) {
                            view.toLogin();
                        } else {
                            info.setToken(loginInfo.getToken());
                            UserManage.getInstance().saveLoginUser(info);
                            // The remembered name comes from the passed loginInfo's telephone and
                            // is stored under username in the config preferences.
                            SharedPreferencesHelper helper = new SharedPreferencesHelper("config");
                            helper.put("username", loginInfo.getTelephone());
                            view.onGetUserInfo();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A network failure still continues through onGetUserInfo, the same as
                        // success, so only an empty response forces a new login.
                        view.onGetUserInfo();
                    }
                });
    }

    public interface SplashView extends PresenterView {
        void onGetUserInfo();

        void toLogin();
    }


}
