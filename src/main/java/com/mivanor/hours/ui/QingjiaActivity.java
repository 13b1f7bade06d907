/*
 * Shows a leave screen with a title bar and a two-page pager whose pages are chosen by tapping tab
 * layouts. onCreate builds everything through showFragment, which fills the fragment list, builds
 * the adapter, finds the views and binds the pager, in that order; the title bar is wired
 * afterwards. The current page is mirrored in three places that are kept in step by hand: the
 * pager item, the tab text colours with the two underline images, and the selected state of the
 * three tab layouts. Tab clicks and onPageSelected both set this styling. The title bar's left
 * controls close the screen and its right controls open QingjiaListActivity.
 */
package com.mivanor.hours.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.PersonInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.my.fragment.DanciFragment;
import com.mivanor.hours.ui.my.fragment.ZhouqiFragment;
import com.mivanor.util.ACache;
import com.mivanor.util.NoScrollViewPager;
import com.mivanor.util.UpdateUtil;
import com.mivanor.util.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class QingjiaActivity extends FragmentActivity implements View.OnClickListener {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String TAG = "MessageActivity.TAG";
    NoScrollViewPager mViewPager;
    public LinearLayout firstLinearLayout, secondLinearLayout, threeLinearLayout;
    private TextView secondTextView, firstTextView, threeTextView;
    int j = 0;
    /**
     * Only its length is read: onPageSelected sizes its flag array from it, so page positions must
     * stay below 3.
     */
    String[] titleName = {"订单", "消息", "我的"};
    FragmentManager mFragmentManager;
    ViewPagerFragmentAdapter mViewPagerFragmentAdapter;
    List<Fragment> mFragmentList = new ArrayList<Fragment>();
    Button title_right_btn, title_left_btn;
    ImageButton title_left_img_btn;
    public LinearLayout redlayout;
    TextView title_text, title_right_text;
    /**
     * Built at declaration and passed as-is to ZhouqiFragment under the key "personInfo", so the
     * null check in initFragmetList always passes.
     */
    PersonInfo personInfo = new PersonInfo();
    ACache acache;
    LoginInfo loginInfo;
    String usernamestatic = "";
    /**
     * Static, so one flag is shared by every instance and can be read from other classes; onPause
     * clears it.
     */
    public static boolean isForeground = false;
    private String workId = "";
    /**
     * Underline images for page 1 (zhouqiline) and page 0 (danciline); after each tab click or
     * page selection exactly one of them is visible.
     */
    private ImageView zhouqiline, danciline;
    private UpdateUtil updateUtil;

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before showFragment because the adapter built there takes this manager.
        mFragmentManager = getSupportFragmentManager();
        setContentView(R.layout.activity_qingjia);
        // Must follow setContentView, since showFragment looks up the pager and tab views in that
        // layout.
        showFragment();
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("请假");
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        title_right_text = (TextView) findViewById(R.id.title_right_text);
        title_right_text.setVisibility(View.VISIBLE);
        title_right_text.setText("记录");
        title_right_text.setOnClickListener(this);
        // Both right-hand controls, this button and the 记录 text, open QingjiaListActivity, and
        // both left-hand ones close the activity; see onClick.
        title_right_btn = (Button) findViewById(R.id.title_right_btn);
        title_left_btn = (Button) findViewById(R.id.title_left_btn);
        title_right_btn.setVisibility(View.VISIBLE);
        title_right_btn.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);

    }

    /**
     * Order matters: the fragment list must be filled before the adapter is given it, and initView
     * must find mViewPager before initViewPager uses it. Any non-null "flag" extra, whatever its
     * text, opens page 1 with its tab, the third, styled.
     */
    private void showFragment() {
        initFragmetList();
        mViewPagerFragmentAdapter = new ViewPagerFragmentAdapter(mFragmentManager, mFragmentList);
        initView();
        initViewPager();
        Intent in = getIntent();
        if (in != null) {
            if (in.getStringExtra("flag") != null) {
                mViewPager.setCurrentItem(1);
                firstTextView.setTextColor(getResources().getColor(
                        R.color.black));
                secondTextView.setTextColor(getResources().getColor(
                        R.color.black));
                threeTextView.setTextColor(getResources().getColor(
                        R.color.buttoncolor));
                updateBottomLinearLayoutSelect(false, false, true);
            }
        }

    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Forwards the permission result to every fragment the support manager holds, skipping
        // null slots; if the manager returns no list it returns at once.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null)
            return;
        for (Fragment fragment : fragments) {
            if (fragment != null)
                fragment.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }
    }

    public void initViewPager() {
        mViewPager.setOnPageChangeListener(new ViewPagetOnPagerChangedLisenter());
        mViewPager.setAdapter(mViewPagerFragmentAdapter);
        // A limit of 3 is above the two fragments in the list, so both pages stay created while
        // the user switches between them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
        // Sets page 0's styling directly: first tab text coloured, its underline shown and the
        // first tab layout selected.
        firstTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
        danciline.setVisibility(View.VISIBLE);
        updateBottomLinearLayoutSelect(true, false, false);
    }

    public void initFragmetList() {
        DanciFragment danciFragment = new DanciFragment();
        ZhouqiFragment zhouqiFragment = new ZhouqiFragment();
        Bundle bundle = new Bundle();
        if (personInfo != null) {
            bundle.putParcelable("personInfo", personInfo);
        }
        zhouqiFragment.setArguments(bundle);

        // Page order follows insertion: DanciFragment is page 0 and ZhouqiFragment page 1, which
        // the click and page handlers assume. Only ZhouqiFragment is given arguments.
        mFragmentList.add(danciFragment);
        mFragmentList.add(zhouqiFragment);

    }

    public void initView() {

        mViewPager = (NoScrollViewPager) findViewById(R.id.ViewPagerLayout);
        mViewPager.setNoScroll(true);
        firstLinearLayout = (LinearLayout) findViewById(R.id.firstLinearLayout);
        firstLinearLayout.setOnClickListener(this);
        secondLinearLayout = (LinearLayout) findViewById(R.id.secondLinearLayout);
        secondLinearLayout.setOnClickListener(this);
        redlayout = (LinearLayout) findViewById(R.id.redlayout);
        threeLinearLayout = (LinearLayout) findViewById(R.id.threeLinearLayout);
        threeLinearLayout.setOnClickListener(this);
        firstTextView = (TextView) findViewById(R.id.firstTextView);
        secondTextView = (TextView) findViewById(R.id.secondTextView);
        threeTextView = (TextView) findViewById(R.id.threeTextView);
        zhouqiline = (ImageView) findViewById(R.id.zhouqiline);
        danciline = (ImageView) findViewById(R.id.danciline);
    }

    class ViewPagetOnPagerChangedLisenter implements
            ViewPager.OnPageChangeListener {

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected");
            // Builds a one-hot array from the position and passes it to the tab layouts. Example:
            // position 1 gives false, true, false, so the second layout is marked selected while
            // the colours below highlight the third tab's text.
            boolean flags[] = new boolean[titleName.length];
            flags[position] = true;
            updateBottomLinearLayoutSelect(flags[0], flags[1], flags[2]);
            // Positions other than 0 and 1 change only the selected states; colours and underlines
            // stay as they were.
            if (position == 0) {
                danciline.setVisibility(View.VISIBLE);
                zhouqiline.setVisibility(View.GONE);
                firstTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.black));
            } else if (position == 1) {
                danciline.setVisibility(View.GONE);
                zhouqiline.setVisibility(View.VISIBLE);
                firstTextView.setTextColor(getResources().getColor(R.color.black));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
            }
        }

        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged");
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The tab cases set the page and all styling themselves, the same
        // styling onPageSelected sets, so the two paths must be changed together. Ids with no case
        // here, such as secondLinearLayout's, do nothing.
        switch (v.getId()) {
            case R.id.title_left_btn:
                QingjiaActivity.this.finish();
                break;
            case R.id.threeLinearLayout:
                danciline.setVisibility(View.GONE);
                zhouqiline.setVisibility(View.VISIBLE);
                firstTextView.setTextColor(getResources().getColor(
                        R.color.black));
                secondTextView.setTextColor(getResources().getColor(
                        R.color.black));
                threeTextView.setTextColor(getResources().getColor(
                        R.color.buttoncolor));
                // Page 1 is ZhouqiFragment, the second entry in mFragmentList; the third tab, not
                // the second, leads to it.
                mViewPager.setCurrentItem(1);
                updateBottomLinearLayoutSelect(false, false, true);
                break;

            case R.id.firstLinearLayout:
                // Page 0 is DanciFragment, shown with the first tab coloured and danciline
                // visible.
                mViewPager.setCurrentItem(0);
                firstTextView.setTextColor(getResources().getColor(
                        R.color.buttoncolor));
                danciline.setVisibility(View.VISIBLE);
                zhouqiline.setVisibility(View.GONE);
                secondTextView.setTextColor(getResources().getColor(
                        R.color.black));
                threeTextView.setTextColor(getResources().getColor(
                        R.color.black));
                updateBottomLinearLayoutSelect(true, false, false);
                break;

            case R.id.title_left_img_btn:
                QingjiaActivity.this.finish();
                break;
            case R.id.title_right_btn:
                // Opens the same list screen as the 记录 text below.
                QingjiaActivity.this.startActivity(new Intent(QingjiaActivity.this, QingjiaListActivity.class));
                break;

            case R.id.title_right_text:
                Log.w("zhixinghaha==","haha");
                QingjiaActivity.this.startActivity(new Intent(QingjiaActivity.this, QingjiaListActivity.class));
                break;

        }

    }

    /**
     * Sets each tab layout's selected state from its argument; every call in this class passes
     * exactly one true.
     */
    private void updateBottomLinearLayoutSelect(boolean firstSelected, boolean secondSelected,
                                                boolean thirdSelected) {

        firstLinearLayout.setSelected(firstSelected);
        secondLinearLayout.setSelected(secondSelected);
        threeLinearLayout.setSelected(thirdSelected);

    }

}
