/*
 * Lists wallet entries ten per page, optionally filtered by the type number the caller passes
 * through jumpTo. initData sets up the adapter over mList and loads page 1, and pulling up at the
 * end of the list asks for the next page. netPost sends each page request on a new thread and
 * parses the Result<Page<WorkerWallet>> response. It then replaces or appends to the shown
 * entries, depending on whether the pull-up footer is showing. An expired token goes to the
 * sign-out path, and other failures show a toast.
 */
package com.mivanor.hours.ui.my.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.Page;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.Result;
import com.mivanor.entity.WorkerWallet;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletListActivity extends MvpActivity implements View.OnClickListener {

	ImageButton title_left_img_btn;
	TextView title_text;
	LoginInfo loginInfo;
	/**
	 * Filter read from the launching intent; 0, the default, means no filter is sent.
	 */
	int type;

	private PullToRefreshListView listview;
	private MyAdapter adapter;

	/**
	 * Holds only the most recently fetched page and is cleared on each success; it is the copy
	 * handed to the UI thread.
	 */
	private ArrayList<WorkerWallet> list;
	/**
	 * Backing list of the adapter: the adapter keeps this same object, so its addLast grows mList
	 * as well.
	 */
	private ArrayList<WorkerWallet> mList;
	private ProgressDialog dialog;
	List<WorkerWallet> tasks = new ArrayList<>();


	public static void jumpTo(Context context, int type) {
		Intent intent = new Intent(context, WalletListActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		type = getIntent().getIntExtra("type", 0);
		loginInfo = UserManage.getInstance().getLoginUserInfo();
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("明细");
		title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
		title_left_img_btn.setVisibility(View.VISIBLE);
		title_left_img_btn.setOnClickListener(this);

		listview = (PullToRefreshListView) findViewById(R.id.listview);
		initListView();
	}

	@Override
	protected void initData() {
		mList = new ArrayList<>();
		list = new ArrayList<>();
		adapter = new MyAdapter(this, mList);
		listview.setAdapter(adapter);
		// Only the end of the list is set up for pulling, so further pages are requested by
		// pulling up.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 下拉上拉刷新操作
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				tasks = new ArrayList<>();
				page = 1;
				netPost(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The field is incremented before the call, so the first pull-up after the initial
				// load requests page 2.
				page++;
				netPost(page);
			}

		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			}
		});

		netPost(page);
	}

	int page = 1;

	/**
	 * The request runs on a worker thread. Adapter changes, notifications and toasts are sent back
	 * to the UI thread.
	 */
	private void netPost(final int page) {
		// The page parameter hides the field, so the thread uses the value at call time. Without a
		// network connection only a toast is shown, and no dialog or request is made.
		if (NetUtils.isOpenNetwork(this)) {
			dialog = new ProgressDialog(this);
			dialog.show();
			dialog.setMessage("正在加载中...");
			new Thread(new Runnable() {
				public void run() {
					String url = UrlUtil.walletlist();

					PostListInfo params = new PostListInfo();

					params.setPageNo(page);
					params.setPageSize("10");
					// Type is sent as a string only for 1 and above; for 0 the request carries no
					// type, so entries of every kind come back.
					if (type > 0) {
						params.setType(type + "");
					}
					Gson gson = new Gson();
					final String json = gson.toJson(params);
					LoaddataFromServer_hy loaddataFromServer_hy = new LoaddataFromServer_hy(url, json, loginInfo);

					try {
						String backJsonStr = loaddataFromServer_hy
								.HttpPostMethord1();
						if (dialog != null) {
							dialog.dismiss();
						}

						Log.w("backwallet==", backJsonStr);
						JSONObject object = new JSONObject(backJsonStr);
						int code = object.getInt("code");
						final String msg = object.getString("msg");
						// Code and msg are read with org.json first, and only a success code leads
						// to the full Gson parse, where the TypeToken keeps the nested
						// Result<Page<WorkerWallet>> type arguments.
						if (code == ResponseBean.CODE_SUCCESS) {
							//明细列表
							Result<Page<WorkerWallet>> result = new GsonBuilder().create().fromJson(object.toString(), new TypeToken<Result<Page<WorkerWallet>>>() {
							}.getType());

							Page<WorkerWallet> pageData = result.getData();
							tasks = pageData.getList();
							list.clear();

							list.addAll(tasks);
							if (mList != null) {
								// A showing footer means this load came from a pull-up, so the
								// page is appended; otherwise the list is replaced. Example: page
								// 1 brings 10 entries, then pulling up loads page 2 with 10 more
								// and the adapter holds 20.
								if (listview.isFooterShown() == false) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mList.clear();
											mList.addAll(list);
											adapter.notifyDataSetChanged();
										}
									});
									// Ends the pull indicator one second later on the UI thread,
									// after the data change has been posted.
									listview.postDelayed(new Runnable() {
										@Override
										public void run() {
											listview.onRefreshComplete();
										}
									}, 1000);//1秒钟刷新成功
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											adapter.addLast(list);//追加到列表末尾
											adapter.notifyDataSetChanged();
										}
									});
									listview.postDelayed(new Runnable() {
										@Override
										public void run() {
											listview.onRefreshComplete();
										}
									}, 1000);//1秒钟刷新成功
								}
							}

						} else if (code == ApiException.CODE_TOKEN_EXPIRED) {
							//退出登录
							new LoaddataFromServer_hy().Exit(WalletListActivity.this);
						} else {

							// Any other code shows the server's msg and stops the pull indicator
							// at once, without the one-second delay of the success path.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									listview.onRefreshComplete();
									Toast.makeText(WalletListActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							});

						}
					} catch (JSONException e) {
						// A body that is not JSON, or lacks code or msg, ends up here with a
						// generic retry message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								listview.onRefreshComplete();
								Toast.makeText(WalletListActivity.this, "请求失败，请重试", Toast.LENGTH_LONG).show();
							}
						});
					}

				}
			}).start();
		} else {
			Toast.makeText(this, "当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	private void initListView() {
		// The boolean pair selects which end's labels are set: the first proxy covers the start of
		// the list, the second the end.
		ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}


	/**
	 * Draws one row per WorkerWallet with its time, amount, category label and optional remark,
	 * reading the list it was given rather than a copy.
	 */
	class MyAdapter extends BaseAdapter {
		// 下拉刷新数据集合
		private ArrayList<WorkerWallet> list;
		private Context context;

		public MyAdapter(Context context, ArrayList<WorkerWallet> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Appends to the shared list without notifying; the caller must then call
		 * notifyDataSetChanged, as netPost does.
		 */
		public void addLast(ArrayList<WorkerWallet> items) {
			list.addAll(items);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public WorkerWallet getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		ViewHolder viewHolder = null;

		class ViewHolder {

			TextView info_title;

			TextView info_content;
			TextView info_reason;

			TextView info_time;

			TextView info_rmb;

			ImageView info_arrow;
			LinearLayout llReason;
			TextView tvType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its views looked up once, then stored as the tag so
			// recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.walletadapter, null);
				viewHolder.info_content = (TextView) convertView
						.findViewById(R.id.info_content);
				viewHolder.info_time = (TextView) convertView
						.findViewById(R.id.info_time);
				viewHolder.info_title = (TextView) convertView
						.findViewById(R.id.info_title);
				viewHolder.info_rmb = (TextView) convertView
						.findViewById(R.id.info_rmb);
				viewHolder.info_reason = (TextView) convertView
						.findViewById(R.id.info_reason);
				viewHolder.llReason = (LinearLayout) convertView
						.findViewById(R.id.ll_reason);
				viewHolder.tvType = (TextView) convertView
						.findViewById(R.id.tv_type);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			WorkerWallet item = getItem(position);
			if (item != null) {
				String createTime = item.getCreateTime();
				// Drops the seconds by keeping the text before the last colon: "12:30:45" becomes
				// "12:30".
				viewHolder.info_time.setText("时间：" + createTime.substring(0, createTime.lastIndexOf(":")));

				viewHolder.info_rmb.setText("金额：￥" + item.getAmount());
				int type = item.getType();
				String str = "";
				// Types 1 to 6 are the numbers WalletActivity passes as filters; any other value
				// gets the catch-all label.
				switch (type) {
					case 1://工资
						str = "工资";
						break;
					case 2://交通补贴
						str = "路补";
						break;
					case 3://奖励
						str = "奖励";
						break;
					case 4://罚款
						str = "罚金";
						break;
					case 5://提现
						str = "提现";
						break;
					case 6://提现未审核
						str = "提现未审核";
						break;
					default:
						str = "其他";
						break;
				}

				viewHolder.tvType.setText("类别：" + str);

				String remark = item.getRemark();
				// The remark row is hidden when the remark is null or empty and shown again for a
				// recycled row that has one.
				if (TextUtils.isEmpty(remark)) {
					viewHolder.llReason.setVisibility(View.GONE);
				} else {
					viewHolder.llReason.setVisibility(View.VISIBLE);
					viewHolder.info_reason.setText(remark);
				}
			}


			return convertView;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_img_btn:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_wallet_list;
	}

	@Override
	protected BasePresenter initPresenter() {
		// No presenter is created; all loading goes through netPost.
		return null;
	}
}
