/*
 * Runs the "my" tab: it shows the user's name and a list of rows that each open another screen,
 * start map navigation, check for an update or log out. Two settings live in
 * SharedPreferencesHelper. The grab-reminder type is stored under "grab_push_type" as one of three
 * channel strings that match the three labels in remindTypes. The no-disturbing flag is stored
 * under "isNoDisturbing" and is written only after MyInfoPresenter confirms through
 * onUpdateMuteConfig; onFailed turns the switch back to that stored value. The fragment opts in to
 * EventBus, and an "eventmsg_show_enablesign" event makes the sign row visible.
 */
package com.mivanor.hours.ui.my.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huangyou.baselib.base.BaseEventMsg;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseFragment;
import com.mivanor.hours.ui.PhoneLogActivity;
import com.mivanor.hours.ui.QRCodeActivity;
import com.mivanor.hours.ui.QingjiaActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.my.activity.WalletActivity;
import com.mivanor.hours.ui.my.presenter.MyInfoPresenter;
import com.mivanor.hours.ui.my.activity.MessageActivity;
import com.mivanor.util.ACache;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.MapUtils;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UpdateUtil;
import com.mivanor.util.UserManage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pickerview.PickerUils;
import pickerview.listener.OnOptionsSelectListener;

/**
 * 我的--信息
 */
public class MyInfoFragment extends BaseFragment<MyInfoPresenter> implements View.OnClickListener, MyInfoPresenter.MyInfoVeiw {
    /**
     * Request code passed when asking for fine location from either navigation row.
     */
    private final int REQUEST_GPS = 200;
    /**
     * Compared against in onActivityResult to pick out a QR scan result.
     */
    private final int REQUEST_SCAN = 208;
    private LoginInfo loginInfo;

    SharedPreferencesHelper mSPHelper;

    RelativeLayout rlLogout, re_mycoallist, rlMsg, rlHome, rlCompany;
    private RelativeLayout rlWallet, re_code;
    RelativeLayout rlLeave;
    private RelativeLayout rlGrabRemind;
    private TextView tvGrabRemind;
    RelativeLayout rlLeaveSign;
    RelativeLayout myask_ll;
    private SwitchCompat scNoDisturbing;

    LinearLayout rlVersion;
    private TextView versionCode;

    public TextView tv_nofxid;
    public TextView tv_noname;
    /**
     * Index order must match the channel strings in initData and in the picker listener: 0 is
     * "channel_grab", 1 is "channel_grab_always" and 2 is "channel_grab_none".
     */
    List<String> remindTypes;

    ACache aCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.frame_myinfo;
    }

    @Override
    protected void initView(View view) {
        mSPHelper = new SharedPreferencesHelper();

        // May be null; the name and message checks below guard for this, and the home row relies
        // on its try block.
        loginInfo = UserManage.getInstance().getLoginUserInfo();
        aCache = ACache.get(getActivity());
        ((TextView) mView.findViewById(R.id.title_text)).setText(R.string.title_my);

        rlLogout = mView.findViewById(R.id.rl_logout);
        rlWallet = mView.findViewById(R.id.rl_wallet);
        rlMsg = mView.findViewById(R.id.rl_msg);
        rlLeave = mView.findViewById(R.id.rl_leave);
        rlLeaveSign = mView.findViewById(R.id.rl_leave_sign);
        re_mycoallist = mView.findViewById(R.id.re_mycoallist);
        rlVersion = mView.findViewById(R.id.rl_version);
        rlCompany = mView.findViewById(R.id.re_company);
        rlHome = mView.findViewById(R.id.re_home);
        re_code = mView.findViewById(R.id.re_code);
        rlGrabRemind = mView.findViewById(R.id.rl_grab_remind);
        tvGrabRemind = mView.findViewById(R.id.tv_grab_remind);
        scNoDisturbing = mView.findViewById(R.id.sc_nodisturbing);
        versionCode = mView.findViewById(R.id.versioncode);
        versionCode.setText("当前版本是2.9.7");

        tv_nofxid = mView.findViewById(R.id.tv_nofxid);
        tv_noname = mView.findViewById(R.id.tv_noname);
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getName())) {
            tv_noname.setText(loginInfo.getName());
        }
        // The message row is hidden when there is no login, or when both Hx credentials are empty;
        // if either one is set, the row stays.
        if (loginInfo == null || (TextUtils.isEmpty(loginInfo.getHxPassword()) && TextUtils.isEmpty(loginInfo.getHxUserName()))) {
            rlMsg.setVisibility(View.GONE);
        }
        myask_ll = mView.findViewById(R.id.myask_ll);
        rlLogout.setOnClickListener(this);
        rlWallet.setOnClickListener(this);
        rlLeave.setOnClickListener(this);
        rlLeaveSign.setOnClickListener(this);
        re_mycoallist.setOnClickListener(this);
        myask_ll.setOnClickListener(this);
        rlVersion.setOnClickListener(this);
        rlHome.setOnClickListener(this);
        rlCompany.setOnClickListener(this);
        re_code.setOnClickListener(this);
        rlMsg.setOnClickListener(this);
        rlGrabRemind.setOnClickListener(this);

        // The stored state is applied before the listener is attached, so restoring it does not
        // send an update to the server.
        scNoDisturbing.setChecked(mSPHelper.getSPBoolean("isNoDisturbing", false));
        scNoDisturbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch stays disabled until the presenter answers through onUpdateMuteConfig
                // or onFailed, which both re-enable it, so taps cannot stack requests. onFailed's
                // turn back happens while it is still disabled and sends nothing.
                if (!buttonView.isEnabled()) {
                    return;
                }
                buttonView.setEnabled(false);
                mPresenter.updateMuteConfig(isChecked, true);
            }
        });
    }
    @Override
    protected void initData() {

        remindTypes = new ArrayList<>();
        remindTypes.add("响一次");
        remindTypes.add("响个不停");
        remindTypes.add("不响");

        // A missing key defaults to "channel_grab" and shows the first label; any other stored
        // string matches no case and leaves the layout's own text.
        String pushType = (String) mSPHelper.getSharedPreference("grab_push_type", "channel_grab");
        switch (pushType) {
            case "channel_grab":
                tvGrabRemind.setText(remindTypes.get(0));
                break;
            case "channel_grab_always":
                tvGrabRemind.setText(remindTypes.get(1));
                break;
            case "channel_grab_none":
                tvGrabRemind.setText(remindTypes.get(2));
                break;
        }
        // One-time sync. On the first run the counter is 0, so it is set to 1 and the stored flag
        // is pushed with the second argument false; later runs skip this. The counter is set
        // before the request, so a failed first sync is not retried.
        int muteSyncCount = mSPHelper.getSPInt("isNoDisturbing_count", 0);
        if (muteSyncCount == 0) {
            mSPHelper.put("isNoDisturbing_count", 1);
            mPresenter.updateMuteConfig(mSPHelper.getSPBoolean("isNoDisturbing", false), false);
        }
    }


    @Override
    protected boolean isUseEventBus() {
        // Returning true opts this fragment in to EventBus delivery for onGetEventBus.
        return true;
    }

    @Override
    protected MyInfoPresenter initPresenter() {
        return new MyInfoPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_logout:
                logout();
                break;

            case R.id.rl_msg:
                MessageActivity.jumpTo(getContext());
                break;

            case R.id.rl_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class));
                break;
            case R.id.rl_leave:
                startActivity(new Intent(getActivity(), QingjiaActivity.class));
                break;
            case R.id.rl_leave_sign:
                SignActivity.jumpTo(getActivity());
                break;
            case R.id.re_mycoallist:
                startActivity(new Intent(getActivity(), PhoneLogActivity.class));
                break;

            case R.id.rl_version: {
                checkUpdate();

            }
                break;
            case R.id.re_home: {
                // Without the permission, the tap only asks for it; the user must tap again after
                // granting to start navigation.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
                } else {
                    try {
                        // The stored latitude and longitude are strings; a null login, a null
                        // value or non-numeric text throws, the exception is only printed, and no
                        // navigation starts.
                        MapUtils.goToNaviActivity(getContext(), loginInfo.getAddress(), Double.parseDouble(loginInfo.getLatitude()),
                                Double.parseDouble(loginInfo.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            break;
            case R.id.re_company: {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
                } else {
                    // Uses a fixed label and fixed coordinates, so nothing from the login is read
                    // here.
                    MapUtils.goToNaviActivity(getContext(), "示例办公楼", 39.896311, 116.327668);
                }
            }
            break;
            case R.id.re_code: {

                startActivity(new Intent(getActivity(), QRCodeActivity.class));

            }
            break;

            case R.id.rl_grab_remind:
                // options1 is the chosen index into remindTypes; the label is shown, then the
                // matching channel string is saved.
                PickerUils.showOptionsPicker(getActivity(), remindTypes, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        tvGrabRemind.setText(remindTypes.get(options1));
                        switch (options1) {
                            case 0:
                                mSPHelper.put("grab_push_type", "channel_grab");
                                break;
                            case 1:
                                mSPHelper.put("grab_push_type", "channel_grab_always");

                                break;
                            case 2:
                                mSPHelper.put("grab_push_type", "channel_grab_none");

                                break;
                        }

                    }
                });
                break;
        }
    }

    private void checkUpdate() {
        UpdateUtil updateUtil = new UpdateUtil(getActivity());
        // checkFailed is empty, so a failed check shows nothing, while an up-to-date app gets a
        // toast.
        updateUtil.checkUpdate(new UpdateUtil.UpdateCallback() {
            @Override
            public void checkFailed() {

            }

            @Override
            public void onNoNeedUpdate() {
                ToastUtil.show("已是最新版本");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //扫描二维码回调
        if (requestCode == REQUEST_SCAN) {
            // Only result code 1 is read; the scanned text under "result" is logged and not used
            // further.
            if (resultCode == 1) {
                Bundle bundle = data.getExtras();
                String resultmyinfo = bundle.getString("result");
                Log.w("resultmyinfo==", resultmyinfo);

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetEventBus(BaseEventMsg eventMsg) {
        switch (eventMsg.getType()) {
            // This case only makes the sign row visible; nothing here hides it again, and every
            // other event type is ignored.
            case "eventmsg_show_enablesign":
                rlLeaveSign.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void logout() {//退出登录


        // Logging out is handed entirely to Exit, the same call DanciFragment makes on an expired
        // token.
        new LoaddataFromServer_hy().Exit(getActivity());

    }


    @Override
    public void onUpdateMuteConfig(boolean isNoDisturbing) {
        // Re-enables the switch and stores the flag the presenter reports, which becomes the value
        // onFailed returns to later.
        scNoDisturbing.setEnabled(true);
        mSPHelper.put("isNoDisturbing", isNoDisturbing);
    }

    @Override
    public void onFailed(Throwable e) {
        // Turns the switch back to the stored flag, which a failure leaves as it was, and
        // re-enables it.
        scNoDisturbing.setChecked(mSPHelper.getSPBoolean("isNoDisturbing", false));
        scNoDisturbing.setEnabled(true);
        // The switch is restored first, then the base class handles the error.
        super.onFailed(e);
    }
}
