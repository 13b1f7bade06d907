/*
 * Takes a withdrawal amount from the user and submits it through WithdrawPresenter.cashOut. The
 * amount is refused first if it is empty or above the limit the caller passed as the "max" extra.
 * A successful cash-out closes the screen, which returns to WalletActivity, where onResume loads
 * the wallet again.
 */
package com.mivanor.hours.ui.my.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.presenter.WithdrawPresenter;
import com.mivanor.util.ToastUtil;

import utils.BigdUtils;

public class WithdrawActivity extends MvpActivity<WithdrawPresenter> implements View.OnClickListener, WithdrawPresenter.WithdrawView {

	ImageButton title_left_img_btn;
	TextView title_text;
	TextView title_right_text;
	private Button mBtnWithdraw;
	private EditText mEtAmount;
	/**
	 * Withdrawable limit as a string, read in initData; WalletActivity opens this screen only when
	 * that amount is above zero.
	 */
	private String max;
	private ProgressDialog dialog;

	public static void jumpTo(Context context, String max) {
		Intent intent = new Intent(context, WithdrawActivity.class);
		intent.putExtra("max", max);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_withdraw;
	}

	@Override
	protected void initView() {
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_text.setText("提现");
		title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
		title_left_img_btn.setVisibility(View.VISIBLE);
		title_left_img_btn.setOnClickListener(this);
		title_right_text.setOnClickListener(this);

		mEtAmount = (EditText) findViewById(R.id.et_amount);
		mBtnWithdraw = (Button) findViewById(R.id.btn_withdraw);
		mBtnWithdraw.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		max = getIntent().getStringExtra("max");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_withdraw:
				// The text is passed on as typed, and the empty check is the only test before the
				// comparison with max.
				String withdrawAmount = mEtAmount.getText().toString();
				if (TextUtils.isEmpty(withdrawAmount)) {
					ToastUtil.show(getApplicationContext(), "请输入提现金额");
				} else {
					// Only an amount that compares above max is refused, so an amount equal to the
					// limit is submitted.
					if (BigdUtils.compare(withdrawAmount, max) > 0) {
						ToastUtil.show(getApplicationContext(), "不能超过可提现最大金额");
					} else {
						mPresenter.cashOut(withdrawAmount);
					}
				}
				break;
			case R.id.title_left_img_btn:
				finish();
				break;
		}
	}

	@Override
	protected WithdrawPresenter initPresenter() {
		return new WithdrawPresenter();
	}

	@Override
	public void onCashOutSuccess() {
		finish();
	}

	@Override
	public void onFailed(Throwable e) {
		super.onFailed(e);
	}
}
