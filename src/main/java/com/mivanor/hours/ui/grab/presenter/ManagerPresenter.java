/*
 * Loads paged order lists and sends grab requests for the signed-in user, and passes the results
 * to a ManagerView. Each method builds a request body, runs the call on the io scheduler and
 * delivers the result on the Android main thread through a BaseObserver bound to the view. Both
 * list loaders handle success and failure the same way and pass the returned page to onUpdateData.
 * grabOrder reports the grabbed order back, or calls onGrabByOther with the same order object when
 * the server says another user took it.
 */
package com.mivanor.hours.ui.grab.presenter;

import com.google.gson.Gson;
import com.huangyou.baselib.bean.ListBean;
import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.ApiException;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.LoginInfo;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.UserManage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import utils.LogUtils;

public class ManagerPresenter extends BasePresenter<ManagerPresenter.ManagerView> {
    /**
     * Read once, when the presenter is created, so getGrabOrderList uses the city code of whoever
     * was signed in at that moment; a later login does not refresh it.
     */
    LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();

    /**
     * Requests one page of the league list, ten orders per page, and sends that page's list to the
     * view.
     */
    public void getList(int pageNum){
        RequestBody requestBody = RequestBodyBuilder.getBuilder()
                .add("pageNo",pageNum)
                .add("pageSize",10)
                .build();

        // This map only feeds the debug log line below; the request itself uses the body built
        // above.
        Map<String, Object> logParams = new HashMap<>();
        logParams.put("pageNo",pageNum);
        logParams.put("pageSize",500);
        Gson gson = new Gson();
        LogUtils.d("gson",gson.toJson(logParams));
        ServiceManager.getApiService()
                .league(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<ListBean<OrderBean>>>(view) {
                    @Override
                    public void onSuccess(ResponseBean<ListBean<OrderBean>> bean) {
                        // Only the list inside the data payload reaches the view.
                        List<OrderBean> orderList = bean.getData().getList();
                        view.onUpdateData(orderList);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Failure is reported twice: first a generic failed state with empty text,
                        // then the throwable for the view's own handling.
                        view.showFailed("");
                        view.onFailed(e);
                    }

                });
    }

    /**
     * Same paging as getList, plus the city code from the stored login to scope the query.
     */
    public void getGrabOrderList(int pageNum){
        RequestBody requestBody = RequestBodyBuilder.getBuilder()
                .add("pageNo",pageNum)
                .add("pageSize",10)
                .add("cityCode",loginInfo.getCityCode())
                .build();

        ServiceManager.getApiService()
                .grabOrderList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<ListBean<OrderBean>>>(view) {
                    @Override
                    public void onSuccess(ResponseBean<ListBean<OrderBean>> bean) {
                        List<OrderBean> orderList = bean.getData().getList();
                        view.onUpdateData(orderList);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        view.showFailed("");
                        view.onFailed(e);
                    }

                });
    }

    /**
     * 抢单
     */
    public void grabOrder(final OrderBean orderBean){
        // The server identifies the order by its order number alone.
        RequestBody requestBody = RequestBodyBuilder.getBuilder()
                .add("orderNum",orderBean.getOrderNum())
                .build();
        ServiceManager.getApiService()
                .grabOrder(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>(view) {
                    @Override
                    public void onSuccess(ResponseBean bean) {
                        // The toast shows the server's message text, not a fixed string.
                        view.showToast(bean.getMsg());
                        view.onGrabSuccess(orderBean);
                        view.showSuccess();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        view.onFailed(e);
                        view.showSuccess();

                        // Only an ApiException can carry the grabbed-by-other flag; any other
                        // error stops after onFailed.
                        if(e instanceof ApiException){
                            ApiException ae = (ApiException) e;
                            if(ae.isGrabByOther()){
                                view.onGrabByOther(orderBean);
                            }
                        }
                    }
                });
    }


    /**
     * Callbacks the host screen implements. onGrabSuccess and onGrabByOther receive the same
     * OrderBean that was passed to grabOrder, so the view can find and update that item.
     */
    public interface ManagerView extends PresenterView{
         void onUpdateData(List<OrderBean> orders);
         void onGrabSuccess(OrderBean order);
         void onGrabByOther(OrderBean order);
    }
}
