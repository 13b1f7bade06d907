package com.mivanor.hours.ui.login;

import android.content.Intent;
import android.text.TextUtils;

import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.login.presenter.SplashPresenter;
import com.mivanor.util.UserManage;

/**
 * Launcher: with a saved login it refreshes the user by token and opens the main screen,
 * otherwise the login screen.
 */
public class SplashActivity extends MvpActivity<SplashPresenter> implements SplashPresenter.SplashView {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        LoginInfo loginInfo = UserManage.getInstance().getLoginUserInfo();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            mPresenter.getUserInfoByToken(loginInfo);
        } else {
            toLogin();
        }
    }

    @Override
    protected SplashPresenter initPresenter() {
        return new SplashPresenter();
    }

    @Override
    public void onGetUserInfo() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void toLogin() {
        // Also clears the saved login the server gave no user for. An unknown token (501) opens
        // MainActivity instead, whose own 501 replies then send to login.
        LoginActivity.jumpLogin(this);
    }
}
