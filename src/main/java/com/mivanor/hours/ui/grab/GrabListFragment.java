/*
 * Shows one page of orders whose type comes from the fragment arguments. Type 1 loads through
 * getGrabOrderList and any other type through getList. A pull down resets page to 1 and a pull up
 * increments it. onUpdateData then replaces the list on page 1 and appends to it otherwise.
 * Tapping a row opens LianmDetailActivity with that order, and the grab button asks the presenter
 * to grab it. A grab reply refreshes the list, and on success it also opens MainActivity.
 * refreshData may be called by the parent before this fragment's view exists, so it can create the
 * presenter itself.
 */
package com.mivanor.hours.ui.grab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.bean.OrderBean;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.LeagueAdapter;
import com.mivanor.hours.base.BaseFragment;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.grab.presenter.ManagerPresenter;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.util.TimeStampUtil;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UserManage;

import java.util.ArrayList;
import java.util.List;

import utils.LogUtils;

public class GrabListFragment extends BaseFragment<ManagerPresenter> implements ManagerPresenter.ManagerView {
    private PullToRefreshListView listview;
    private LeagueAdapter adapter;
    private List<OrderBean> mList;
    /**
     * Page number that starts at 1. It is shared by the pull handlers, initData, retry and
     * onUpdateData, where it decides between replace and append.
     */
    private int page = 1;
    private int type = 1;
    /**
     * Time in HH:mm format that is shown in the empty-list text; it is reset on each update.
     */
    String time = TimeStampUtil.formatDatas("HH:mm", System.currentTimeMillis());

    /**
     * Puts type into the arguments, which initView reads back as the page's type.
     */
    public static GrabListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        GrabListFragment fragment = new GrabListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * When it becomes visible again, only the type-1 list reloads, and it starts from page 1. This
     * is skipped while no presenter exists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (type == 1) {
                if (mPresenter != null) {
                    page = 1;
                    mPresenter.getGrabOrderList(page);
                }
            }
        }
    }

    @Override
    protected void initView(View view) {
        LogUtils.d(TAG, "initView()");
        // type is set only here, so initData and refreshData branch correctly only after initView
        // has run.
        type = getArguments().getInt("type");
        listview = (PullToRefreshListView) view.findViewById(R.id.listview);
        initListView();
        mList = new ArrayList<>();
        adapter = new LeagueAdapter(getActivity(), mList, type);
        listview.setAdapter(adapter);

        // BOTH turns on both the pull-down refresh and the pull-up load more.
        listview.setMode(PullToRefreshBase.Mode.BOTH);

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.notifyDataSetChanged();
                // Page 1 makes onUpdateData clear mList before it adds the reply.
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request so the reply is appended. For example, after page
                // 1 is loaded, a pull up requests page 2 and its items follow the first ones.
                page++;
                initData();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LianmDetailActivity.class);
                // The list view position runs one ahead of the adapter index, so position 1 maps
                // to item 0.
                intent.putExtra("orderInfo", adapter.getItem(position - 1));
                startActivity(intent);
            }
        });

        // This position comes from the adapter itself, so no offset is applied.
        adapter.setOnItemChildClickListener((childView, position) -> {
            if (childView.getId() == R.id.tv_grab) {
                // Only an approval status of 1 sends the grab request; any other status shows a
                // toast and sends nothing.
                if (UserManage.getInstance().getLoginUserInfo().getApprovalStatus() == 1) {
                    mPresenter.grabOrder(adapter.getItem(position));
                } else {
                    ToastUtil.show("账号未审核，无法参与抢单，请联系客服");
                }
            }
        });

    }

    /**
     * Sets the pull, refreshing and release labels separately for the top loading layout (start
     * only) and the bottom one (end only).
     */
    private void initListView() {
        ILoadingLayout start_label = listview.getLoadingLayoutProxy(true, false);
        start_label.setPullLabel("下拉刷新...");
        start_label.setRefreshingLabel("正在载入...");
        start_label.setReleaseLabel("放开刷新...");

        ILoadingLayout end_label = listview.getLoadingLayoutProxy(false, true);
        end_label.setPullLabel("上拉刷新...");
        end_label.setRefreshingLabel("正在载入...");
        end_label.setReleaseLabel("放开刷新...");

    }

    @Override
    protected void initData() {
        if (type == 1) {
            mPresenter.getGrabOrderList(page);
        } else {
            mPresenter.getList(page);
        }
    }

    /**
     * Always reloads from page 1. If no presenter exists yet, it creates one and attaches this
     * view, so the parent can call it early.
     */
    public void refreshData() {
        page = 1;
        if (mPresenter == null) {
            mPresenter = initPresenter();
            mPresenter.addView(this);
        }
        if (type == 1) {
            mPresenter.getGrabOrderList(page);
        } else {
            mPresenter.getList(page);
        }
    }

    @Override
    protected ManagerPresenter initPresenter() {
        return new ManagerPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_grab_list;
    }

    @Override
    public void onUpdateData(List<OrderBean> list) {
        // A reply that comes before initView (refreshData ahead of the view) is left to initData,
        // which loads page 1 once the view is made.
        if (adapter == null) {
            return;
        }
        // A null reply leaves mList unchanged, but the refresh indicator still stops and the empty
        // state is still checked.
        if (list != null) {
            // On page 1 the list is replaced, and on other pages it grows. For example, two pages
            // of 10 items each give 20 rows.
            if (page == 1) {
                if (mList == null) {
                    mList = new ArrayList<>();
                } else {
                    mList.clear();
                }
                mList.addAll(list);
            } else {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
                mList.addAll(list);
            }

        }
        adapter.notifyDataSetChanged();
        // Stops the pull indicator that either refresh direction started.
        listview.onRefreshComplete();
        time = TimeStampUtil.formatDatas("HH:mm", System.currentTimeMillis());
        // Passes the current list and the new time to showEmpty, which decides whether the empty
        // text shows.
        showEmpty(mList, getString(R.string.grab_empty, time));
    }

    @Override
    public void onFailed(Throwable e) {
        // Likewise before initView: initData's own load reports its failure.
        if (listview == null) {
            return;
        }
        // Stops the pull indicator before the base class handles the error.
        listview.onRefreshComplete();
        super.onFailed(e);
    }

    @Override
    public void retry() {
        // Requests the current page again without resetting it to 1.
        super.retry();
        if (type == 1) {
            mPresenter.getGrabOrderList(page);
        } else {
            mPresenter.getList(page);
        }

    }

    @Override
    public void onGrabSuccess(OrderBean bean) {
        // Removes the order by equals, then reloads page 1 to match the server.
        mList.remove(bean);
        adapter.notifyDataSetChanged();

        page = 1;
        mPresenter.getGrabOrderList(page);
        Intent intent = new Intent(getContext(), MainActivity.class);
        // Extras that MainActivity receives: flag "1", page index 0, and the unordered status
        // constant as item index.
        intent.putExtra("flag", "1");
        intent.putExtra("pageIndex", 0);
        intent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
        startActivity(intent);
    }

    @Override
    public void onGrabByOther(OrderBean bean) {
        // The order went to someone else, so page 1 is reloaded, which replaces the list.
        page = 1;
        mPresenter.getGrabOrderList(page);
    }

}
