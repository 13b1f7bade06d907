/*
 * Lists the user's leave requests page by page from the server and opens a detail screen for a
 * tapped row. netPost sends a page request on a worker thread, parses the Result<Page<Leave>>
 * reply with Gson and hands the rows to the UI thread, where they either replace the shown list or
 * are appended to it. The page counter is shared between the refresh listener, which moves it
 * forward, and the failure paths, which step it back. MyAdapter reads the activity's mList
 * directly and turns each Leave's type, rule and approval codes into Chinese labels.
 */
package com.mivanor.hours.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.entity.Leave;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Page;
import com.mivanor.entity.Result;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseActivity;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QingjiaListActivity extends BaseActivity implements View.OnClickListener {
    ImageButton title_left_img_btn;
    Button title_left_btn;
    TextView title_text;
    private PullToRefreshListView listview;
    /**
     * The rows on screen; the adapter holds this same list, and it is changed only inside
     * runOnUiThread.
     */
    private ArrayList<Leave> mList;
    private MyAdapter adapter;
    /**
     * 1-based page number sent to the server, which answers that page alone. A failed load puts
     * it back, so the next pull-up asks for the same page again.
     */
    int page = 1;
    private ProgressDialog dialog;
    /**
     * Staging list for one page, refilled on the worker thread after each successful reply and
     * then copied into mList on the UI thread.
     */
    private ArrayList<Leave> list;
    /**
     * Holds the raw list from the last reply; a pull-down resets it to empty.
     */
    List<Leave> tasks = new ArrayList<>();
    /**
     * Read once in initView and sent with every request.
     */
    LoginInfo loginInfo;
    /**
     * Index 0 is Monday, so a week-rule day n maps to week[n - 1] for n from 1 to 7.
     */
    String[] week = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qingjia_list;
    }

    @Override
    protected void initView() {
        // Fetched before any request can run, since netPost passes it to the loader.
        loginInfo = UserManage.getInstance().getLoginUserInfo();

        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("请假列表");
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        title_left_btn = (Button) findViewById(R.id.title_left_btn);
        title_left_btn.setOnClickListener(this);

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        initListView();
        mList = new ArrayList<>();
        list = new ArrayList<>();
        // The adapter gets mList itself, not a copy, so later changes to mList appear after
        // notifyDataSetChanged.
        adapter = new MyAdapter(this, mList);
        listview.setAdapter(adapter);
        // Loading is tied to the list's end, so new pages are asked for by pulling up past the
        // last row.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Starts over at page 1; the reply then replaces mList when the footer is not
                // shown.
                tasks = new ArrayList<>();
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page. If that load fails the error paths step page back, so a
                // failed page 2 leaves page at 1.
                page += 1;
                initData();
            }

        });
    }

    @Override
    protected void initData() {
        // Sends whatever page currently holds; on the first load that is 1.
        netPost(page);
    }

    /**
     * page is a final parameter, so the worker thread and its UI callbacks use this request's
     * value even if the field changes meanwhile.
     */
    private void netPost(final int page) {
        // 第一步，判断网络是否打开
        if (NetUtils.isOpenNetwork(this)) {
            // 弹出进度条
            dialog = new ProgressDialog(this);
            // Kept in a field so the worker thread and the UI callbacks can close it.
            dialog.show();
            dialog.setMessage("正在加载中...");
            // 开启网络访问
            new Thread(new Runnable() {

                @Override
                public void run() {

                    Leave leave = new Leave();
                    leave.setPageNo(page);
                    // Must match the 10 used in the copying loop below.
                    leave.setPageSize(10);
                    Gson gson = new Gson();
                    // The Leave, with pageNo and pageSize set, is serialised as the JSON request
                    // body.
                    String getjson = gson.toJson(leave);
                    // The loader gets the list endpoint, the JSON body and loginInfo;
                    // HttpPostMethord1 returns the reply as a string, so this worker thread waits
                    // until it arrives or an exception is thrown.
                    LoaddataFromServer_hy loaddataFromServer = new LoaddataFromServer_hy(UrlUtil.qingjiaList(), getjson, loginInfo);
                    try {
                        String back = loaddataFromServer.HttpPostMethord1();
                        Log.w("backqingjialist==", back);
                        JSONObject jsonObject = new JSONObject(back);
                        // The reply must be JSON with an int code and a string msg; a missing key
                        // throws and lands in the outer catch.
                        int code = jsonObject.getInt("code");
                        final String msg = jsonObject.getString("msg");
                        if (code == ResponseBean.CODE_SUCCESS) {
                            dialog.dismiss();
                            Gson gson1 = new GsonBuilder().create();
                            // A TypeToken subclass keeps the nested generic type, which a plain
                            // class literal would lose to erasure, so Gson can build Leave objects
                            // inside Page inside Result.
                            Type type = new TypeToken<Result<Page<Leave>>>() {
                            }.getType();
                            Result<Page<Leave>> tasksResult = gson1.fromJson(jsonObject.toString(), type);

                            // A reply without data throws a NullPointerException on the next line
                            // and ends in the outer catch; a null list instead fails inside the
                            // copy loop below and leaves list empty.
                            Page<Leave> pageList = tasksResult.getData();
                            tasks = pageList.getList();
                            // 将请求网络返回的数据放在一个空的的集合中
                            list.clear();
                            try {
                                // Copies the page's items, at most 10. When tasks is shorter,
                                // get() throws at the first missing index and the loop stops
                                // there. With the empty catch, list keeps what was copied: a page
                                // with 7 items yields 7.
                                for (int i = 0; i < 10; i++) {
                                    list.add(tasks.get(i));
                                }
                            } catch (Exception e) {

                            }

                            // 将接收到的数据保存到 ListView 集合中
                            if (mList != null) {
                                // Chooses by footer state, not by page number: with the footer not
                                // shown the page replaces mList, otherwise it is appended.
                                // Example: during a pull-up to page 2 the bottom loading view is
                                // shown, so page 2's rows go after page 1's.
                                if (listview.isFooterShown() == false) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 接收到的数据显示在第一页
                                            mList.clear();
                                            mList.addAll(list);
                                            // 通知适配器重新加载数据
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                    // 加载完成刷新状态
                                    listview.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 刷新完毕
                                            listview.onRefreshComplete();
                                        }
                                    }, 1000);

                                } else {

                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 将接收到的数据保存到 ListView 集合中
                                            adapter.addLast(list);
                                            // 通知适配器重新加载数据
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                    // 加载完毕，收起底部加载状态。
                                    listview.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // 刷新完毕
                                            listview.onRefreshComplete();
                                        }
                                    }, 1000);
                                }
                            }

                        } else if (code == ApiException.CODE_TOKEN_EXPIRED) {
                            // Code 501 closes the dialog and goes to Exit; no list update and no
                            // toast happen on this path.
                            dialog.dismiss();
                            LoaddataFromServer_hy loadServer = new LoaddataFromServer_hy();
                            loadServer.Exit(QingjiaListActivity.this);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    listview.onRefreshComplete();
                                    // page here is this request's parameter, not the field: a
                                    // failed page 3 sets the field to 2, and a failed page 1
                                    // leaves it at 1.
                                    QingjiaListActivity.this.page = Math.max(1, page - 1);
                                    Toast.makeText(QingjiaListActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    } catch (final Exception e1) {
                        // Network, JSON and parsing failures all end here with the same message;
                        // like an error code, they close the dialog and refresh and put the page
                        // back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                listview.onRefreshComplete();
                                QingjiaListActivity.this.page = Math.max(1, page - 1);
                                Toast.makeText(QingjiaListActivity.this, "请求失败，请重试",
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                }
            }).start();

        } else {// 未打开网络
            // Without a network nothing is sent and no dialog is shown; the field page keeps any
            // value a pull-up already gave it.
            Toast.makeText(this, "当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void initListView() {
        // 下拉加载刷新
        ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉 可以刷新的样式
        startLabels.setRefreshingLabel("正在载入...");// 正在刷新
        startLabels.setReleaseLabel("放开刷新...");// 放开刷新
        // 上拉加载刷新
        ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉 可以刷新的样式
        endLabels.setRefreshingLabel("正在载入...");// 正在刷新
        endLabels.setReleaseLabel("放开刷新...");// 放开刷新
    }

    @Override
    public void onClick(View v) {
        // Both the image and the text back buttons just close this screen.
        if (v.getId() == R.id.title_left_img_btn) {
            QingjiaListActivity.this.finish();
        } else if (v.getId() == R.id.title_left_btn) {
            QingjiaListActivity.this.finish();
        }
    }

    /**
     * Holds a reference to mList, so addLast appends to the activity's own list, which getCount
     * and getItem read.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * One holder field reused across calls; getView points it at the holder of the row being
         * bound before using it.
         */
        ViewHolder viewHolder = null;
        private Context context;
        /**
         * The activity's mList, passed in by the constructor.
         */
        private ArrayList<Leave> list;

        public MyAdapter(Context context, ArrayList<Leave> list) {
            this.context = context;
            this.list = list;
        }

        public void addLast(ArrayList<Leave> list) {
            this.list.addAll(list);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Leave getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so a row's id changes when rows before it are added or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Leave task = null;
            // A new row inflates the layout once and stores its looked-up views in a holder set as
            // the tag; a recycled row reads that tag back, so the lookups run only once per
            // inflated view.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.qingjiaadapter, null);
                viewHolder.info_content = (TextView) view
                        .findViewById(R.id.info_content);
                viewHolder.info_time = (TextView) view
                        .findViewById(R.id.info_time);
                viewHolder.info_title = (TextView) view
                        .findViewById(R.id.info_title);
                viewHolder.info_rmb = (TextView) view
                        .findViewById(R.id.info_rmb);
                viewHolder.info_shenpi = (TextView) view.findViewById(R.id.info_shenpi);
                viewHolder.info_rule = (TextView) view.findViewById(R.id.info_rule);
                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            task = getItem(position);

            if (task != null) {
                viewHolder.info_title.setText("开始时间：" + task.getBeginTime());
                // Types 1 and 2 hide the rule line; types 3 and 4 show it. A type outside 1 to 4
                // sets neither, so a recycled row keeps the type text and rule line of the row it
                // last showed.
                if (task.getType() == 1) {
                    viewHolder.info_time.setText("请假类型：单次");
                    viewHolder.info_rule.setVisibility(View.GONE);
                } else if (task.getType() == 2) {
                    viewHolder.info_time.setText("请假类型：天");
                    viewHolder.info_rule.setVisibility(View.GONE);
                } else if (task.getType() == 3) {
                    viewHolder.info_rule.setVisibility(View.VISIBLE);
                    viewHolder.info_time.setText("请假类型：周");
                    // The rule is a comma-separated list of weekday numbers from 1 to 7, with no
                    // trailing comma after the last. Example: "1,3" gives 请假规则：周一,周三. A value
                    // outside 1 to 7, or not a number, throws while the row is bound.
                    String[] strs = task.getRule().split(",");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("请假规则：");
                    for (int i = 0; i < strs.length; i++) {
                        if (i == strs.length - 1) {
                            stringBuilder.append(week[Integer.parseInt(strs[i]) - 1]);
                        } else {
                            stringBuilder.append(week[Integer.parseInt(strs[i]) - 1] + ",");
                        }
                    }
                    viewHolder.info_rule.setText(stringBuilder.toString());
                } else if (task.getType() == 4) {
                    viewHolder.info_rule.setVisibility(View.VISIBLE);
                    viewHolder.info_time.setText("请假类型：月");
                    // Month rules use the day numbers as given, without parsing: "5,20" gives
                    // 请假规则：5号,20号.
                    String[] strs = task.getRule().split(",");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("请假规则：");
                    for (int i = 0; i < strs.length; i++) {
                        if (i == strs.length - 1) {
                            stringBuilder.append(strs[i] + "号");
                        } else {
                            stringBuilder.append(strs[i] + "号,");
                        }
                    }
                    viewHolder.info_rule.setText(stringBuilder.toString());
                }

                viewHolder.info_rmb.setText("请假原因："+ task.getReason());
                viewHolder.info_content.setText("结束时间：" + task.getEndTime());
                // Approval codes 1, 2 and 3 mean pending, approved and not approved; any other
                // code leaves the text as the recycled row had it.
                if(task.getIsApprove()==1){
                    viewHolder.info_shenpi.setText("是否批准：待批准");
                }else if(task.getIsApprove()==2){
                    viewHolder.info_shenpi.setText("是否批准：已批准");
                }else if(task.getIsApprove()==3){
                    viewHolder.info_shenpi.setText("是否批准：未批准");
                }
            }
            // Copied into a final local so the click listener captures this row's own Leave; each
            // bind sets a new listener, replacing the one a recycled view carried.
            final Leave task1 = task;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the row's begin and end times, type, rule, reason and approval code to
                    // the detail screen as separate extras under these keys.
                    Intent gotodetail = new Intent(QingjiaListActivity.this, QinajiaDetailActivity.class);
                    gotodetail.putExtra("begintime", task1.getBeginTime());
                    gotodetail.putExtra("endtime", task1.getEndTime());
                    gotodetail.putExtra("qingjiatype", task1.getType());
                    gotodetail.putExtra("qingjiarule", task1.getRule());
                    gotodetail.putExtra("qingjiareason", task1.getReason());
                    gotodetail.putExtra("ispizhun", task1.getIsApprove());
                    startActivity(gotodetail);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView info_title, info_content, info_time, info_rmb, info_shenpi, info_rule;
            ImageView info_arrow;
        }
    }
}
