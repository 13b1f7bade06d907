/*
 * Drives the phone-and-password login screen. login checks the inputs, hashes the password and
 * posts it; on an accepted response it stores the returned user through UserManage and then calls
 * getHuanXinInfo. That second request fetches the IM account fields, merges them into the stored
 * user, saves it again and hands the IM user name to DemoHelper. Both requests run on the io
 * scheduler and report back to the LoginView on the main thread.
 */
package com.mivanor.hours.ui.login.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.LoginInfo;
import com.mivanor.im.DemoHelper;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.Contant;
import com.mivanor.util.UserManage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

public class LoginPresenter extends BasePresenter<LoginPresenter.LoginView> {
    
    /**
     * login验证
     * */
    public void login(String account, String pwd, boolean isAgree) {
        // Checks run in order and only the first failing one is toasted; account and pwd must not
        // be null, since equals is called on them.
        if(account.equals("")){
            view.showToast("手机号不能为空");
        } else if (pwd.equals("")) {
            view.showToast("密码不能为空");
        }  else if (!isAgree) {
            view.showToast("请勾选同意下方的《用户协议》");
        } else {
            view.showLoading();
            // The password is salted with Contant.PASS_STRING, MD5-hashed and upper-cased before
            // sending; the registration presenters hash the same way but without upper-casing.
            String passMD5 = Contant.md5(pwd + Contant.PASS_STRING).toUpperCase();
            RequestBody body =
                    RequestBodyBuilder.getBuilder().add("telephone", account).add("password", passMD5).build();
            ServiceManager.getApiService()
                    .login(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResponseBean<LoginInfo>>() {
                        @Override
                        public void onSuccess(ResponseBean<LoginInfo> response) {
                            // Only a response marked isSuccess stores the user; any other
                            // delivered response makes this callback do nothing.
                            if(response.isSuccess()){
                                LoginInfo loginInfo = response.getData();
                                UserManage.getInstance().saveLoginUser(loginInfo);
                                view.onLoginSuccess();

                                // Runs after saveLoginUser so that getHuanXinInfo finds the stored
                                // user it merges into.
                                getHuanXinInfo();
                            }
                        }
    
                        @Override
                        public void onFail(Throwable e) {
                            view.onFailed(e);
                        }
    
                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }
    
    /**
     * 获取环信相关信息
     */
    public void getHuanXinInfo() {
        ServiceManager.getApiService()
                .getHuanxinInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<LoginInfo>>() {
                    @Override
                    public void onSuccess(ResponseBean<LoginInfo> response) {
                        if(response.isSuccess()){
                            // Reads back the user saved by login and copies only the three IM
                            // fields onto it, keeping everything else that login stored.
                            LoginInfo info = UserManage.getInstance().getLoginUserInfo();
                            
                            LoginInfo hxinfo = response.getData();
                            // A successful response with no data counts as failure and is reported
                            // through onGetHXInfoFailed.
                            if(hxinfo!=null) {
                                info.setHxPassword(hxinfo.getHxPassword());
                                info.setHxUserId(hxinfo.getHxUserId());
                                info.setHxUserName(hxinfo.getHxUserName());
    
                                // Saved before the view is told, so the stored user already holds
                                // the IM credentials when onGetHXInfo runs.
                                UserManage.getInstance().saveLoginUser(info);
    
                                DemoHelper.getInstance().setCurrentUserName(info.getHxUserName());
                                view.onGetHXInfo();
                            }else{
                                view.onGetHXInfoFailed();
                            }
                        }
                    }
    
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        view.onFailed(e);
                    }
    
                    @Override
                    public void onComplete() {
                    }
                });
        
        
    }

    /**
     * onLoginSuccess fires before the IM request is sent, so the screen hears about the login
     * before onGetHXInfo or onGetHXInfoFailed.
     */
    public interface LoginView extends PresenterView {
        void onLoginSuccess();

        void onGetHXInfo();

        void onGetHXInfoFailed();
    }

}
