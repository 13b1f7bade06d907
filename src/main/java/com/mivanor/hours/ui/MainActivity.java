/*
 * Runs the main tabbed screen. It keeps three fragments (order list, grab, my info) in
 * R.id.main_fragment and switches between them with setCurrentItem, which shows one fragment and
 * hides the others. Tab taps and the pageIndex/itemIndex intent extras, read both at launch and in
 * onNewIntent, choose the tab. On start it logs into the chat service and asks for storage and
 * location permissions. Once every requested permission is granted, an update check runs; when no
 * update is needed, it queries orders of status "4" and starts a background service if any exist.
 * It also builds two EasyFloat windows that are hidden as soon as they are created, and reports
 * presenter results for worker status, call logs and signing.
 */
package com.mivanor.hours.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huangyou.baselib.base.BaseEventMsg;
import com.huangyou.baselib.bean.ListBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.hyphenate.chat.EMClient;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.AppFloatDefaultAnimator;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.interfaces.OnInvokeView;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.lzf.easyfloat.utils.DefaultNotificationKt;
import com.mivanor.data.MapManager;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.entity.Task;
import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.dialog.SignDialog;
import com.mivanor.hours.ui.grab.GrabFragment;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.my.fragment.MyInfoFragment;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.hours.ui.presenter.MainPresenter;
import com.mivanor.im.EaseLoginHelper;
import com.mivanor.jpush.PushUtils;
import com.mivanor.net.ServiceManager;
import com.mivanor.remind.service.TimingTaskService;
import com.mivanor.util.LongRunningService;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UpdateUtil;
import com.mivanor.util.UserManage;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends MvpActivity<MainPresenter> implements View.OnClickListener, EaseLoginHelper.EaseLoginCallback, MainPresenter.MainView {
    /**
     * Static, so every instance shares it and other classes can read it; the code shown only
     * clears it, in onPause.
     */
    public static boolean isForeground;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private ImageView thirdImageView;
    private TextView firstTextView;
    private TextView secondTextView;
    private TextView threeTextView;
    public LinearLayout firstLinearLayout;
    public LinearLayout secondLinearLayout;
    public LinearLayout threeLinearLayout;
    public LinearLayout redlayout;
    private FragmentManager supportFragmentManager;
    /**
     * Count of granted entries in the latest REQUEST_EXTERNAL_STORAGE result; it is reset to 0 at
     * the start of each such result.
     */
    int grantedCount = 0;
    /**
     * Used once, in initView, where loginToEase is passed a null callback, so this activity's
     * onEaseLoginSuccess/onEaseLoginFailed are not handed to it there.
     */
    private EaseLoginHelper mEaseLoginHelper = new EaseLoginHelper();
    LoginInfo loginInfo;

    private EditText msgText;
    private static final String TAG = "MessageActivity.TAG";
    /**
     * One request code covers the whole batch from initPermission, so onRequestPermissionsResult
     * treats the reply as one group.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Starts the update check; only the no-update path goes on to getUnFeedbackList, so a failed
     * check never queries the order list.
     */
    public void checkUpdate() {
        UpdateUtil updateUtil = new UpdateUtil(this);
        updateUtil.checkUpdate(new UpdateUtil.UpdateCallback() {
            @Override
            public void onNoNeedUpdate() {
                getUnFeedbackList();
            }

            @Override
            public void checkFailed() {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the FragmentManager has already re-attached the fragments from
        // the earlier instance. They are looked up by the class-name tags the else branch used,
        // instead of adding new copies on top of them.
        if (savedInstanceState != null) {
            // 系统回收时, 恢复fragment, 不在重新创建fragment
            int stateIndex = savedInstanceState.getInt(FRAGMENT_TAG);

            // Drops any entries already in the list, such as the fresh instances addFragment
            // creates, so the list indexes only the restored fragments.
            if (mFragmentList != null && mFragmentList.size() > 0) {
                mFragmentList.clear();
            } else {
                mFragmentList = new ArrayList<>();
            }

            if (supportFragmentManager == null) {
                supportFragmentManager = getSupportFragmentManager();
            }
            OrderNewFragment orderFragment = (OrderNewFragment) supportFragmentManager.findFragmentByTag(OrderNewFragment.class.getName());
            GrabFragment grabFragment = (GrabFragment) supportFragmentManager.findFragmentByTag(GrabFragment.class.getName());
            MyInfoFragment myInfoFragment = (MyInfoFragment) supportFragmentManager.findFragmentByTag(MyInfoFragment.class.getName());

            // The order must match addFragment and the tab indices: 0 order, 1 grab, 2 my info.
            mFragmentList.add(orderFragment);
            mFragmentList.add(grabFragment);
            mFragmentList.add(myInfoFragment);

            // stateIndex comes from onSaveInstanceState. setCurrentItem below then applies the
            // intent's pageIndex, which decides the tab finally shown.
            setShowFragment(stateIndex);
        } else {
            supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            // Adds whatever addFragment has put into mFragmentList; if the list is still empty
            // here, nothing is added. Each fragment is tagged with its class name so the restore
            // branch can find it.
            for (int i = 0; i < mFragmentList.size(); i++) {
                transaction.add(
                        R.id.main_fragment,
                        mFragmentList.get(i),
                        mFragmentList.get(i).getClass().getName()
                );
                // Every fragment except index 0 is hidden, so the first tab is the one visible
                // after the first commit.
                if (i > 0) transaction.hide(mFragmentList.get(i));
            }
            //提交事务
            transaction.commit();
        }

        // Missing extra defaults to tab 0; values outside 0..2 leave the tabs and fragments
        // unchanged.
        int index = getIntent().getIntExtra("pageIndex", 0);
        setCurrentItem(index);
    }

    /**
     * Uses one transaction per fragment. For example, index 1 with three fragments hides 0, shows
     * 1 and hides 2; an index outside the list hides all of them. commitAllowingStateLoss lets the
     * switch run even after state has been saved, as it can when onNewIntent arrives, instead of
     * throwing.
     */
    public void setShowFragment(int index) {
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (i == index) {
                supportFragmentManager.beginTransaction().show(mFragmentList.get(index)).commitAllowingStateLoss();
            } else {
                supportFragmentManager.beginTransaction().hide(mFragmentList.get(i)).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Positions in this list are the tab indices used by setCurrentItem, onClick and the float
     * buttons.
     */
    private void addFragment() {
        mFragmentList.add(OrderNewFragment.newInstance(OrderNewFragment.ORDER_STATUS_UNORDER));
        mFragmentList.add(new GrabFragment());
        mFragmentList.add(new MyInfoFragment());
    }

    @Override
    public void initView() {
        // The three bottom tabs share this activity as click listener; onClick maps their ids to
        // tab indices 0, 1 and 2.
        firstLinearLayout = findViewById(R.id.firstLinearLayout);
        firstLinearLayout.setOnClickListener(this);
        secondLinearLayout = findViewById(R.id.secondLinearLayout);
        secondLinearLayout.setOnClickListener(this);
        redlayout = findViewById(R.id.redlayout);
        threeLinearLayout = findViewById(R.id.threeLinearLayout);
        threeLinearLayout.setOnClickListener(this);
        firstImageView = (ImageView) findViewById(R.id.firstImageView);
        secondImageView = (ImageView) findViewById(R.id.secondImageView);
        thirdImageView = (ImageView) findViewById(R.id.threeImageView);
        firstTextView = (TextView) findViewById(R.id.firstTextView);
        secondTextView = (TextView) findViewById(R.id.secondTextView);
        threeTextView = (TextView) findViewById(R.id.threeTextView);

        // Reads the stored login info and starts the chat-service login with it.
        loginInfo = UserManage.getInstance().getLoginUserInfo();
        mEaseLoginHelper.loginToEase(loginInfo, null);
        msgText = findViewById(R.id.msg_rec);
        // Fills mFragmentList for the non-restored branch of onCreate.
        addFragment();

        // Leads to checkUpdate either directly or after the permission dialog, in
        // onRequestPermissionsResult.
        initPermission();

        // The floats need the overlay permission. If it is missing, the user is sent to grant it,
        // and the floats are built only if the result is true; a refusal leaves no float at all.
        if (PermissionUtils.checkPermission(this)) {
            initOrderEasyFloat();
        } else {
            PermissionUtils.requestPermission(this, new OnPermissionResult() {
                @Override
                public void permissionResult(boolean isOpen) {
                    if (isOpen) {
                        initOrderEasyFloat();
                    }
                }
            });
        }
    }

    @Override
    protected void initData() {

        EMClient.getInstance().chatManager().loadAllConversations();    // 加载会话列表
        EMClient.getInstance().groupManager().loadAllGroups();  // 加载群组列表

        // Location updates start on every initData run; the result handling lives in MapManager.
        MapManager.getInstance().startLocation(this);

        // Notification channels exist only from API 26. The channel id is read from the
        // "grab_push_type" preference, defaulting to "channel_grab".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            SharedPreferencesHelper sp = new SharedPreferencesHelper();
            String channelId = (String) sp.getSharedPreference("grab_push_type", "channel_grab");
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            int importance = notificationChannel.getImportance();
            // IMPORTANCE_NONE means the user has switched this channel off, so the channel's own
            // system settings page is opened and a toast asks the user to turn it back on.
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                @SuppressLint("InlinedApi")
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                        .putExtra(Settings.EXTRA_CHANNEL_ID, notificationChannel.getId());
                startActivity(intent);
                ToastUtil.show("请手动将通知打开");

            }
        }

        // Started on every initData call; the service itself decides what a repeated start does.
        startService(new Intent(getApplicationContext(), TimingTaskService.class));
        // The presenter answers through onGetWorkerStatus, which opens SignActivity.
        mPresenter.getWorkerStatus();
    }

    @Override
    protected MainPresenter initPresenter() {
        return new MainPresenter();
    }
    @Override protected int getLayoutResId() { return R.layout.activity_main; }

    /**
     * Collects only the permissions not yet granted. If all three are already held, checkUpdate
     * runs at once; otherwise it waits for the result under REQUEST_EXTERNAL_STORAGE.
     */
    private void initPermission() {
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), REQUEST_EXTERNAL_STORAGE);
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onEaseLoginSuccess() {

    }

    @Override
    public void onEaseLoginFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears this app's custom notifications each time the screen returns, then reloads call
        // logs, which arrive in onGetCallLogs.
        PushUtils.clearAllCusNotification(this);
        mPresenter.getCallLogsByDays(this);
    }

    /**
     * Receives intents such as those the float buttons send: the order float sends pageIndex 0
     * with itemIndex ORDER_STATUS_UNORDER, and the grab float sends pageIndex 1 alone.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushUtils.clearAllCusNotification(this);

        //点击悬浮窗的响应
        int pageIndex = intent.getIntExtra("pageIndex", 0);
        setCurrentItem(pageIndex);

        // itemIndex -1 asks the presenter for worker status again. The four order-status constants
        // each post their own EventBus string, and any other value posts nothing.
        if (pageIndex == 0) {
            int itemIndex = intent.getIntExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
            if (itemIndex == -1) {
                mPresenter.getWorkerStatus();
            } else {
                switch (itemIndex) {
                    case OrderNewFragment.ORDER_STATUS_UNORDER:
                        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unorder"));
                        break;
                    case OrderNewFragment.ORDER_STATUS_UNSIGN:
                        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unsign"));
                        break;
                    case OrderNewFragment.ORDER_STATUS_UNFEEDBACK:
                        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_unfeedback"));
                        break;
                    case OrderNewFragment.ORDER_STATUS_COMPLETE:
                        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_order_status_complete"));
                        break;
                }
            }

        } else if (pageIndex == 1) {
            EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_grab_refresh"));
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grantResults) {
        // permissions and grantResults are read as parallel arrays of the same length. An empty
        // result, as when the request is interrupted, or another request's result skips the
        // counting but is still forwarded to the fragments.
        if (request_code == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            grantedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    String p = permissions[i];
                } else {
                    // grantedCount counts the permissions this request granted.
                    grantedCount++;
                }
            }
            Log.w("j===", "" + grantedCount);
            // checkUpdate runs only when every permission initPermission asked for (one to three
            // of READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION) is
            // granted.
            if (grantedCount == grantResults.length) {
                checkUpdate();
            }
        }
        // Passes every result on to the fragments, so a fragment whose request was routed through
        // this activity still gets its answer.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(request_code, permissions, grantResults);
            }
        }
    }

    /**
     * Tab taps only switch the visible fragment; unknown ids fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.firstLinearLayout:
                setCurrentItem(0);
                break;
            case R.id.secondLinearLayout:
                setCurrentItem(1);
                break;
            case R.id.threeLinearLayout:
                setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 恢复fragment,用的参数
        outState.putInt(FRAGMENT_TAG, FRAGED_STATE_TAG);
    }

    /**
     * Value written under FRAGMENT_TAG in onSaveInstanceState and read back as stateIndex in
     * onCreate.
     */
    private int FRAGED_STATE_TAG = 0;
    /**
     * Built when the activity is constructed; addFragment or the restore branch fills it, and its
     * order defines the tab indices.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    private static final String FRAGMENT_TAG = "fragment_index";

    // 切换底部菜单的选中样式及显示的fragment
    private void setCurrentItem(int index) {
        // Every tab change writes 0 here, so onSaveInstanceState stores 0 whichever tab is shown.
        // index is the tab, 0..2; any other value changes nothing.
        FRAGED_STATE_TAG = 0;
        // Each case sets the selected icon and the buttoncolor text on one tab and the unselected
        // look on the other two, then shows the matching fragment.
        switch (index) {
            case 0:
                firstImageView.setBackgroundResource(R.drawable.zhuyeyes);
                secondImageView.setBackgroundResource(R.drawable.messagenopr);
                thirdImageView.setBackgroundResource(R.drawable.menop);
                firstTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.black));

                updateBottomLinearLayoutSelect(true, false, false);
                setShowFragment(index);
                break;
            case 1:
                firstImageView.setBackgroundResource(R.drawable.zhuyenop);
                secondImageView.setBackgroundResource(R.drawable.messageyesp);
                thirdImageView.setBackgroundResource(R.drawable.menop);
                firstTextView.setTextColor(getResources().getColor(R.color.black));
                secondTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                threeTextView.setTextColor(getResources().getColor(R.color.black));

                updateBottomLinearLayoutSelect(false, true, false);
                setShowFragment(index);
                break;
            case 2:
                firstImageView.setBackgroundResource(R.drawable.zhuyenop);
                secondImageView.setBackgroundResource(R.drawable.messagenopr);
                thirdImageView.setBackgroundResource(R.drawable.meyes);
                firstTextView.setTextColor(getResources().getColor(R.color.black));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                updateBottomLinearLayoutSelect(false, false, true);
                setShowFragment(index);
                break;
        }
    }

    /**
     * Sets each tab layout's selected state, which selector drawables in the layout can react to.
     */
    private void updateBottomLinearLayoutSelect(boolean firstLinearLayoutBoolean, boolean secondLinearLayoutBoolean, boolean threeLinearlayoutBoolean) {
        firstLinearLayout.setSelected(firstLinearLayoutBoolean);
        secondLinearLayout.setSelected(secondLinearLayoutBoolean);
        threeLinearLayout.setSelected(threeLinearlayoutBoolean);
    }

    /**
     * Page listener that mirrors setCurrentItem's tab styling for ViewPager swipes, without
     * switching any fragment.
     */
    class ViewPagetOnPagerChangedLisenter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "onPageScrollStateChanged");
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "onPageSelected");

            // The array is sized to mFragmentList, and indices 0..2 are read, so the list must
            // hold at least three fragments and position must be below its size.
            boolean[] isSelect = new boolean[mFragmentList.size()];
            isSelect[position] = true;
            updateBottomLinearLayoutSelect(isSelect[0], isSelect[1], isSelect[2]);
            if (position == 0) {
                firstImageView.setBackgroundResource(R.drawable.zhuyeyes);
                secondImageView.setBackgroundResource(R.drawable.messagenopr);
                thirdImageView.setBackgroundResource(R.drawable.menop);
                firstTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.black));
            } else if (position == 1) {
                firstImageView.setBackgroundResource(R.drawable.zhuyenop);
                secondImageView.setBackgroundResource(R.drawable.messageyesp);
                thirdImageView.setBackgroundResource(R.drawable.menop);
                firstTextView.setTextColor(getResources().getColor(R.color.black));
                secondTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
                threeTextView.setTextColor(getResources().getColor(R.color.black));
            } else if (position == 2) {
                firstImageView.setBackgroundResource(R.drawable.zhuyenop);
                secondImageView.setBackgroundResource(R.drawable.messagenopr);
                thirdImageView.setBackgroundResource(R.drawable.meyes);
                firstTextView.setTextColor(getResources().getColor(R.color.black));
                secondTextView.setTextColor(getResources().getColor(R.color.black));
                threeTextView.setTextColor(getResources().getColor(R.color.buttoncolor));
            }
        }

    }


    /**
     * Builds the always-shown, non-draggable, centered float tagged "xjj_order_float". Its button
     * hides the float and opens this activity on tab 0 with the unordered item, which onNewIntent
     * turns into the unordered event. FLAG_ACTIVITY_NEW_TASK is required because the start comes
     * from the application context, not an activity.
     */
    private void initOrderEasyFloat() {
        EasyFloat.with(this)
                .setLayout(R.layout.float_app, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        Button button = view.findViewById(R.id.btn);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EasyFloat.hideAppFloat(getApplicationContext(), "xjj_order_float");
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("flag", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("pageIndex", 0);
                                intent.putExtra("itemIndex", OrderNewFragment.ORDER_STATUS_UNORDER);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                })
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("xjj_order_float")
                .setDragEnable(false)
                .setGravity(Gravity.CENTER, 0, 0)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setAppFloatAnimator(new AppFloatDefaultAnimator())
                .startForeground(true, DefaultNotificationKt.floatNotification(this))
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        // The float is hidden as soon as it exists, so it appears only when
                        // something shows it by its tag. The grab float is built 10000 ms (10 s)
                        // later; Handler() binds to the looper of the thread running this
                        // callback.
                        if (isCreated) {
                            System.out.println("================");
                            EasyFloat.hideAppFloat(getApplicationContext(), "xjj_order_float");

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initGrabEasyFloat();
                                }
                            }, 10000);
                        }
                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void touchEvent(@NonNull View view, @NonNull MotionEvent event) {

                    }

                    @Override
                    public void drag(@NonNull View view, @NonNull MotionEvent event) {

                    }

                    @Override
                    public void dragEnd(@NonNull View view) {

                    }
                }).show();
    }

    /**
     * Same setup as the order float, under tag "xjj_grab_float" with its own title text. Its
     * button opens tab 1, which onNewIntent answers with the grab refresh event; like the order
     * float, it is hidden on creation.
     */
    private void initGrabEasyFloat() {
        EasyFloat.with(this)
                .setLayout(R.layout.float_app, new OnInvokeView() {
                    @Override
                    public void invoke(View view) {
                        Button button = view.findViewById(R.id.btn);
                        TextView textView = view.findViewById(R.id.tv_title);
                        textView.setText("有新的抢单了，快去看看吧");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EasyFloat.hideAppFloat(getApplicationContext(), "xjj_grab_float");
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("flag", "1");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("pageIndex", 1);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                })
                .setShowPattern(ShowPattern.ALL_TIME)
                .setSidePattern(SidePattern.RESULT_HORIZONTAL)
                .setTag("xjj_grab_float")
                .setDragEnable(false)
                .setGravity(Gravity.CENTER, 0, 0)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setAppFloatAnimator(new AppFloatDefaultAnimator())
                .startForeground(true, DefaultNotificationKt.floatNotification(this))
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, @Nullable String msg, @Nullable View view) {
                        if (isCreated) {
                            EasyFloat.hideAppFloat(getApplicationContext(), "xjj_grab_float");
                        }
                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void touchEvent(@NonNull View view, @NonNull MotionEvent event) {

                    }

                    @Override
                    public void drag(@NonNull View view, @NonNull MotionEvent event) {

                    }

                    @Override
                    public void dragEnd(@NonNull View view) {

                    }
                }).show();
    }

    /**
     * Requests page 1, ten items, of orders with status "4". Both subscribeOn and observeOn use
     * the io scheduler, so onSuccess and onFail run off the main thread and must not touch views.
     */
    private void getUnFeedbackList() {
        PostListInfo postListInfo = new PostListInfo();
        postListInfo.setPageNo(1);
        postListInfo.setPageSize("10");

        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setOrderStatus("4");
        postListInfo.setOrder(statusInfo);

        RequestBody body = RequestBodyBuilder.getBuilder().createBody(postListInfo);
        ServiceManager.getApiService().orderListByStatus(body).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new BaseObserver<ResponseBean<ListBean<Task>>>() {
                    @Override
                    public void onSuccess(ResponseBean<ListBean<Task>> value) {
                        // Any non-empty first page starts the service; with the page size of 10, a
                        // count of 1 starts it just as a count of 10 does.
                        if (value.getData().getList().size() > 0) {
                            openFeedBackService();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Errors go to the base class's onFailed handler.
                        onFailed(e);
                    }
                });
    }

    /**
     * Started only from getUnFeedbackList, after a non-empty order result.
     */
    private void openFeedBackService() {
        startService(new Intent(getApplicationContext(), LongRunningService.class));
    }

    @Override
    public void onGetWorkerStatus() {
        // The event goes out before SignActivity opens, so subscribers learn that signing is
        // enabled before the new screen takes over.
        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_show_enablesign"));
        SignActivity.jumpTo(this);
    }

    @Override
    public void onGetCallLogs(List<WorkerCallLog> list) {
        // Stores the list in the UserManage singleton so other screens read the latest logs
        // fetched in onResume.
        UserManage.getInstance().setCallLogList(list);
    }

    @Override
    public void onSignSuccess() {
        // Created on first use, so a success that arrives before any dialog was built still has
        // one to dismiss.
        if(signDialog==null){
            signDialog = SignDialog.newInstance();
        }
        signDialog.dismissDialog();
    }

    /**
     * Created lazily in onSignSuccess; null until the first successful sign.
     */
    SignDialog signDialog;
}
