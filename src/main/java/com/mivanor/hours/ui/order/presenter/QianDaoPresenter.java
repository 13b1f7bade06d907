/*
 * Supports the sign-in screen for an order. It counts calls to the customer since the order was
 * created, reports the call state to the server, uploads photos and builds a comma-separated list
 * of their addresses, and submits the sign-in update. The call-log query and the two server calls
 * run on the io scheduler and deliver to QianDaoView on the main thread. The upload uses a
 * callback that brackets the loading indicator with showLoading and showSuccess. The sign-in step
 * needs the address string that uploadFile produces, but the presenter itself does not enforce
 * that order.
 */
package com.mivanor.hours.ui.order.presenter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.provider.CallLog;
import android.text.TextUtils;

import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.UpImageBean;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.helper.TelphoneContactHelper;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.OssUploadUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import utils.LogUtils;
import utils.TimeDataUtils;

public class QianDaoPresenter extends BasePresenter<QianDaoPresenter.QianDaoView> {

    public void queryCallLogByTelnum(final Context context, OrderBean orderBean){
        // The creation time is parsed with "yyyy-MM-dd HH:mm:ss", and only calls dated after it
        // are counted. The number is quoted through sqlEscapeString before it goes into the
        // selection.
        long time = TimeDataUtils.stringToLong(orderBean.getCreateTime(),"yyyy-MM-dd HH:mm:ss");

        final String query = CallLog.Calls.NUMBER + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(orderBean.getTelephoneNum())) + " and "
                + CallLog.Calls.DATE + " > " + time;
        // The query emits its list once, with no completion signal, from an io thread.
        Observable.create(new ObservableOnSubscribe<List<WorkerCallLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WorkerCallLog>> e) throws Exception {
                List<WorkerCallLog> callLogList = TelphoneContactHelper.getInstance().getCallLogListWithQuery(context, query);
                e.onNext(callLogList);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WorkerCallLog>>() {
                    @Override
                    public void onSuccess(List<WorkerCallLog> workerCallLogs) {
                        // A null list becomes empty, so the view is told 0.
                        if (workerCallLogs == null)
                            workerCallLogs = new ArrayList<>();
                        view.onGetCallCount(workerCallLogs.size());
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });

    }

    /**
     * orderNum is sent as a string, with isCalled as an integer. Both outcomes
     * are ignored.
     */
    public void updateCallServerWithOrdernum(String orderNum, int isCalled){

        Map<String,Object> params = new HashMap<>();
        params.put("orderNum",orderNum);
        params.put("isCalled",isCalled);
        RequestBody body = RequestBodyBuilder.getBuilder()
                .createBody(params);
        ServiceManager.getApiService().updateCallServer(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {

                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });
    }

    /**
     * showLoading is called first, and both callback paths call showSuccess, so the loading state
     * ends whether or not the upload works. On failure no address string is delivered.
     */
    public void uploadFile(List<String> list){
        view.showLoading();
        OssUploadUtil.uploadFileNew(list, new OssUploadUtil.OSSUploadCallback() {
            @Override
            public void onFailure() {
                view.showSuccess();
            }

            @Override
            public void onSuccess(List<UpImageBean> upImageBeans) {
                view.showSuccess();
                // For each result, the URL is used if it is non-empty and starts with "http" in
                // any case; otherwise the key is used. A comma is added after every entry except
                // the last. For example, a first bean with an http URL U1 and a second bean with
                // an empty URL and key K2 give "U1,K2". An empty result list gives "".
                String imgUrls = "";
                for (int i=0; i<upImageBeans.size();i++){
                    UpImageBean bean = upImageBeans.get(i);
                    if(!TextUtils.isEmpty(bean.getUrl()) && bean.getUrl().toLowerCase().startsWith("http")){
                        imgUrls += upImageBeans.get(i).getUrl() + (i<upImageBeans.size()-1?",":"");
                    } else{
                        imgUrls += upImageBeans.get(i).getKey() + (i<upImageBeans.size()-1?",":"");
                    }
                }
                LogUtils.d("imageUrl",imgUrls);
                view.onUploadSuccess(imgUrls);
            }
        });
    }

    /**
     * Serializes the given PostListInfo as is and posts it to the task update endpoint. Only a
     * success reaches the view.
     */
    public void qianDao(PostListInfo postListInfo){

        RequestBody body = RequestBodyBuilder.getBuilder()
                .createBody(postListInfo);

        ServiceManager.getApiService()
                .updateTask(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>(view) {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        view.showSuccess();
                        view.onQianDaoSuccess();
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });


    }


    public interface QianDaoView extends PresenterView{
        void onUploadSuccess(String urls);
        void onQianDaoSuccess();
        void onGetCallCount(int count);
    }
}
