/*
 * Uploads work photos through the UploadUtil singleton, and marks a task finished on the server,
 * then tells WancView the commit went through. Upload progress goes to the caller's listener, not
 * to the view.
 */
package com.mivanor.hours.ui.order.presenter;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UploadUtil;
import com.mivanor.util.UrlUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

public class WancPresenter extends BasePresenter<WancPresenter.WancView> {
    /**
     * The listener is set on the shared UploadUtil instance before uploading, so progress for this
     * upload reaches the listener passed here. No extra form fields are sent, because params stays
     * empty.
     */
    public void upload(List<String> files, UploadUtil.OnUploadProcessListener listener) {
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(listener);
        HashMap<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(files, UrlUtil.uploadFile(), params);
    }

    /**
     * Builds {id, finishTime, order: {orderNum, orderStatus: "4"}} and posts it to the same update
     * endpoint used for other status changes.
     */
    public void workFinish(String id, String finishTime, String orderNum) {
        Map<String, Object> params = new HashMap<>();
        Map<String, String> map = new HashMap<>();
        params.put("id", id);
        params.put("finishTime", finishTime);
        map.put("orderNum", orderNum);
        map.put("orderStatus", "4");//订单状态 4.已完成
        params.put("order", map);

        RequestBody body = RequestBodyBuilder.getBuilder().createBody(params);
        ServiceManager.getApiService().updateTask(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                view.onCommitSuccess();
            }

            @Override
            public void onFail(Throwable e) {
                // On failure the user sees only a toast, and the view gets no callback.
                ToastUtil.show("失败");
            }
        });
    }

    public interface WancView extends PresenterView {
        void onCommitSuccess();
    }
}
