/*
 * Shows the signed-in worker's wallet. WalletPresenter is asked for it on every onResume while a
 * progress dialog covers the screen, and the result arrives in onGetWalletInfo. That method copies
 * type1 to type7 into their text views and keeps the wallet for later clicks. Each amount row
 * opens WalletListActivity filtered by a type number from 1 to 6, and the header's right text
 * opens it with 0. The withdrawable row opens WithdrawActivity with the withdrawable amount as its
 * limit, and onCompleted closes the dialog once the load ends.
 */
package com.mivanor.hours.ui.my.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.WorkerWallet;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.presenter.WalletPresenter;
import com.mivanor.util.UserManage;

import utils.BigdUtils;

public class WalletActivity extends MvpActivity<WalletPresenter> implements View.OnClickListener, WalletPresenter.WalletView {

	ImageButton title_left_img_btn;
	TextView title_text;
	TextView title_right_text;
	LoginInfo loginInfo;
	private LinearLayout mLlSalary;
	private LinearLayout mLlTraffic;
	private LinearLayout mLlAward;
	private LinearLayout mLlFine;
	private TextView mTvWithdrawEnable;
	private LinearLayout mLlWithdrawEnable;
	private TextView mTvSalary;
	private TextView mTvTraffic;
	private TextView mTvAward;
	private TextView mTvFine;
	private TextView mTvWithdraw;
	private LinearLayout mLlWithdraw;
	private TextView mTvWithdrawUncheck;
	private LinearLayout mLlWithdrawUncheck;
	private ProgressDialog dialog;
	/**
	 * Last wallet delivered by onGetWalletInfo; it is null until the first load returns, which the
	 * withdrawable click checks before using it.
	 */
	private WorkerWallet mWorkerWallet;

	@Override
	protected WalletPresenter initPresenter() {
		return new WalletPresenter();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_wallet;
	}

	@Override
	protected void initView() {
		loginInfo = UserManage.getInstance().getLoginUserInfo();

		title_text = (TextView) findViewById(R.id.title_text);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		title_right_text.setVisibility(View.VISIBLE);
		title_right_text.setText("  明细");
		title_text.setText("钱包");
		title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
		title_left_img_btn.setVisibility(View.VISIBLE);

		mTvWithdraw = (TextView) findViewById(R.id.tv_withdraw);
		mLlWithdraw = (LinearLayout) findViewById(R.id.ll_withdraw);
		mTvWithdrawEnable = (TextView) findViewById(R.id.tv_withdraw_enable);
		mLlWithdrawEnable = (LinearLayout) findViewById(R.id.ll_withdraw_enable);
		mTvSalary = (TextView) findViewById(R.id.tv_salary);
		mLlSalary = (LinearLayout) findViewById(R.id.ll_salary);
		mTvTraffic = (TextView) findViewById(R.id.tv_traffic);
		mLlTraffic = (LinearLayout) findViewById(R.id.ll_traffic);
		mTvAward = (TextView) findViewById(R.id.tv_award);
		mLlAward = (LinearLayout) findViewById(R.id.ll_award);
		mTvFine = (TextView) findViewById(R.id.tv_fine);
		mLlFine = (LinearLayout) findViewById(R.id.ll_fine);
		mTvWithdrawUncheck = (TextView) findViewById(R.id.tv_withdraw_uncheck);
		mLlWithdrawUncheck = (LinearLayout) findViewById(R.id.ll_withdraw_uncheck);
		mLlAward.setOnClickListener(this);
		mLlFine.setOnClickListener(this);
		mLlSalary.setOnClickListener(this);
		mLlTraffic.setOnClickListener(this);
		mLlWithdraw.setOnClickListener(this);
		mLlWithdrawEnable.setOnClickListener(this);
		mLlWithdrawUncheck.setOnClickListener(this);
		title_left_img_btn.setOnClickListener(this);

		// Type 0 makes WalletListActivity send no type filter, so the header's detail link lists
		// every kind of entry.
		title_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WalletListActivity.jumpTo(WalletActivity.this, 0);
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new dialog is shown and the wallet is reloaded on every resume, so the totals are
		// current again after returning from WithdrawActivity. onCompleted dismisses it; one left
		// by a load still running is dismissed here first.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new ProgressDialog(this);
		dialog.show();
		dialog.setMessage("正在加载中...");
		mPresenter.getWalletInfo();

	}

	@Override
	public void onClick(View v) {
		// The number passed to the list follows the order of the wallet fields: the salary row
		// (type1) sends 1 and the pending-withdrawal row (type6) sends 6, the same numbers the
		// list adapter turns back into labels.
		switch (v.getId()) {
			case R.id.title_left_img_btn:
				finish();
				break;
			case R.id.ll_salary://工资
				WalletListActivity.jumpTo(this, 1);
				break;
			case R.id.ll_traffic://路补
				WalletListActivity.jumpTo(this, 2);
				break;
			case R.id.ll_award://奖励
				WalletListActivity.jumpTo(this, 3);
				break;
			case R.id.ll_fine://罚款
				WalletListActivity.jumpTo(this, 4);
				break;
			case R.id.ll_withdraw://已提现
				WalletListActivity.jumpTo(this, 5);
				break;
			case R.id.ll_withdraw_uncheck://待审核提现
				WalletListActivity.jumpTo(this, 6);
				break;
			case R.id.ll_withdraw_enable://可提现
				// Opens the withdrawal screen only after a wallet has loaded and its type7 amount
				// compares above "0"; a tap during loading or with nothing withdrawable does
				// nothing.
				if (mWorkerWallet != null && BigdUtils.compare(mWorkerWallet.getType7(), "0") > 0) {
					WithdrawActivity.jumpTo(this, mWorkerWallet.getType7());
				}
				break;
		}
	}

	@Override
	public void onGetWalletInfo(WorkerWallet workerWallet) {
		mWorkerWallet = workerWallet;
		mTvSalary.setText(mWorkerWallet.getType1());
		mTvTraffic.setText(mWorkerWallet.getType2());
		mTvAward.setText(mWorkerWallet.getType3());
		mTvFine.setText(mWorkerWallet.getType4());
		mTvWithdraw.setText(mWorkerWallet.getType5());
		mTvWithdrawUncheck.setText(mWorkerWallet.getType6());
		mTvWithdrawEnable.setText(mWorkerWallet.getType7());
	}

	@Override
	public void onCompleted() {
		super.onCompleted();
		dialog.dismiss();
	}
}
