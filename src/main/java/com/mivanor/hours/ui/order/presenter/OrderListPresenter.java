/*
 * Loads pages of orders filtered by status, marks an order as taken, and reports that a worker has
 * set out, each through a server call whose result goes to OrderListView on the main thread. For
 * the unsigned status, each fetched task is also given the locally cached call-log entries that
 * match its order's phone number. Each observer gets the view in its constructor. Both success
 * paths that change orders call showSuccess before the specific callback.
 */
package com.mivanor.hours.ui.order.presenter;

import com.huangyou.baselib.bean.ListBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.entity.Task;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.UserManage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import utils.LogUtils;

public class OrderListPresenter extends BasePresenter<OrderListPresenter.OrderListView> {
    /**
     * Builds a nested body {pageNo, pageSize: 10, order: {orderStatus: "<status>"}}. The status
     * goes inside the order map as text, while the paging values stay ints. For example, pageNo 2
     * and status 1 send pageNo 2, pageSize 10 and order.orderStatus "1".
     */
    public void getOrderListByStatus(int pageNo, int status){

        LogUtils.d("status","stattus="+status);
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("pageNo",pageNo);
        // The page size is fixed at 10, so the server's hasNextPage flag is what tells the view
        // whether to ask for the next page.
        params.put("pageSize",10);

        Map<String ,String> orders = new HashMap<>();
        orders.put("orderStatus",String.valueOf(status));

        params.put("order",orders);
        RequestBody body = RequestBodyBuilder.getBuilder()
                .createBody(params);

        ServiceManager.getApiService()
                .orderListByStatus(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<ListBean<Task>>>(view){
                    @Override
                    public void onSuccess(ResponseBean<ListBean<Task>> listBeanResponseBean) {
                        List<Task> taskList = listBeanResponseBean.getData().getList();

                        // Call logs come from the cached list in UserManage, not from the device.
                        // Only when the status is ORDER_STATUS_UNSIGN does each task get a fresh
                        // list of the cached entries whose telephone equals the order's telephone
                        // number. A task with no match gets an empty list rather than null. The
                        // nested loop compares every task with every cached entry, so 10 tasks and
                        // 50 entries mean 500 comparisons.
                        List<WorkerCallLog> cachedCallLogs = UserManage.getInstance().getCallLogList();
                        if (status == OrderNewFragment.ORDER_STATUS_UNSIGN){
                            for (int i =0;i < taskList.size();i++){
                                List<WorkerCallLog> callLogList = new ArrayList<>();
                                for (int j = 0;j < cachedCallLogs.size();j++){
                                    if (cachedCallLogs.get(j).getTelephone().equals(taskList.get(i).getOrder().getTelephoneNum())){
                                        callLogList.add(cachedCallLogs.get(j));
                                    }
                                }
                                taskList.get(i).setCallLogList(callLogList);
                            }
                        }

                        view.showSuccess();
                        view.onUpdateList(taskList, listBeanResponseBean.getData().isHasNextPage());
                    }

                    @Override
                    public void onFail(Throwable e) {
                        view.onFailed(e);
                    }
                });
    }

    /**
     * Posts a StatusInfo wrapped in a PostListInfo that carries the order number with orderStatus
     * set to the text of ORDER_STATUS_UNSIGN.
     */
    public void tackOrders(Task task){
        PostListInfo postListInfo = new PostListInfo();
        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setOrderStatus(String.valueOf(OrderNewFragment.ORDER_STATUS_UNSIGN));
        statusInfo.setOrderNum(task.getOrder().getOrderNum());
        postListInfo.setOrder(statusInfo);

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
                        // The same Task object is handed back so the view can find and update that
                        // entry.
                        view.onTackOrdersSuccess(task);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // showSuccess is called on the failure path too, before onFailed.
                        view.showSuccess();
                        view.onFailed(e);
                    }
                });
    }


    /**
     * orderNum is sent as a long. Long.parseLong throws NumberFormatException for text that is not
     * a number, before any request is made. position is not sent to the server; it is only passed
     * back through onChangeSetOut so the view knows which row changed.
     */
    public void changeSetOut(String orderNum, final int position){
        Map<String,Object> params = new HashMap<>();
        params.put("orderNum",Long.parseLong(orderNum));
        RequestBody body = RequestBodyBuilder.getBuilder()
                .createBody(params);

        ServiceManager.getApiService()
                .isSetOut(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>(view) {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        view.showSuccess();
                        view.onChangeSetOut(position);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        view.onFailed(e);
                    }
                });
    }

    public interface OrderListView extends PresenterView{
        void onUpdateList(List<Task> list, boolean isHasNextPage);
        void onTackOrdersSuccess(Task task);
        void onChangeSetOut(int position);
    }
}
