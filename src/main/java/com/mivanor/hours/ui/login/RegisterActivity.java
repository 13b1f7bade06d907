/*
 * First step of registration: it checks phone, SMS code, name and password, asks RegisterPresenter
 * to send the SMS code, and passes the collected fields on to RegisterMoreActivity. The send-code
 * button is disabled when tapped and enabled again either by onSendCodeFailed or by a
 * once-a-second countdown started in onSendCodeSuccess. The data travels as a LoginInfo. When
 * RegisterMoreActivity returns RESULT_OK, its result goes on to whoever started this screen;
 * otherwise any LoginInfo it hands back replaces the local copy.
 */
package com.mivanor.hours.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.login.presenter.RegisterPresenter;
import com.mivanor.util.NetUtils;
import com.mivanor.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends MvpActivity<RegisterPresenter> implements View.OnClickListener,RegisterPresenter.RegisterView {
    Button title_left_btn, sendsmode;
    TextView title_text, registerbutton;
    EditText etPhone, etSmsCode, etName, etPwd;
    private static final int REQUESTCODE_MORE = 100;
    ImageButton title_left_img_btn;
    /**
     * Kept between attempts, so data edited in RegisterMoreActivity and handed back survives
     * another round trip.
     */
    LoginInfo loginInfo;

    boolean sendState = true;


    /**
     * The caller gets RESULT_OK and the final data only when the whole registration chain
     * completes.
     */
    public static void startForResult(Activity activity,int request){
        Intent intent = new Intent(activity,RegisterActivity.class);
        activity.startActivityForResult(intent,request);
    }


    @Override
    protected void initView() {
        title_left_btn = (Button) findViewById(R.id.title_left_btn);
        title_text = (TextView) findViewById(R.id.title_text);
        registerbutton = (TextView) findViewById(R.id.registerbutton);
        sendsmode = (Button) findViewById(R.id.btn_send_code);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etSmsCode = (EditText) findViewById(R.id.et_code);
        etName = (EditText) findViewById(R.id.et_name);
        etPwd = (EditText) findViewById(R.id.password);
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);

        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_btn.setVisibility(View.VISIBLE);

        title_text.setText("注册");
        registerbutton.setOnClickListener(this);
        sendsmode.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected RegisterPresenter initPresenter() {
        return new RegisterPresenter();
    }

    /**
     * Accepts only an 11-character value starting with "1"; blank or whitespace-only input gets
     * its own message, and a 10-digit entry fails the length check.
     */
    private Boolean checkPhone(){
        String mobile = etPhone.getText().toString();

        if (mobile == null || "".equals(mobile) || "".equals(mobile.trim())) {
            Toast.makeText(this,"请输入手机号码",Toast.LENGTH_SHORT).show();
            return false;

        }
        if (mobile.length() != 11 || !mobile.startsWith("1")) {
            Toast.makeText(this,"手机号码格式错误",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_btn:
                //finish execution
                finish();
                break;
            case R.id.btn_send_code:
                if (checkPhone()){
                    // Disabled before the request goes out, so repeated taps can't send several
                    // codes while the first is in flight.
                    sendsmode.setEnabled(false); // 发完验证码倒计时开始后不能再次点击
                    mPresenter.sendCode(etPhone.getText().toString());

                }
                break;
            case R.id.registerbutton:
                if(!NetUtils.isOpenNetwork(this)){
                    Toast.makeText(this,"当前网络不可用", Toast.LENGTH_SHORT).show();
                } else {
                    String phoneStr = etPhone.getText().toString();
                    String smsCodeStr = etSmsCode.getText().toString();
                    String name = etName.getText().toString();
                    String pwd = etPwd.getText().toString();
                    //check phone
                    if(phoneStr.equals("") || phoneStr.length() != 11){
                        Toast.makeText(this,"手机号格式错误", Toast.LENGTH_LONG).show();
                    }
                    else if(smsCodeStr.equals("") || smsCodeStr.length()!=6){
                        Toast.makeText(this,"验证码格式错误", Toast.LENGTH_LONG).show();
                    }else if(name.equals("")){
                        Toast.makeText(this,"用户名不能为空", Toast.LENGTH_LONG).show();
                    }else if(pwd.equals("")||(pwd.length() < 6)) {
                        //if password not correct ,display informations
                        Toast.makeText(this, "密码格式错误", Toast.LENGTH_LONG).show();
                    }else {
                        // Created only once, which keeps any fields returned earlier by
                        // RegisterMoreActivity that this screen doesn't set.
                        if(loginInfo==null){
                            loginInfo = new LoginInfo();
                        }
                        loginInfo.setTelephone(phoneStr);
                        loginInfo.setName(name);
                        loginInfo.setCode(smsCodeStr);
                        loginInfo.setPassword(pwd);
                        RegisterMoreActivity.jumpToForResult(this,REQUESTCODE_MORE,loginInfo);
                    }
                }
                break;
        }
    }

    /**
     * Seconds left in the resend countdown; onSendCodeSuccess resets it before each run.
     */
    private int time = 600;
    /**
     * One Timer for the activity's whole lifetime; each successful send schedules a new task on
     * it, and onDestroy cancels it.
     */
    private Timer timer = new Timer();
    TimerTask task;
    @Override
    public void onSendCodeSuccess() {
        ToastUtil.show("我们已发送一条验证短信到您的手机,请注意查收!");
        // Each tick is posted to the UI thread because a TimerTask runs on the timer's own thread.
        task = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // With time at 60 and the first tick immediate, the button counts 60, 59
                        // and on down to 1 over the first 60 ticks. The next tick, about a minute
                        // in, sees 0, restores the button and cancels the task.
                        if (time <= 0)
                        {
                            sendsmode.setEnabled(true);
                            sendsmode.setBackgroundResource(R.drawable.corner_maincolor);
                            sendsmode.setTextColor(Color.parseColor("#FFFFFF"));
                            sendsmode.setText("获取验证码");
                            task.cancel();
                        } else
                        {
                            sendsmode.setText(time + "秒后重试");
                            sendsmode.setBackgroundResource(R.drawable.corner_gray);
                            sendsmode.setTextColor(Color.parseColor("#FFFFFF"));
                        }
                        time--;
                    }
                });
            }
        };
        // Set just before scheduling, so the first tick, which has no delay, shows the full 60
        // seconds.
        time = 60;
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onSendCodeFailed(int errorCode) {
        // Error code 1 means the daily send limit was reached; any other code shows a general
        // failure. Either way the button is restored so the user can try again.
        if(errorCode==1){
            ToastUtil.show("今日发送验证码次数已达到最大限制");
        }else {
            ToastUtil.show("发送验证码失败，请联系管理员！");
        }
        sendsmode.setEnabled(true);
        sendsmode.setBackgroundResource(R.drawable.corner_maincolor);
        sendsmode.setTextColor(Color.parseColor("#FFFFFF"));
        sendsmode.setText("获取验证码");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration finished in RegisterMoreActivity: its data is passed up unchanged and this
        // screen closes, so the caller receives it directly.
        if(requestCode==REQUESTCODE_MORE&&resultCode==RESULT_OK){
            setResult(RESULT_OK,data);
            finish();
        }else if(requestCode==REQUESTCODE_MORE&&data!=null){
            loginInfo = (LoginInfo) data.getSerializableExtra("data");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no tick touches the button after the activity is gone.
        timer.cancel();
    }
}
