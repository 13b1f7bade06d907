/*
 * Turns an order's phone number and creation time into a call-log count, and fetches a task's
 * details from the server, handing both results to the attached OrderDetailView. Each method
 * starts its own RxJava chain that runs the work on the io scheduler and delivers results on the
 * Android main thread. The two methods share no state and can be called in any order.
 */
package com.mivanor.hours.ui.order.presenter;

import android.content.Context;
import android.database.DatabaseUtils;
import android.provider.CallLog;

import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.Task;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.helper.TelphoneContactHelper;
import com.mivanor.net.ServiceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import utils.TimeDataUtils;

public class OrderDetailPresenter extends BasePresenter<OrderDetailPresenter.OrderDetailView> {
    /**
     * Selects call-log rows whose number equals the order's telephone number and whose date is
     * after the order's creation time. The creation time is parsed with the pattern "yyyy-MM-dd
     * HH:mm:ss" into a long that is compared against the DATE column. sqlEscapeString wraps the
     * number in single quotes and doubles any quote inside it, so the selection reads like: number
     * = '<escaped number>' and date > <creation time>.
     */
    public void queryCallLogByTelnum(final Context context, OrderBean orderBean){
        long time = TimeDataUtils.stringToLong(orderBean.getCreateTime(),"yyyy-MM-dd HH:mm:ss");

        final String query = CallLog.Calls.NUMBER + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(orderBean.getTelephoneNum())) + " and "
                + CallLog.Calls.DATE + " > " + time;
        // The content query runs on an io thread. The emitter sends one list through onNext and
        // never calls onComplete, so the observer gets exactly one onSuccess.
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
                        // A null result from the helper counts as zero calls rather than crashing
                        // on size().
                        if (workerCallLogs == null)
                            workerCallLogs = new ArrayList<>();
                        view.onGetCallCount(workerCallLogs.size());
                    }

                    // On failure the view gets no count callback at all.
                    @Override
                    public void onFail(Throwable e) {

                    }
                });

    }

    /**
     * Sends the task id in the request body and forwards only the data part of the response to the
     * view.
     */
    public void getTaskDetail (String id) {
        RequestBody body = RequestBodyBuilder.getBuilder()
                .add("id",id)
                .build();
        ServiceManager.getApiService()
                .getTask(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<Task>>() {
                    @Override
                    public void onSuccess(ResponseBean<Task> taskResponseBean) {
                        view.onGetDetail(taskResponseBean.getData());
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Guards against a view that is no longer set by the time the failure
                        // arrives.
                        if (view != null) {
                            view.onFailed(e);
                        }
                    }
                });
    }
    public interface OrderDetailView extends PresenterView{
        void onGetCallCount(int count);
        void onGetDetail(Task task);
    }
}
