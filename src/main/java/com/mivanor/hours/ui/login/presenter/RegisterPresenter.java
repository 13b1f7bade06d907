/*
 * Handles the short registration form and its SMS code. sendCode limits each phone number to five
 * successful code requests per day. It counts them in shared preferences under a key of the date
 * string plus the number. register hashes the password and posts the basic fields.
 */
package com.mivanor.hours.ui.login.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.Contant;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.RequestBody;

public class RegisterPresenter extends BasePresenter<RegisterPresenter.RegisterView> {

    /**
     * Holds the per-day, per-number send counts that sendCode reads and writes.
     */
    SharedPreferencesHelper mSpHelper = new SharedPreferencesHelper();

    /**
     * Count read by the latest sendCode; its success callback stores count + 1.
     */
    private int count;
    private String timeStr;

    public RegisterPresenter(){
        // The date is taken once, when the presenter is built, so every key this instance writes
        // uses that day's yyyyMMdd string.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        timeStr = simpleDateFormat.format(date);
    }


    public void sendCode(String telephone) {
        final String key = timeStr + telephone;

        count = mSpHelper.getSPInt(key, 0);
        // Example: after five successful sends today the stored value is 5, so the sixth attempt
        // fails with code 1 and no request is made. A network failure reports code 0 and does not
        // add to the count.
        if(count >= 5) {
            view.onSendCodeFailed(1);
        }else {
            RequestBody body = RequestBodyBuilder.getBuilder().add("telephone", telephone).build();
            ServiceManager.getApiService()
                    .sendCode(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResponseBean>() {
                        @Override
                        public void onSuccess(ResponseBean response) {
                            mSpHelper.put(key, count + 1);
                            view.onSendCodeSuccess();
                        }

                        @Override
                        public void onFail(Throwable e) {
                            view.onSendCodeFailed(0);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public void register(String name, String telephone, String dynamicCode, int sex, String inputPassWord) {

        // Salted and MD5-hashed as in the other registration path, not upper-cased.
        String passMD5 = Contant.md5(inputPassWord + Contant.PASS_STRING);// 加密的密码


        RequestBody body =
                RequestBodyBuilder.getBuilder().add("telephone", telephone).add("name", name).add("sex", sex)
                        .add("code", dynamicCode).add("password", passMD5).build();
        ServiceManager.getApiService()
                .register(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>(view) {
                    @Override
                    public void onSuccess(ResponseBean response) {
                        // Success toasts the server message and calls showSuccess; no RegisterView
                        // callback is made on this path.
                        ToastUtil.show(response.getMsg());
                        view.showSuccess();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        view.showSuccess();
                        view.onFailed(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    public interface RegisterView extends PresenterView {
        void onLoginSuccess();

        void onSendCodeSuccess();

        void onSendCodeFailed(int errorCode);
    }

}
