/*
 * Lets the user file a leave request: two time pickers fill a start and an end field, and a text
 * box holds the reason. Submitting checks that the start is strictly before the end and that the
 * reason is not empty, then netPost builds a Leave, turns it into JSON with Gson and posts it on a
 * worker thread. The server's code decides what happens next: open the leave list and finish the
 * activity, log out through Exit, or show the server's msg in a toast. The inflated view is cached
 * in mView, so the listeners and pickers are set up only once.
 */
package com.mivanor.hours.ui.my.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.datepicker.CustomDatePicker;
import com.mivanor.datepicker.DateFormatUtils;
import com.mivanor.entity.Leave;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.QingjiaListActivity;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DanciFragment extends Fragment implements View.OnClickListener {
	/**
	 * Kept across onCreateView calls; while it is non-null, later calls return the same view
	 * without looking up views again.
	 */
	View mView;
	LoginInfo loginInfo;
	Button submit;
	ProgressDialog dialog;
	private TextView mTvSelectedTimestart;
	EditText edit_test;

	private CustomDatePicker mTimerPickerstart;

	private CustomDatePicker mTimerPickerend;
	private TextView mTvSelectedTimeend;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.dancilayout, null);
			loginInfo = UserManage.getInstance().getLoginUserInfo();
			mView.findViewById(R.id.ll_date).setOnClickListener(this);
			mTvSelectedTimestart = (TextView) mView
					.findViewById(R.id.tv_selected_start);
			mView.findViewById(R.id.ll_time).setOnClickListener(this);
			mTvSelectedTimeend = (TextView) mView
					.findViewById(R.id.tv_selected_end);

			// Must run after both TextViews are found, because it writes the initial time into
			// each of them.
			initTimerPicker();

			submit = (Button) mView.findViewById(R.id.submit);
			submit.setOnClickListener(this);
			edit_test = (EditText) mView.findViewById(R.id.edit_test);
		}

		return mView;
	}

	/**
	 * Called only from onClick after both checks pass; the network check comes first, so no dialog
	 * or thread is created while offline.
	 */
	private void netPost() {
		if (NetUtils.isOpenNetwork(getActivity())) {

			dialog = new ProgressDialog(getActivity());
			dialog.show();
			dialog.setMessage("正在加载中...");

			new Thread(new Runnable() {
				public void run() {
					// The body is read from whatever the two time fields and the reason box show
					// at this moment, with type 1, an empty rule and paging fields 1 and 10.
					Leave sendLeave = new Leave();
					sendLeave.setType(1);
					sendLeave.setBeginTime(mTvSelectedTimestart.getText()
							.toString());
					sendLeave.setEndTime(mTvSelectedTimeend.getText()
							.toString());
					sendLeave.setRule("");
					sendLeave.setReason(edit_test.getText().toString());
					sendLeave.setPageNo(1);
					sendLeave.setPageSize(10);

					Gson gson = new Gson();
					String requestJson = gson.toJson(sendLeave);

					LoaddataFromServer_hy myPostData = new LoaddataFromServer_hy(
							UrlUtil.qingjiasubmit(), requestJson, loginInfo);
					try {
						String msg = "";
						int code = 0;

						// Blocking HTTP call, which is why the whole request runs off the main
						// thread.
						String back = myPostData.HttpPostMethord1();

						Log.w("backzhouqi==", back);
						// The reply must be a JSON object with an int "code" and a string "msg"; a
						// missing key or a non-JSON body throws JSONException and leads to the
						// generic failure toast.
						JSONObject jsonObject = new JSONObject(back);
						code = jsonObject.getInt("code");
						msg = jsonObject.getString("msg");

						// Final copy so the UI-thread Runnable below can capture the message.
						final String msg2 = msg;
						if (code == ResponseBean.CODE_SUCCESS) {
							dialog.dismiss();
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Intent intent = new Intent(getActivity(),
											QingjiaListActivity.class);
									startActivity(intent);
									getActivity().finish();
									Toast.makeText(getActivity(), "提交成功",
											Toast.LENGTH_LONG).show();
								}
							});
						} else if (code == ApiException.CODE_TOKEN_EXPIRED) {
							// An expired token hands control to Exit with the hosting activity
							// instead of showing a toast.
							dialog.dismiss();
							new LoaddataFromServer_hy().Exit(getActivity());

						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(getActivity(), msg2,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (JSONException e) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(getActivity(), "请求失败，请重试",
										Toast.LENGTH_LONG).show();
							}
						});
					}

				}
			}).start();

		} else {
			// The dialog is null here unless an earlier submit created one.
			if (dialog != null) {
				dialog.dismiss();
			}
			Toast.makeText(getActivity(), "当前网络不可用，请稍后重试",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both pickers get the same bounds, from now to a year ahead, and each callback writes only
	 * its own field.
	 */
	private void initTimerPicker() {
		String beginTime = DateFormatUtils
				.long2Str(System.currentTimeMillis(), true);
		// Both fields start at the same time, so submitting without choosing a new end makes
		// compare_date return 0, and the submit is rejected.
		mTvSelectedTimestart.setText(beginTime);
		mTvSelectedTimeend.setText(beginTime);
		// The end bound lies a year ahead, leaving a range to pick.
		String endTime = DateFormatUtils.long2Str(System.currentTimeMillis() + 365L * 24 * 3600 * 1000, true);

		// 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
		mTimerPickerstart = new CustomDatePicker(getActivity(),
				new CustomDatePicker.Callback() {
					@Override
					public void onTimeSelected(long timestamp) {
						mTvSelectedTimestart.setText(DateFormatUtils.long2Str(
								timestamp, true));
					}
				}, beginTime, endTime);
		mTimerPickerstart.setCancelable(true);
		mTimerPickerstart.setCanShowPreciseTime(true);
		mTimerPickerstart.setScrollLoop(true);
		mTimerPickerstart.setCanShowAnim(true);

		mTimerPickerend = new CustomDatePicker(getActivity(),
				new CustomDatePicker.Callback() {
					@Override
					public void onTimeSelected(long timestamp) {
						mTvSelectedTimeend.setText(DateFormatUtils.long2Str(
								timestamp, true));
					}
				}, beginTime, endTime);
		mTimerPickerend.setCancelable(true);
		mTimerPickerend.setCanShowPreciseTime(true);
		mTimerPickerend.setScrollLoop(true);
		mTimerPickerend.setCanShowAnim(true);

	}

	/*
	 * 两个日期比较
	 * 
	 * -1代表第一个日期早于第二个日期 0代表相等或解析失败 1代表第一个日期晚于第二个日期
	 */

	private int compare_date(String DATE1, String DATE2) {

		// 定义所需日期格式
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A parse failure is caught and falls through to return 0, which onClick treats the same
		// as equal times. For example, 09:00 against 10:00 on the same day gives -1, and text in
		// any other format gives 0.
		try {
			// 转化成date类
			Date date1 = df.parse(DATE1);
			Date date2 = df.parse(DATE2);
			if (date1.getTime() > date2.getTime()) {
				System.out.println("dt1 在dt2前");
				return 1;
			} else if (date1.getTime() < date2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_date:
			// Each picker opens at the time its field currently shows.
			mTimerPickerstart.show(mTvSelectedTimestart.getText().toString());
			break;
		case R.id.ll_time:
			mTimerPickerend.show(mTvSelectedTimeend.getText().toString());
			break;
		case R.id.submit:

			// Only -1 passes, so equal times, a start after the end and unparsable text all get
			// the interval error toast.
			if (compare_date(mTvSelectedTimestart.getText().toString(),
					mTvSelectedTimeend.getText().toString()) == -1) {

				// Only an exactly empty reason is rejected; a reason made only of spaces is still
				// sent.
				if (!edit_test.getText().toString().equals("")) {
					netPost();
				} else {

					Toast.makeText(getActivity(), "请假事由不能为空",
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(getActivity(), "时间间隔错误，请重新选择",
						Toast.LENGTH_LONG).show();
			}

			break;
		}
	}
}
