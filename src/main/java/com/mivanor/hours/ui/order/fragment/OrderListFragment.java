/*
 * Lists the tasks of one order status, fixed by the defStatus argument, in a pull-to-refresh list
 * and moves each task through its workflow. netPost asks OrderListPresenter for a page, and the
 * presenter answers through onUpdateList, which replaces or extends mList, the same list object
 * MyAdapter draws from. Row buttons either call the presenter (accept, set out) or start the
 * sign-in, completion and feedback activities. onActivityResult turns those activities' result
 * codes into toasts, starts or stops a service, and posts EventBus messages that name a status. A
 * successful accept schedules one or two reminder broadcasts through AlarmManager, and location
 * events only redraw the rows.
 */
package com.mivanor.hours.ui.order.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.base.BaseEventMsg;
import com.huangyou.baselib.bean.OrderBean;
import com.mivanor.data.MapManager;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Task;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseFragment;
import com.mivanor.hours.ui.order.FeedBackActivity;
import com.mivanor.hours.ui.order.OrderDetailActivity;
import com.mivanor.hours.ui.order.QianDaoActivity;
import com.mivanor.hours.ui.order.WancActivity;
import com.mivanor.hours.ui.order.presenter.OrderListPresenter;
import com.mivanor.util.CalendarReminderUtils;
import com.mivanor.util.LongRunningService;
import com.mivanor.util.MapUtils;
import com.mivanor.util.SoundUtils;
import com.mivanor.util.TimeStampUtil;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UserManage;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.LogUtils;
import utils.TimeDataUtils;

public class OrderListFragment extends BaseFragment<OrderListPresenter> implements OrderListPresenter.OrderListView {

    /**
     * Request code shared by the sign-in, completion and feedback activities, so onActivityResult
     * tells them apart only by resultCode.
     */
    public static final int REQUEST_QIANDAO = 101;
    /**
     * Request code for the detail screen, whose result carries back the row index and an updated
     * order.
     */
    public static final int REQUEST_DETAIL = 102;
    LoginInfo loginInfo;
    private PullToRefreshListView listview;
    /**
     * Shared by reference with MyAdapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Task> mList;
    private MyAdapter adapter;
    private final int REQUEST_GPS = 200;
    /**
     * Page of the last request. onUpdateList reads this field, not netPost's parameter, to decide
     * between replacing and appending.
     */
    private int page = 1;
    int j = 0;
    int index_array = 0;
    /**
     * Compared against OrderNewFragment's status constants to choose the row buttons, the click
     * actions and the side effects of onUpdateList.
     */
    private int status = 0;
    /**
     * Set from each response; when false, pulling up shows a notice instead of requesting another
     * page.
     */
    boolean mIsHasNextPage = true;
    /**
     * Static, so one value is shared by every instance; netPost resets it to 0 before each
     * request.
     */
    public static int weiducount = 0;

    /**
     * Keeps the status in the arguments bundle so initView can read it back, including after the
     * system recreates the fragment.
     */
    public static OrderListFragment newInstance(int defstatus) {
        Bundle bundle = new Bundle();
        bundle.putInt("defStatus", defstatus);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_orderlist;
    }

    @Override
    protected void initView(View view) {

        // Falls back to the unaccepted status when the argument is absent.
        status = getArguments().getInt("defStatus", OrderNewFragment.ORDER_STATUS_UNORDER);
        LogUtils.d("status",status+"");
        // Supplies the stored latitude and longitude that getView parses for every row, so it must
        // be set before rows are drawn.
        loginInfo = UserManage.getInstance().getLoginUserInfo();
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);

        initListView();
        mList = new ArrayList<>();
        adapter = new MyAdapter(getActivity(), mList);
        listview.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting page before the request makes onUpdateList clear the list rather than
                // append to it.
                page = 1;
                netPost(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsHasNextPage) {
                    // The page number goes up before the request, so onUpdateList appends the
                    // result.
                    page++;
                    netPost(page);
                } else {
                    // No request is sent here, so onUpdateList will not end the refresh indicator;
                    // the notice and onRefreshComplete run 200 ms later instead.
                    listview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            com.mivanor.util.ToastUtil.show("没有更多订单了");
                            listview.onRefreshComplete();
                        }
                    }, 200);

                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
    }

    @Override
    protected void initData() {
        page = 1;
        netPost(page);
    }

    @Override
    protected OrderListPresenter initPresenter() {
        return new OrderListPresenter();
    }

    public void refreshData() {

        page = 1;
        netPost(page);
    }

    /**
     * Creates and attaches a presenter if none exists yet, so a request never goes out on a null
     * presenter.
     */
    private void netPost(int page) {
        if (mPresenter == null) {
            mPresenter = initPresenter();
            mPresenter.addView(this);
        }
        weiducount = 0;
        mPresenter.getOrderListByStatus(page, status);
    }

    @Override
    public void onUpdateList(List<Task> list, boolean hasnext) {
        mIsHasNextPage = hasnext;
        if (list == null) {
            list = new ArrayList<>();
        }
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // On page 1 the list is replaced, as after a pull-down; for page 2 and later the new items
        // are appended in the order received.
        if (page == 1) {
            mList.clear();
            mList.addAll(list);
        } else {
            mList.addAll(list);
        }
        // Calendar events are added only for the tasks in this response, not for the whole list,
        // and only for the unaccepted and unsigned statuses.
        if(status==OrderNewFragment.ORDER_STATUS_UNORDER || status==OrderNewFragment.ORDER_STATUS_UNSIGN){
            List<OrderBean> orderBeans = new ArrayList<>();
            for (int i=0;i<list.size();i++){
                orderBeans.add(list.get(i).getOrder());
            }
            if (orderBeans.size()>0){
                CalendarReminderUtils.addCalendarEvent(getContext(),orderBeans);
            }
        }

        // The adapter is created in initView; while it is null, nothing is redrawn and the refresh
        // indicator is not ended.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
            // In the unaccepted list, a non-empty list starts the new-order sound only when no
            // player exists, so later pages don't restart it; an empty list releases the player.
            if (status == OrderNewFragment.ORDER_STATUS_UNORDER) {
                if (mList.size() > 0) {
                    if (SoundUtils.mediaPlayer == null) {
                        SoundUtils.playSoundByMedia(R.raw.neworder, getActivity());
                    }

                } else {
                    SoundUtils.releasePlayer();
                }
            }
            String currentTime = TimeStampUtil.formatDatas("HH:mm", System.currentTimeMillis());
            // The empty-state message gets the current hour and minute, for example "14:05".
            showEmpty(mList, getString(R.string.order_empty, currentTime));
        }
    }

    /**
     * Runs after feedback is submitted. When the activity is finishing, it neither stops
     * LongRunningService nor releases SoundUtils.soundPool.
     */
    private void closeFeedBackService() {
        if (!getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), LongRunningService.class);
            getActivity().stopService(intent);
            if (SoundUtils.soundPool != null) {
                SoundUtils.soundPool.release();
            }

        }
    }

    /**
     * The first proxy labels the top header used by pull-down; the second labels the bottom footer
     * used by pull-up.
     */
    private void initListView() {
        ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
    }

    /**
     * Returns the whole seconds from begintime to endtime. Each time is
     * truncated to seconds before subtracting. For example, 09:00:00 to 11:30:00 on the same day
     * gives 9000. If either string fails to parse, it returns 2.0.
     */
    public double secondsBetween(String begintime, String endtime) {
        Log.w("jg==",begintime+" "+endtime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = sdf.parse(begintime);
            Date d2 = sdf.parse(endtime);
            return d2.getTime() / 1000 - d1.getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 2.0f widens to 2.0; the feedback branch divides it by 3600 and gets about 0.00056 hours.
        return 2.0f;
    }

    /**
     * Started when completion is submitted (the WancActivity result) and stopped by
     * closeFeedBackService after feedback.
     */
    private void openFeedBackService() {
        Intent intent = new Intent(getActivity(), LongRunningService.class);
        getActivity().startService(intent);
    }

    /**
     * Reads fragment fields such as status, loginInfo and mPresenter directly, so each row
     * reflects the fragment's current state when it is bound.
     */
    class MyAdapter extends BaseAdapter {
        private ArrayList<Task> list;
        /**
         * A single holder field reused across getView calls; each call sets it before use, so it
         * always refers to the row being bound.
         */
        ViewHolder viewHolder = null;
        private Context context;

        class ViewHolder {
            TextView info_title;
            TextView info_address;
            TextView info_rmb;
            TextView info_content;
            TextView info_time;
            ImageView info_arrow;
            Button submit;
            TextView tvCurDistance;
            TextView tvCalled;
        }

        public MyAdapter(Context context, ArrayList<Task> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }

        @Override
        public Task getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;
            // A new row and holder are inflated only when no recycled view is given; otherwise the
            // holder in the tag is reused, so each field below must be set again for the new task.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.pageadapter, null);
                viewHolder.info_arrow = (ImageView) view.findViewById(R.id.info_arrow);
                viewHolder.info_address = (TextView) view.findViewById(R.id.info_address);
                viewHolder.info_time = (TextView) view.findViewById(R.id.info_time);
                viewHolder.info_title = (TextView) view.findViewById(R.id.info_title);
                viewHolder.info_rmb = (TextView) view.findViewById(R.id.info_rmb);
                viewHolder.submit = (Button) view.findViewById(R.id.submit);
                viewHolder.info_content = (TextView) view.findViewById(R.id.info_content);
                viewHolder.tvCurDistance = (TextView) view.findViewById(R.id.tv_cur_distance);
                viewHolder.tvCalled = (TextView) view.findViewById(R.id.tv_called);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final Task task = getItem(position);
            final OrderBean orderInfo = task.getOrder();
            if (orderInfo != null) {

                index_array = orderInfo.getPaymentType();
                // An empty type description shows as "其他".
                String typeName = TextUtils.isEmpty(orderInfo.getOrderTypeDesc()) ? "其他" : orderInfo.getOrderTypeDesc();
                viewHolder.info_title
                        .setText("服务类型：" + typeName);
                viewHolder.info_address.setText("地点：" + orderInfo.getAddress());

                // The begin time must contain a colon. Cutting at the last one drops the seconds,
                // e.g. "...12:30:45" becomes "...12:30"; with no colon, lastIndexOf returns -1 and
                // substring throws.
                String begintimes = orderInfo.getBeginTime().toString();
                viewHolder.info_time.setText("时间：" + begintimes.substring(0, begintimes.lastIndexOf(":")));
                viewHolder.info_rmb.setText("金额：￥" + orderInfo.getAmount());
                viewHolder.info_content.setText("距离：" + orderInfo.getDistance() / 1000 + "公里");
                // Replaces the text set just above with the distance from the stored login
                // coordinates to the order. The value is treated as metres: under 1000 it shows
                // metres, otherwise whole kilometres by integer division, e.g. 2500 shows 2.
                int distance = MapUtils.getDistance(Double.parseDouble(loginInfo.getLatitude()), Double.parseDouble(loginInfo.getLongitude()), orderInfo.getLatitude(), orderInfo.getLongitude());
                if (distance < 1000) {
                    viewHolder.info_content.setText("距离：" + distance + "米");
                } else {
                    viewHolder.info_content.setText("距离：" + (distance / 1000) + "公里");
                }
                int curDistance = MapUtils.getDistance(MapManager.getInstance().getCurLatLng(), orderInfo.getLatitude(), orderInfo.getLongitude());
                int curStoreDiatance = MapUtils.getDistance(MapManager.getInstance().getCurLatLng(), Double.parseDouble(loginInfo.getLatitude()), Double.parseDouble(loginInfo.getLongitude()));
                // The current-position line shows only when the device is more than 1000 from the
                // stored login coordinates and the distance to the order is above 0; otherwise it
                // is hidden.
                if (curStoreDiatance > 1000 && curDistance > 0) {
                    viewHolder.tvCurDistance.setVisibility(View.VISIBLE);
                    if (curDistance < 1000) {
                        viewHolder.tvCurDistance.setText("距当前位置：" + curDistance + "米");
                    } else {
                        viewHolder.tvCurDistance.setText("距当前位置：" + curDistance / 1000 + "公里");
                    }
                } else {
                    viewHolder.tvCurDistance.setVisibility(View.GONE);
                }

            }

            // The button label follows the list's status, and the complete status hides the
            // button.
            if (status == OrderNewFragment.ORDER_STATUS_UNORDER) {
                viewHolder.submit.setVisibility(View.VISIBLE);
                viewHolder.submit.setText("接受");
            } else if (status == OrderNewFragment.ORDER_STATUS_UNSIGN) {

                // An isSetOut of 1 means the set-out step is recorded, so the button offers
                // sign-in; any other value offers set-out.
                if (orderInfo.getIsSetOut() == 1) {
                    viewHolder.submit.setText("签到");
                } else {
                    viewHolder.submit.setText("出发");
                }
                viewHolder.submit.setVisibility(View.VISIBLE);

            } else if (status == OrderNewFragment.ORDER_STATUS_UNFEEDBACK) {
                Log.w("zhxing==", "zhxing");
                viewHolder.submit.setVisibility(View.VISIBLE);
                // A non-empty finish time means completion was already submitted, so the button
                // leads to feedback instead of completion.
                if (!TextUtils.isEmpty(task.getFinishTime())) {
                    viewHolder.submit.setText("待反馈");

                } else {
                    viewHolder.submit.setText("完工");
                }
            } else if (status == OrderNewFragment.ORDER_STATUS_COMPLETE) {
                viewHolder.submit.setVisibility(View.GONE);
            }

            //是否被呼叫过
            if (task.getCallLogList() != null && task.getCallLogList().isEmpty()) {
                if (task.getCallLogList().isEmpty()) {
                    viewHolder.tvCalled.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.tvCalled.setVisibility(View.GONE);
            }


            // A new listener is set on every bind, so the captured task, orderInfo and position
            // always match the row shown.
            viewHolder.submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (status == OrderNewFragment.ORDER_STATUS_UNORDER) {
                        mPresenter.tackOrders(task);

                    } else if (status == OrderNewFragment.ORDER_STATUS_UNSIGN) {


                        // Sign-in needs a current location fix; with none, the tap does nothing.
                        if (orderInfo.getIsSetOut() == 1) {
                            LatLng latLng = MapManager.getInstance().getCurLatLng();
                            if (latLng == null) {
                                return;
                            }
                            int distance = MapUtils.getDistance(latLng, orderInfo.getLatitude(), orderInfo.getLongitude());
                            // The integer division happens before widening to float, so distanceKm
                            // is a whole number: 1999 m gives 1 and passes, while 2000 m gives 2
                            // and is refused.
                            float distanceKm = distance / 1000;

                            if (distanceKm < 2) {
                                // The sign-in screen gets the current address and coordinates plus
                                // the task ids and the whole order, and its result returns under
                                // REQUEST_QIANDAO.
                                Intent intent = new Intent(getActivity(), QianDaoActivity.class);
                                intent.putExtra("address", MapManager.getInstance().getCurrentAddress());
                                intent.putExtra("longitude", latLng.longitude);
                                intent.putExtra("latitude", latLng.latitude);
                                intent.putExtra("id", task.getId());
                                intent.putExtra("orderNum", orderInfo.getOrderNum());
                                intent.putExtra("data",orderInfo);
                                startActivityForResult(intent, REQUEST_QIANDAO);
                            } else {
                                ToastUtil.show("未到达指定地点，请到达后再签到");
                            }
                        } else {
                            // The presenter reports back through onChangeSetOut with this
                            // position, which sets isSetOut and redraws the row.
                            mPresenter.changeSetOut(orderInfo.getOrderNum(), position);

                        }

                    } else if (status == OrderNewFragment.ORDER_STATUS_UNFEEDBACK) {

                        //已有完工时间则进入反馈，否则进入完工
                        if (!TextUtils.isEmpty(task.getFinishTime())) {
                            Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                            intent.putExtra("id", task.getId());
                            intent.putExtra("orderNum", orderInfo.getOrderNum());
                            intent.putExtra("paytype", orderInfo.getPaymentType());
                            intent.putExtra("fangxinImageTmp", orderInfo.getFangxinImageTmp());
                            intent.putExtra("actualcash", orderInfo.getActualCash());
                            // Hours from begin time to end time, rounded up to one decimal. For
                            // example, 9000 s gives 2.5, and 5000 s gives 1.388… which becomes
                            // 1.4; on a parse failure the fixed 2.0 becomes 0.1.
                            double actualtime= secondsBetween(orderInfo.getBeginTime(),orderInfo.getEndTime())/3600;
                            BigDecimal bigDecimal=new BigDecimal(actualtime).setScale(1, RoundingMode.UP);
                            Log.w("jg==",bigDecimal.doubleValue()+"");
                            intent.putExtra("actualtime",bigDecimal.toString());
                            startActivityForResult(intent, REQUEST_QIANDAO);
                        } else {
                            // With no finish time yet, the completion screen opens instead, and
                            // its result also returns under REQUEST_QIANDAO.
                            Intent intent = new Intent(getActivity(), WancActivity.class);
                            intent.putExtra("id", task.getId());
                            intent.putExtra("orderNum", orderInfo.getOrderNum());
                            intent.putExtra("paytype", orderInfo.getPaymentType());
                            intent.putExtra("fangxinImageTmp", orderInfo.getFangxinImageTmp());
                            startActivityForResult(intent, REQUEST_QIANDAO);
                        }


                    }
                }
            });

            // Tapping the row passes its position, so onActivityResult can write the edited order
            // back to that index.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("index", position);
                    intent.putExtra("task", getItem(position));
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
            });
            return view;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location starts on any result for REQUEST_GPS; grantResults is not checked.
        if (requestCode == REQUEST_GPS) {
            MapManager.getInstance().startLocation(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three resultCode checks compare against constants from three activities; each match
        // shows its own toast and posts an event naming the status the order moved to.
        if (requestCode == REQUEST_QIANDAO) {
            if (resultCode == QianDaoActivity.RESULT_QIANDAO) {
                ToastUtil.show("签到成功！");

                EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unfeedback"));
            }
            if (resultCode == WancActivity.RESULT_WANC) {
                // Starts the service that closeFeedBackService stops once feedback comes back.
                openFeedBackService();
                ToastUtil.show("提交成功！请稍候提交反馈信息");

                EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unfeedback"));
            }
            if (resultCode == FeedBackActivity.RESULT_BACK) {
                closeFeedBackService();
                ToastUtil.show("已完成！在完成列表查看状态");
                EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_complete"));
            }

        } else if (requestCode == REQUEST_DETAIL) {
            // index defaults to 0 when missing, and the returned order replaces the one at that
            // position in mList.
            if (resultCode == Activity.RESULT_OK && data != null) {
                int index = data.getIntExtra("index", 0);
                OrderBean order = (OrderBean) data.getSerializableExtra("data");
                mList.get(index).setOrder(order);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delivered on the main thread. Only location updates are handled, and they just redraw, so
     * getView recomputes distances from MapManager's new position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEventMsg(BaseEventMsg eventMsg) {
        switch (eventMsg.getType()) {
            case "eventmsg_get_location":
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void retry() {
        super.retry();
        // After the base retry, the list reloads from page 1, replacing its contents.
        page = 1;
        netPost(page);
    }

    @Override
    public void onChangeSetOut(int position) {
        // position must still index the same task in mList as when set-out was requested.
        mList.get(position).getOrder().setIsSetOut(1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTackOrdersSuccess(Task task) {
        // The begin time is parsed to milliseconds, and its remainder modulo 1,000,000,000 fits in
        // an int. The alarms get request codes id+1 and id+2, so they are separate PendingIntents;
        // another order with the same remainder produces the same codes and replaces these alarms.
        long orderTime = TimeDataUtils.stringToLong(task.getOrder().getBeginTime(), "yyyy-MM-dd HH:mm:ss");
        int id = (int) (orderTime % 1_000_000_000);
        // Reminders are scheduled only for a future begin time. If the start is more than two
        // hours away, reminder 1 fires an hour from now and reminder 2 an hour before the start; a
        // start 3 hours away gives alarms at +1 h and +2 h. Otherwise only reminder 1 is
        // scheduled.
        if (orderTime > System.currentTimeMillis()) {

            if ((orderTime - System.currentTimeMillis()) > 2 * 60 * 60 * 1000) {
                addCallRemind1(task, ++id);
                addCallRemind2(task, ++id);
            } else {
                addCallRemind1(task, ++id);

            }
        }
        // Posts an event naming the unsigned status and stops the new-order sound.
        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unsign"));
        SoundUtils.releasePlayer();

        ToastUtil.show("接单成功！");
    }

    /**
     * The broadcast carries the task and flag 1 in a bundle under "data" and fires one hour after
     * the current time.
     */
    private void addCallRemind1(Task task, int id) {
        Intent intent = new Intent();
        intent.setAction("com.mivanor.hours.CALL_REMIND_ACTION");
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        bundle.putInt("flag", 1);
        intent.putExtra("data", bundle);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long time = System.currentTimeMillis() + 60 * 60 * 1000;

        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Uses the most exact alarm call the OS level offers: exact even in idle mode from M,
        // exact from KitKat, and plain set below that, where delivery may be batched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    time, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                    time, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    time, pi);
        }
    }

    /**
     * Flag 2 reminder, fired one hour before the parsed begin time. It is only called when the
     * start is more than two hours away, so the trigger time is still in the future.
     */
    private void addCallRemind2(Task task, int id) {

        long orderTime = TimeDataUtils.stringToLong(task.getOrder().getBeginTime(), "yyyy-MM-dd HH:mm:ss");
        Intent intent = new Intent();
        intent.setAction("com.mivanor.hours.CALL_REMIND_ACTION");
        Bundle bundle = new Bundle();
        bundle.putSerializable("task", task);
        bundle.putInt("flag", 2);
        intent.putExtra("data", bundle);
        PendingIntent pi = PendingIntent.getBroadcast(getActivity(),
                id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long time = orderTime - 60 * 60 * 1000;

        // Same level-based choice of alarm call as in addCallRemind1.
        AlarmManager alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    time, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                    time, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP,
                    time, pi);
        }
    }
}
