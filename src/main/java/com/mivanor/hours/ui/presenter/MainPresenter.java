/*
 * Loads two things for a main screen view without blocking the main thread: phone call log entries
 * from the last seven days, read through the contact helper, and a worker status request sent
 * through the API service. Both chains do their work on the IO scheduler and deliver results on
 * the Android main thread through BaseObserver callbacks. Those callbacks dereference the
 * inherited view field directly, so a view must be attached before either method runs.
 */
package com.mivanor.hours.ui.presenter;

import android.content.Context;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.helper.TelphoneContactHelper;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.SharedPreferencesHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter<MainPresenter.MainView>{

    /**
     * Callbacks the presenter invokes on the main thread; onGetWorkerStatus carries no data and
     * only signals that the status request succeeded.
     */
    public interface MainView extends PresenterView{
        void onGetCallLogs(List<WorkerCallLog> callLogs);
        void onGetWorkerStatus();
        void onSignSuccess();
    }
    SharedPreferencesHelper mSPHelper=new SharedPreferencesHelper("config");
    private TelphoneContactHelper mContactHelper = TelphoneContactHelper.getInstance();

    public void getCallLogsByDays(Context context){
        // The selection string filters the log date column against a cutoff of now minus
        // 24*3600*1000*7 = 604,800,000 ms, which fits in an int, so the multiplication does not
        // overflow.
        Observable.create(new ObservableOnSubscribe<List<WorkerCallLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WorkerCallLog>> e) throws Exception {
                // call logs of the last seven days
                List<WorkerCallLog> callLogs = mContactHelper.getCallLogListWithQuery(context, "date >" + (System.currentTimeMillis() - 24 * 3600 * 1000 * 7));
                e.onNext(callLogs);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<WorkerCallLog>>() {
                    @Override
                    public void onSuccess(List<WorkerCallLog> callLogs) {
                        // A null list from the helper is replaced with an empty one, so that
                        // onGetCallLogs never receives null on either path.
                        if (callLogs==null){
                            callLogs=new ArrayList<>();
                        }
                        view.onGetCallLogs(callLogs);
                    }

                    // A failed read, such as without the permission, gives the view an empty list.
                    @Override
                    public void onFail(Throwable e) {
                        view.onGetCallLogs(new ArrayList<WorkerCallLog>());
                    }
                });
    }

    public void getWorkerStatus() {
        // The returned ResponseBean is not handed to the view, and failures leave the view
        // uncalled.
        ServiceManager.getApiService().getWorkerStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        view.onGetWorkerStatus();
                    }

                    @Override
                    public void onFail(Throwable e) {

                    }
                });
    }

}
