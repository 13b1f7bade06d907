/*
 * Login screen: it checks the phone number and password, signs in through the API, then makes a
 * second request for chat credentials before opening MainActivity. A successful login saves the
 * returned LoginInfo through UserManage, registers push tags and mute mode, stores the username in
 * the "config" preferences, starts LongRunningService and then calls getHuanXinInfo. That call
 * either logs into chat through EaseLoginHelper, whose callbacks finish the flow, or goes straight
 * to MainActivity when no credentials come back or the request fails. The ProgressDialog created
 * in login is dismissed at each of those ends. The static jumpLogin helpers do the reverse: they
 * end the session and bring this screen up.
 */
package com.mivanor.hours.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.mivanor.data.GlobalData;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.common.WebViewActivity;
import com.mivanor.im.DemoHelper;
import com.mivanor.im.EaseLoginHelper;
import com.mivanor.jpush.PushUtils;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.Contant;
import com.mivanor.util.LongRunningService;
import com.mivanor.util.SharedPreferencesHelper;
import com.mivanor.util.SoundUtils;
import com.mivanor.util.SpanUtil;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UpdateUtil;
import com.mivanor.util.UserManage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.RequestBody;

import utils.AppUtils;

public class LoginActivity extends MvpActivity implements View.OnClickListener, EaseLoginHelper.EaseLoginCallback {
    Button login;
    EditText username;
    EditText password;
    TextView tvRegister,tvWxAPP;
    private CheckBox cb;
    private TextView tvAgreement;
    private ProgressDialog dialog;
    /**
     * Its loginToEase reports back through this activity's EaseLoginCallback methods.
     */
    private EaseLoginHelper mEaseLoginHelper = new EaseLoginHelper();
    /**
     * Request code passed to RegisterActivity when registration is opened.
     */
    private static final int REQUESTCODE_REGISTER = 100;
    TextView experience;

    /**
     * Logs out of the chat helper, clears the stored login and releases sound playback before
     * navigating, so this cleanup runs even when activity is null. NEW_TASK with CLEAR_TASK
     * empties the back stack so Back cannot return to signed-in screens, and the caller is
     * finished too.
     */
    public static void jumpLogin(Activity activity){
        DemoHelper.getInstance().logout(true,null);
        // 清除保存的用户信息
        UserManage.getInstance().clearLoginInfo();
        // 释放播放资源
        SoundUtils.releasePlayer();
        if(activity !=null){
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Variant for callers that only have a Context; NEW_TASK is required to start an activity from
     * a plain Context, and there is no activity to finish.
     */
    public static void jumpLogin(Context context){
        DemoHelper.getInstance().logout(true,null);
        // 清除保存的用户信息
        UserManage.getInstance().clearLoginInfo();
        // 释放播放资源
        SoundUtils.releasePlayer();
        if(context !=null){
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * setFlags replaces all flags with the caller's value, so the back stack is cleared only if
     * flag includes CLEAR_TASK.
     */
    public static void jumpLogin(Activity activity,int flag){
        DemoHelper.getInstance().logout(true,null);
        // 清除保存的用户信息
        UserManage.getInstance().clearLoginInfo();
        // 释放播放资源
        SoundUtils.releasePlayer();

        if(activity !=null){
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(flag);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @Override
    protected void initView() {
        cb = (CheckBox) findViewById(R.id.cb);
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        login = (Button) findViewById(R.id.login);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        password = (EditText) findViewById(R.id.password);
        username = (EditText) findViewById(R.id.username);
        experience = (TextView)findViewById(R.id.experience);
        tvWxAPP = (TextView)findViewById(R.id.tv_wxapp);

        experience.setOnClickListener(this);
        login.setOnClickListener(this);
        tvWxAPP.setOnClickListener(this);
        // The agreement box starts unchecked on every launch, so login is refused until the user
        // ticks it.
        cb.setChecked(false);
        tvRegister.setOnClickListener(this);
        findViewById(R.id.logo).setOnClickListener(this);
        // Offsets 6 and 12 mark the part of the sentence that holds the agreement title; that part
        // is underlined and opens the agreement page when tapped.
        SpanUtil.setUnderLine("已阅读并同意《用户协议》。", R.color.buttoncolor, 6, 12, tvAgreement, new SpanUtil.OnTextClickListener() {
            @Override
            public void onTextClick(View widget) {
                // 用户协议
                WebViewActivity.jumpTo(LoginActivity.this, "https://api.app.example/app/user/userIndex");
            }
        });
    }

    @Override
    protected void initData() {
        // Clears push tags and alias from any earlier session; new ones are set only after login
        // succeeds.
        PushUtils.cleanTagAndAlias(this);
        // 清除所有通知栏的通知
        PushUtils.clearAllCusNotification(this);

        checkUpdate();

        // Fills in the phone field with the username saved by the last successful login, or empty
        // text on first use.
        SharedPreferencesHelper helper =  new SharedPreferencesHelper("config");
        String name = (String)helper.getSharedPreference("username","");
        username.setText(name);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected BasePresenter initPresenter() {
        // No presenter: the login and credential requests are made directly from this activity.
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_wxapp:
                // The mini program can't be opened without the app installed, so in that case only
                // a toast is shown.
                if (AppUtils.isWeixinAvilible(getApplicationContext())){
                    IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID");
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序ID
                    req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                    api.sendReq(req);
                }else {
                    ToastUtil.show("请安装微信");
                }
                break;
            case R.id.logo:
                // Counts taps on the logo; the debug toast appears only on exactly the tenth tap,
                // not on later ones.
                GlobalData.unUploadCount++;
                if(GlobalData.unUploadCount==10){
                    ToastUtil.showInDebug("unUploadCount==10");
                }
                break;
            case R.id.tv_register:
                RegisterActivity.startForResult(this,REQUESTCODE_REGISTER);
                break;
            case R.id.login:
                String usernameStr = username.getText().toString();
                String passwordStr = password.getText().toString();
                boolean isAgree = cb.isChecked(); // 是否同意用户协议


                login(usernameStr,passwordStr,isAgree);
                break;
            case R.id.experience:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first problem: empty phone, then empty password, then an
     * unticked agreement. Only when all three pass is the progress dialog shown and the request
     * sent.
     */
    public void login(final String userName, String password, boolean isAgree){
        if(userName.equals("")){
            showToast("手机号不能为空");
        }else if(password.equals("")) {
            showToast("密码不能为空");
        }else if(!isAgree){
            showToast("请勾选同意下方的《用户协议》");
        }else {
            dialog = new ProgressDialog(this);
            dialog.show();
            dialog.setMessage("正在加载中...");
            // The password is never sent as typed: Contant.PASS_STRING is appended, the result is
            // hashed with Contant.md5 and then uppercased, so the server must compare against the
            // same derived form.
            String passMD5 = Contant.md5(password + Contant.PASS_STRING);
            passMD5 = passMD5.toUpperCase();

            RequestBody requestBody = RequestBodyBuilder.getBuilder()
                    .add("telephone", userName)
                    .add("password",passMD5)
                    .build();


            ServiceManager.getApiService().login(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResponseBean<LoginInfo>>() {
                        @Override
                        public void onSuccess(ResponseBean<LoginInfo> bean) {
                            if(bean.isSuccess()){
                                PushUtils.setTagAndAlias(LoginActivity.this, bean.getData());
                                //第二种形式的调用
                                PushUtils.setUTagAndAlias(LoginActivity.this, bean.getData());
                                MobclickAgent.onProfileSignIn(userName);

                                LoginInfo loginInfo = bean.getData();
                                // Saved before getHuanXinInfo runs, because that callback reads
                                // the stored LoginInfo back from UserManage and adds the chat
                                // credentials to it.
                                UserManage.getInstance().saveLoginUser(loginInfo);

                                //set silent mode
                                SharedPreferencesHelper helper = new SharedPreferencesHelper("config");
                                // A server value of 1 turns mute mode on; any other value turns it
                                // off.
                                boolean isMuteMode = loginInfo.getIsMute() == 1?true:false;
                                PushUtils.setMuteMode(getApplicationContext(),isMuteMode);
                                helper.put("isNoDisturbing",isMuteMode);
                                helper.put("isNoDisturbing_count",1);
                                // Stored so initData can fill in the phone field next time.
                                helper.put("username",userName);
                                //开启反馈服务
                                openFeedBackService();
                                //调创建环信id
                                getHuanXinInfo();
                                showToast("登录成功");
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // Closes the dialog so the user can try again after a failed request.
                            dialog.dismiss();
                            onFailed(e);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    private void openFeedBackService() {
        Intent startIntent = new Intent(getApplicationContext(),LongRunningService.class);
        getApplicationContext().startService(startIntent);
    }

    //登录环信的回调
    @Override
    public void onEaseLoginFailed(final int errorCode, final String message) {
        // Posted to the UI thread before it touches the dialog and the toast; after a chat login
        // failure the user stays on this screen with the dialog closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                showToast(getString(R.string.Login_failed) + message);
            }
        });
    }

    @Override
    public void onEaseLoginSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                // Chat login finished: the sign-in flow ends by opening MainActivity and closing
                // this screen.
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Second step after a successful login. It depends on the LoginInfo just saved and on dialog
     * still being the one that login showed.
     */
    public void getHuanXinInfo(){
        ServiceManager.getApiService().getHuanxinInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean<LoginInfo>>() {
                    @Override
                    public void onSuccess(ResponseBean<LoginInfo> bean) {
                        LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
                        LoginInfo info = bean.getData();

                        // Only a non-null payload leads to the chat login. Its three credential
                        // fields are merged into the stored LoginInfo, which is saved again before
                        // loginToEase uses it.
                        if(info!=null){
                            loginInfo.setHxPassword(info.getHxPassword());
                            loginInfo.setHxUserId(info.getHxUserId());
                            loginInfo.setHxUserName(info.getHxUserName());
                            UserManage.getInstance().saveLoginUser(loginInfo);

                            DemoHelper.getInstance().setCurrentUserName(loginInfo.getHxUserName());
                            mEaseLoginHelper.loginToEase(loginInfo,LoginActivity.this);
                        }else {
                            dialog.dismiss();

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // A failed credential request does not block sign-in; MainActivity opens
                        // just as in the no-credentials case.
                        e.printStackTrace();
                        dialog.dismiss();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Called from initData on every visit to this screen; both callbacks are empty, so only
     * UpdateUtil's own handling applies.
     */
    public void checkUpdate() {
        UpdateUtil update = new UpdateUtil(this);
        update.checkUpdate(new UpdateUtil.UpdateCallback() {
            @Override
            public void onNoNeedUpdate() {
            }

            @Override
            public void checkFailed() {

            }
        });
    }
}
