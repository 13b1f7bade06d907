/*
 * Shows two order lists as pages of a view pager and switches between them with two header tabs.
 * initView binds the tabs and pager, and initData then builds the two GrabListFragment pages, type
 * 1 at index 0 and type 2 at index 1. initData uses the pager set in initView, so initView must
 * run first. A tab click or an "eventmsg_grab_refresh" event goes through changeStatus, which sets
 * the tab colours, indicators and current page. The refresh event also tells the first page to
 * reload from page 1.
 */
package com.mivanor.hours.ui.grab;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huangyou.baselib.base.BaseEventMsg;
import com.huangyou.baselib.mvp.BasePresenter;
import com.jauker.widget.BadgeView;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseFragment;
import com.mivanor.util.NoScrollViewPager;
import com.mivanor.util.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GrabFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mLlNormal;
    private TextView mTvNormal;
    private View mVNormal;
    private LinearLayout mLlVip;
    private TextView mTvVip;
    private View mVVip;
    private NoScrollViewPager mViewPager;
    private List<Fragment> fragments;
    /**
     * Selected tab, 1 or 2, as last passed to changeStatus.
     */
    private int type = 1;
    BadgeView badgeView;

    @Override
    protected void initView(View view) {
        badgeView = new BadgeView(getActivity());
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        // The page shown is driven by changeStatus through the tab clicks wired below, not by the
        // pager itself.
        mViewPager.setNoScroll(true);
        mLlNormal = (LinearLayout) view.findViewById(R.id.ll_normal);
        mTvNormal = (TextView) view.findViewById(R.id.tv_normal);
        mVNormal = view.findViewById(R.id.v_normal);
        mLlVip = (LinearLayout) view.findViewById(R.id.ll_vip);
        mTvVip = (TextView) view.findViewById(R.id.tv_vip);
        mVVip = view.findViewById(R.id.v_vip);

        mLlNormal.setOnClickListener(this);
        mLlVip.setOnClickListener(this);
    }

    /**
     * Type 1 highlights the first tab and shows pager index 0, and type 2 highlights the second
     * and shows index 1. Any other value is still stored in this.type but changes no view.
     */
    public void changeStatus(int type) {
        this.type = type;
        switch (type) {
            case 1:
                mVNormal.setBackgroundResource(R.color.buttoncolor);
                mVNormal.setVisibility(View.VISIBLE);
                mTvNormal.setTextColor(getResources().getColor(R.color.buttoncolor));

                mVVip.setVisibility(View.GONE);
                mTvVip.setTextColor(getResources().getColor(R.color.black));
                mViewPager.setCurrentItem(0);
                break;
            case 2:
                mVVip.setBackgroundResource(R.color.buttoncolor);
                mVVip.setVisibility(View.VISIBLE);
                mTvVip.setTextColor(getResources().getColor(R.color.buttoncolor));

                mVNormal.setVisibility(View.GONE);
                mTvNormal.setTextColor(getResources().getColor(R.color.black));
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can change views directly. It reacts only to
     * "eventmsg_grab_refresh" and relies on initData having filled fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeStatus(BaseEventMsg msg) {
        switch (msg.getType()) {
            case "eventmsg_grab_refresh":
                changeStatus(1);
                // Index 0 is the type-1 list built in initData, so the cast holds.
                GrabListFragment fragment = (GrabListFragment) fragments.get(0);
                fragment.refreshData();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_normal:
                changeStatus(1);
                break;
            case R.id.ll_vip:
                changeStatus(2);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_grab;
    }

    @Override
    protected void initData() {
        // The order of the two pages must match the setCurrentItem indices in changeStatus: 0 for
        // type 1 and 1 for type 2.
        fragments = new ArrayList<>();
        fragments.add(GrabListFragment.newInstance(1));
        fragments.add(GrabListFragment.newInstance(2));
        // The child fragment manager nests the pages inside this fragment.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected BasePresenter initPresenter() {
        // No presenter here, because each page loads its own data.
        return null;
    }

    @Override
    protected boolean isUseEventBus() {
        // Turns on BaseFragment's event bus option, which onChangeStatus depends on.
        return true;
    }
}
