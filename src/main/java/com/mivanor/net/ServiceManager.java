/*
 * Builds one shared ApiService on the first getApiService call; the method is synchronized, so
 * concurrent first callers all get the same instance. Its OkHttp client uses a 15 second connect
 * timeout and a 30 second read timeout. Every request passes through HeaderInterceptor, which
 * either redirects the weather call or adds the saved token header. Retrofit converts bodies with
 * Gson and returns RxJava 2 Observables.
 */
package com.mivanor.net;

import com.mivanor.entity.LoginInfo;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit ApiService.
 */
public class ServiceManager {
    private static ApiService apiService;

    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor())
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(UrlUtil.HOST)
                    .client(client)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Adds the saved login's token; sends the weather request to the weather service.
     */
    private static class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // This matches the path of ApiService.getWeatherInfo. The request's query string with
            // version, city, appid and appsecret is moved onto WEATHER_URL, and no token header is
            // added.
            if (request.url().encodedPath().endsWith("/weather")) {
                HttpUrl weather = HttpUrl.parse(UrlUtil.WEATHER_URL).newBuilder()
                        .encodedQuery(request.url().encodedQuery())
                        .build();
                return chain.proceed(request.newBuilder().url(weather).build());
            }
            // The login is read on each request, so a login or logout takes effect without
            // rebuilding the client. With no saved login or token, an empty token header is still
            // sent.
            LoginInfo info = UserManage.getInstance().getLoginUserInfo();
            String token = info == null || info.getToken() == null ? "" : info.getToken();
            // header replaces any token header already on the request instead of adding a second
            // one.
            return chain.proceed(request.newBuilder().header("token", token).build());
        }
    }
}
