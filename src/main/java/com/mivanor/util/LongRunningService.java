package com.mivanor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.huangyou.baselib.bean.ListBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.entity.Task;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.ActDialog;
import com.mivanor.net.ServiceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

/**
 * Feedback reminder. LoginActivity starts it at every login, MainActivity when it finds orders of
 * status 4 and OrderListFragment when a finish is submitted (result 1011); OrderListFragment stops
 * it when a feedback completes an order (result 101). Each start asks the backend for the status-4
 * orders as MainActivity does: while one of them is finished (has a finish time, the "待反馈" row)
 * it plays R.raw.warn, opens ActDialog and sets an alarm that starts it again after
 * REMIND_INTERVAL; with none, or with nobody logged in, it stops.
 */
public class LongRunningService extends Service {
    /**
     * Time between two reminders.
     */
    public static final long REMIND_INTERVAL = 30 * 60 * 1000;

    private Disposable mDisposable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (UserManage.getInstance().getLoginUserInfo() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // The same first page that MainActivity.getUnFeedbackList asks for.
        PostListInfo postListInfo = new PostListInfo();
        postListInfo.setPageNo(1);
        postListInfo.setPageSize("10");
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setOrderStatus("4");
        postListInfo.setOrder(statusInfo);
        RequestBody body = RequestBodyBuilder.getBuilder().createBody(postListInfo);
        ServiceManager.getApiService().orderListByStatus(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<ListBean<Task>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mDisposable = d;
                    }

                    @Override
                    public void onSuccess(ResponseBean<ListBean<Task>> value) {
                        if (hasUnfeedback(value.getData())) {
                            remind();
                            setNextStart();
                        } else {
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A failed request (no network) is tried again after the interval.
                        setNextStart();
                    }
                });
        return START_NOT_STICKY;
    }

    private static boolean hasUnfeedback(ListBean<Task> listBean) {
        if (listBean == null || listBean.getList() == null) {
            return false;
        }
        for (Task task : listBean.getList()) {
            if (!TextUtils.isEmpty(task.getFinishTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The warn sound once and the dialog whose button opens the unfinished orders.
     */
    private void remind() {
        SoundUtils.playSoundByPool(R.raw.warn, this);
        Intent intent = new Intent(this, ActDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Request code 0 and the same component make every call match the same PendingIntent, so a
     * new alarm replaces the pending one.
     */
    private PendingIntent startIntent() {
        return PendingIntent.getService(this, 0, new Intent(this, LongRunningService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setNextStart() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + REMIND_INTERVAL, startIntent());
    }

    /**
     * stopService (or stopSelf) also drops the pending alarm and the request in flight.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(startIntent());
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
