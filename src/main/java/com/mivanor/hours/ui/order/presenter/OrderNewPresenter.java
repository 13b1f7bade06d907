/*
 * Fetches weather for a city and hands the result to OrderNewView on the main thread. An error
 * code in the response is shown as a toast instead of reaching the view.
 */
package com.mivanor.hours.ui.order.presenter;

import com.huangyou.baselib.bean.WeatherBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class OrderNewPresenter extends BasePresenter<OrderNewPresenter.OrderNewView> {
    SharedPreferencesHelper mSPHelper;

    public OrderNewPresenter() {
        // The helper is opened on the "config" preferences when the presenter is built.
        mSPHelper = new SharedPreferencesHelper("config");
    }

    public void getWeather(String city) {
        // The request passes the version "v1", the city, and the app id and secret strings exactly
        // as written here.
        ServiceManager.getApiService().getWeatherInfo("v1", city, "YOUR_WEATHER_APPID", "YOUR_WEATHER_APPSECRET").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<WeatherBean>() {
            @Override
            public void onSuccess(WeatherBean weatherBean) {
                // A non-zero errcode means the service refused the request. Its errmsg is toasted
                // and onGetWeather is not called.
                if (weatherBean.getErrcode() != 0) {
                    ToastUtil.show(weatherBean.getErrmsg());
                } else {
                    view.onGetWeather(weatherBean);
                }
            }

            @Override
            public void onFail(Throwable e) {
                // On a transport failure the view receives null, so onGetWeather must handle a
                // null bean.
                view.onGetWeather(null);
            }
        });
    }

    public interface OrderNewView extends PresenterView {
        void onGetWeather(WeatherBean weatherBean);
    }
}
