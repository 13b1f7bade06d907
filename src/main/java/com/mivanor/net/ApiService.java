package com.mivanor.net;

import com.huangyou.baselib.bean.ListBean;
import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.bean.WeatherBean;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Task;
import com.mivanor.entity.WorkerWallet;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Backend API. Every call posts JSON to HOST + its own name and answers {code, msg, data}.
 */
public interface ApiService {

    /** 登录 {telephone, password} */
    @POST("login")
    Observable<ResponseBean<LoginInfo>> login(@Body RequestBody body);

    /** 环信账号 */
    @POST("getHuanxinInfo")
    Observable<ResponseBean<LoginInfo>> getHuanxinInfo();

    /** 通过token获取用户信息 */
    @POST("getUserInfo")
    Observable<ResponseBean<LoginInfo>> getUserInfo();

    /** 发送验证码 {telephone} */
    @POST("sendCode")
    Observable<ResponseBean<Object>> sendCode(@Body RequestBody body);

    /** 注册 */
    @POST("register")
    Observable<ResponseBean<Object>> register(@Body RequestBody body);

    /** 按状态查询订单 {pageNo, pageSize, order:{orderStatus}} */
    @POST("orderListByStatus")
    Observable<ResponseBean<ListBean<Task>>> orderListByStatus(@Body RequestBody body);

    /** 更新订单(接单、签到、完成、反馈) */
    @POST("updateTask")
    Observable<ResponseBean<Object>> updateTask(@Body RequestBody body);

    /** 出发 {orderNum} */
    @POST("isSetOut")
    Observable<ResponseBean<Object>> isSetOut(@Body RequestBody body);

    /** 订单详情 {id} */
    @POST("getTask")
    Observable<ResponseBean<Task>> getTask(@Body RequestBody body);

    /** 回访电话结果 {orderNum, isCalled} */
    @POST("updateCallServer")
    Observable<ResponseBean<Object>> updateCallServer(@Body RequestBody body);

    /** 工人状态 */
    @POST("getWorkerStatus")
    Observable<ResponseBean<Object>> getWorkerStatus();

    /** 钱包 */
    @POST("getWalletInfo")
    Observable<ResponseBean<WorkerWallet>> getWalletInfo();

    /** 提现 {amount} */
    @POST("cashOut")
    Observable<ResponseBean<Object>> cashOut(@Body RequestBody body);

    /** 免打扰 {isMute, muteBeginTime, muteEndTime} */
    @POST("mute")
    Observable<ResponseBean<Object>> mute(@Body RequestBody body);

    /** 打卡 {signLon, signLat, address, phonto} */
    @POST("leaveSignIn")
    Observable<ResponseBean<Object>> leaveSignIn(@Body RequestBody body);

    /** 联盟订单 {pageNo, pageSize} */
    @POST("league")
    Observable<ResponseBean<ListBean<OrderBean>>> league(@Body RequestBody body);

    /** 抢单列表 {pageNo, pageSize, cityCode} */
    @POST("grabOrderList")
    Observable<ResponseBean<ListBean<OrderBean>>> grabOrderList(@Body RequestBody body);

    /** 抢单 {orderNum} */
    @POST("grabOrder")
    Observable<ResponseBean<Object>> grabOrder(@Body RequestBody body);

    /** 天气, rewritten by ServiceManager to UrlUtil.WEATHER_URL */
    @GET("weather")
    Observable<WeatherBean> getWeatherInfo(@Query("version") String version, @Query("city") String city,
                                           @Query("appid") String appid, @Query("appsecret") String appsecret);
}
