/*
 * Shows one task's order on a detail screen and lets the user act on it. The Task comes in through
 * the Intent. initView binds the views and listeners, and onCreate asks the presenter for fresh
 * details. onGetDetail stores the returned task and runs initData, which fills the views from the
 * task's order and worker list and starts an AMap reverse-geocode search. Taps lead to navigation,
 * a phone call after a runtime permission check, or EditFeedBackActivity, whose returned order
 * replaces the current one, is passed back to the caller with the list index, and redraws the
 * screen.
 */
package com.mivanor.hours.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.WorkerBean;
import com.mivanor.data.GlobalData;
import com.mivanor.entity.ConfigBean;
import com.mivanor.entity.Task;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.common.ShowBigActivity;
import com.mivanor.hours.ui.order.adapter.ImageListAdapter;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.hours.ui.order.presenter.OrderDetailPresenter;
import com.mivanor.util.Contant;
import com.mivanor.util.CustomClickableSpan;
import com.mivanor.util.GlideUtils;
import com.mivanor.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import utils.BigdUtils;
import utils.SystemUtils;

/**
 * Acts as the presenter's view: onGetDetail and onGetCallCount are its callbacks, and onClick
 * handles the views that register this activity as their listener.
 */
public class OrderDetailActivity extends MvpActivity<OrderDetailPresenter>
                                 implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener,
                                            OrderDetailPresenter.OrderDetailView{
	/**
	 * These three request codes route results in onRequestPermissionsResult and onActivityResult,
	 * so they must stay distinct from one another.
	 */
	private final int REQUEST_GPS = 200;
    private final int REQUEST_CALL_PHONE = 201;
	private final int REQUEST_EDITFB = 250;
	List<WorkerBean> workers;
	OrderBean orderInfo;
	ImageButton title_left_img_btn;
	TextView title_right_text;
	TextView title_text, tvOrderType, tvServiceTime, tvPaytype, actualpaytype,
			ispay, telephone, address, orderamount, workertext, actualtime,
			alreadymon,tvBeizhu,tvWage;
	private Button btnCall, btnCopyOrder;
	ImageView ivCode58;
	LinearLayout llCode58,llWxappQr,llPay;
	ImageView ivWxappQr;
	RelativeLayout rlPhone,rlBeizhu, actualpay_ll, actualtime_ll, alreadymon_ll,map_route;
	Animation animation;
	/**
	 * Filled in initData from the order's telephone number and dialled directly by the rl_phone
	 * tap.
	 */
	String phonenum = "";
	/**
	 * Written only by onGeocodeSearched, from the first forward-geocode hit.
	 */
	double lattitude = 0.0, longitude;
	/**
	 * Holds the formatted address from a successful reverse geocode and stays empty until one
	 * arrives.
	 */
	String addresspubic = "";
	GeocodeSearch geocoderSearch;
	TextView tvCopyText;
	List<String> imgList;
	ImageListAdapter adapter;
	private RecyclerView rcPay;

	/**
	 * Replaced by onGetDetail when the presenter returns fresh details, and its order is replaced
	 * after an edit.
	 */
	private Task task;
	/**
	 * Defaults to 0 when the Intent carries no "index" extra, so the edit result is still passed
	 * back in that case.
	 */
	private int index;
    private TextView tvCallTips;

    @Override
    protected OrderDetailPresenter initPresenter() {
        return new OrderDetailPresenter();
    }

    @Override
	protected void initView() {
		// The "task" extra must be present, because onCreate reads task.getId() right after the
		// base setup.
		task = (Task) getIntent().getSerializableExtra("task");
		index = getIntent().getIntExtra("index",0);

		title_text = (TextView) findViewById(R.id.title_text);
		title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
		title_left_img_btn.setVisibility(View.VISIBLE);
		title_text.setText("详情");
		title_left_img_btn.setOnClickListener(this);
		map_route = (RelativeLayout) findViewById(R.id.map_route);
		map_route.setOnClickListener(this);
		tvOrderType = (TextView) findViewById(R.id.ordertype);
		tvServiceTime = (TextView) findViewById(R.id.servicetime);
		tvPaytype = (TextView) findViewById(R.id.paytype);
		actualpaytype = (TextView) findViewById(R.id.actualpaytype);
		ispay = (TextView) findViewById(R.id.ispay);
		tvBeizhu = (TextView)findViewById(R.id.tv_beizhu);
		tvWage = (TextView)findViewById(R.id.tv_wage);
		telephone = (TextView) findViewById(R.id.telephone);
		address = (TextView) findViewById(R.id.address);
		ivCode58 = (ImageView) findViewById(R.id.code58);
		llCode58 = (LinearLayout) findViewById(R.id.code58ll);
		llPay = (LinearLayout)findViewById(R.id.payll);
		llWxappQr = (LinearLayout)findViewById(R.id.ll_wxapp_qr);
		ivWxappQr = (ImageView)findViewById(R.id.iv_wxapp_qr);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlBeizhu = (RelativeLayout)findViewById(R.id.rl_beizhu);
		orderamount = (TextView) findViewById(R.id.orderamount);
		workertext = (TextView) findViewById(R.id.workertext);
		title_right_text = (TextView) findViewById(R.id.title_right_text);
		alreadymon = (TextView) findViewById(R.id.alreadymon);
		actualtime = (TextView) findViewById(R.id.actualtime);
		actualpay_ll = (RelativeLayout) findViewById(R.id.actualpay_ll);
		actualtime_ll = (RelativeLayout) findViewById(R.id.actualtime_ll);
		alreadymon_ll = (RelativeLayout) findViewById(R.id.alreadymon_ll);
		tvCopyText = (TextView)findViewById(R.id.copyaddress);
		rcPay = (RecyclerView)findViewById(R.id.rc_pay);
		btnCall = findViewById(R.id.btn_call);
		btnCopyOrder = findViewById(R.id.btn_copy_order);
        tvCallTips = (TextView)findViewById(R.id.tv_call_tips);

		rlPhone.setOnClickListener(this);
		ivCode58.setOnClickListener(this);
		tvCopyText.setOnClickListener(this);
		btnCall.setOnClickListener(this);
		btnCopyOrder.setOnClickListener(this);

		// The adapter's contents are set later in initData, from whichever image field matches the
		// actual payment type.
		adapter = new ImageListAdapter();
		rcPay.setAdapter(adapter);
		adapter.setOnItemClickListener((adapter, view, position) -> {
			Intent intent = new Intent(this, ShowBigActivity.class);
			// The zoom URL is that of the tapped picture, of the same field as the list below.
			// Type 1 uses the success images, and every other type uses the Meituan images.
			if(orderInfo.getActualPaymentType() == 1){
				intent.putExtra("zoomurl", GlideUtils.getOssImgUrl(orderInfo.getFangxinImageSuccess().split(",")[position]));
			}else{
				intent.putExtra("zoomurl",GlideUtils.getOssImgUrl(orderInfo.getMeituanImage().split(",")[position]));
			}
			startActivity(intent);
		});

		// Loaded once and reused by onGetCallCount for the floating call tip.
		animation = AnimationUtils.loadAnimation(this,R.anim.order_call_float);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Uses the task read from the Intent in initView; if that extra was missing, task is null
        // and this line throws. The detail result comes back through onGetDetail.
        mPresenter.getTaskDetail(task.getId());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    @Override
	protected void initData() {
		// initData can run several times (initial load, presenter reply, after an edit), so each
		// view's visibility is set on both branches rather than assumed from the layout.
		orderInfo = task.getOrder();
		workers = task.getWorkerList();
		// The payment-result rows, the pay images and the edit action appear only for completed
		// orders; any other status hides them all.
		if (orderInfo.getOrderStatus()==OrderNewFragment.ORDER_STATUS_COMPLETE){
			actualpay_ll.setVisibility(View.VISIBLE);
			// A row is shown only when BigdUtils reports its value as greater than "0", so a zero
			// time or a zero cash amount hides its row.
			if (BigdUtils.compare(orderInfo.getActualServiceTime(),"0")> 0){
				actualtime_ll.setVisibility(View.VISIBLE);
			}else {
				actualtime_ll.setVisibility(View.GONE);
			}

			if (BigdUtils.compare(orderInfo.getActualCash(),"0")>0) {
				alreadymon_ll.setVisibility(View.VISIBLE);
			}else {
				alreadymon_ll.setVisibility(View.GONE);
			}

			// A settlement status of 2 hides the edit action. Any other status shows it labelled
			// "修改".
			if (orderInfo.getIsSettlement()==2){
				title_right_text.setVisibility(View.GONE);
			}else {
				title_right_text.setVisibility(View.VISIBLE);
				title_right_text.setText("修改");
			}
			title_right_text.setOnClickListener(this);

			int actualPaymentType = orderInfo.getActualPaymentType();
			// Maps the numeric type to a configured name. For values [1,2,3] and type 2, the loop
			// stops at i=1. For type 5 there is no match, so at i=2 the text becomes "其他". An
			// empty or null config list leaves the text unchanged.
			GlobalData.getInstance().getGlobalData("paymentType",globalData ->{
				if(globalData!=null){
					ArrayList<ConfigBean> configBeans = (ArrayList) globalData;
					for(int i=0;i<configBeans.size();i++){
						if(actualPaymentType == configBeans.get(i).getValue()){
							actualpaytype.setText(configBeans.get(i).getName());
							break;
						}
						if(i == configBeans.size()-1){
							actualpaytype.setText("其他");
						}
					}
				}
			});

			actualtime.setText(orderInfo.getActualServiceTime());
			alreadymon.setText(orderInfo.getActualCash());
			llPay.setVisibility(View.VISIBLE);

		}else {
			llPay.setVisibility(View.GONE);
			actualpay_ll.setVisibility(View.GONE);
			actualtime_ll.setVisibility(View.GONE);
			alreadymon_ll.setVisibility(View.GONE);
			title_right_text.setVisibility(View.GONE);
		}

		// Builds "@A @B  " for workers A and B. Each name is followed by a space, and the last by
		// two, so layoutContent always finds a space after every "@".
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < workers.size(); i++) {
			WorkerBean worker = workers.get(i);
			if ((workers.size() - 1) == i) {
				builder.append("@" + worker.getName() + "  ");
			} else {
				builder.append("@" + worker.getName() + " ");
			}
		}
		workertext.setText(builder.toString());
		layoutContent(workertext, builder.toString());
		// Three or more workers set the line count to size/2: five workers give 2 lines, six give
		// 3. Fewer than three give a single line.
		if (workers.size()/3!=0){
			workertext.setLines(workers.size()/2);
		}else {
			workertext.setLines(1);
		}
		tvWage.setText(orderInfo.getWage());

		String orderType = TextUtils.isEmpty(orderInfo.getOrderTypeDesc())?"其他":orderInfo.getOrderTypeDesc();
		tvOrderType.setText(orderType);
		// Cuts the text at its last colon to drop the seconds, so "10:30:00" shows as "10:30". The
		// text must contain a colon, otherwise substring(0, -1) throws.
		String beginTime = orderInfo.getBeginTime().toString();
		tvServiceTime.setText(beginTime.substring(0, beginTime.lastIndexOf(":")));


		// The same config lookup as above, this time for the planned payment type. Its result also
		// feeds the copied order text in onClick.
		int paymentType = orderInfo.getPaymentType();
		GlobalData.getInstance().getGlobalData("paymentType",globalData ->{
			if(globalData!=null){
				ArrayList<ConfigBean> configBeans = (ArrayList) globalData;
				for(int i=0;i<configBeans.size();i++){
					if(paymentType == configBeans.get(i).getValue()){
						tvPaytype.setText(configBeans.get(i).getName());
						break;
					}
					if(i == configBeans.size()-1){
						tvPaytype.setText("其他");
					}
				}
			}
		});

		int paymentStatus = orderInfo.getPaymentStatus();
		// paymentStatus is treated as 1-based: status 1 reads Contant.PAYMENT_STATUS_NAMES[0]. A
		// status of 0, or one above the array length, throws ArrayIndexOutOfBoundsException.
		ispay.setText(Contant.PAYMENT_STATUS_NAMES[paymentStatus-1]);

		// Kept in a field because the rl_phone tap dials this stored number.
		phonenum = orderInfo.getTelephoneNum();
		telephone.setText(phonenum);

		address.setText(orderInfo.getAddress());
		address.setOnClickListener(this);
		// Starts an asynchronous lookup. Its result only reaches onRegeocodeSearched later, and it
		// does not change the address text set just above.
		getAddress();

		orderamount.setText(orderInfo.getAmount());
		// The 58 code image is shown only when the planned payment type is 1 and its image field
		// is non-empty.
		if (orderInfo.getPaymentType()==1
				&&!TextUtils.isEmpty(orderInfo.getFangxinImageTmp())) {
			llCode58.setVisibility(View.VISIBLE);
			GlideUtils.display(this,orderInfo.getFangxinImageTmp(),ivCode58);
		} else {
			llCode58.setVisibility(View.GONE);
		}
		// Actual type 1 lists the success images and type 2 lists the other image field; any other
		// type hides the pay section. An empty field gives an empty list rather than one blank
		// entry.
		if(orderInfo.getOrderStatus() == OrderNewFragment.ORDER_STATUS_COMPLETE){
			if(orderInfo.getActualPaymentType() == 1){
				llPay.setVisibility(View.VISIBLE);
				String[] s = TextUtils.isEmpty(orderInfo.getFangxinImageSuccess())?
						new String[0]:orderInfo.getFangxinImageSuccess().split(",");
				// Copied into a LinkedList, which the adapter can modify, because Arrays.asList
				// returns a fixed-size list.
				imgList = new LinkedList(Arrays.asList(s));
				adapter.setNewData(imgList);

			}else if(orderInfo.getActualPaymentType() == 2){
				llPay.setVisibility(View.VISIBLE);
				String[] s = TextUtils.isEmpty(orderInfo.getMeituanImage())?
						new String[0]:orderInfo.getMeituanImage().split(",");
				imgList = new LinkedList(Arrays.asList(s));
				adapter.setNewData(imgList);
			}else {
				llPay.setVisibility(View.GONE);
			}
		}
		// Remark and QR sections are shown only when their text is non-empty, and hidden otherwise
		// so that an earlier fill does not linger.
		if (TextUtils.isEmpty(orderInfo.getRemark())){
			rlBeizhu.setVisibility(View.GONE);
		}else {
			rlBeizhu.setVisibility(View.VISIBLE);
			tvBeizhu.setText(orderInfo.getRemark());
		}
		if(TextUtils.isEmpty(orderInfo.getOrderQRCode())){
			llWxappQr.setVisibility(View.GONE);
		}else{
			llWxappQr.setVisibility(View.VISIBLE);
			GlideUtils.displayOSSImg(this,orderInfo.getOrderQRCode(),ivWxappQr);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// orderInfo is assigned only in initData, from the task. The presenter gets whatever it
		// holds at this moment.
		mPresenter.queryCallLogByTelnum(this, orderInfo);
	}

	/**
	 * Creates a new search each time initData runs. It queries a 200 metre radius around the
	 * order's coordinates in AMap's coordinate system, and the reply arrives in
	 * onRegeocodeSearched.
	 */
	private void getAddress() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		LatLonPoint latLonPoint = new LatLonPoint(orderInfo.getLatitude(), orderInfo.getLongitude());
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
    public void onGetCallCount(int count) {
	    // A count of zero shows the call tip and animates it. The hasStarted check avoids
	    // restarting the float when a zero count arrives again. Any other count stops the
	    // animation and hides the tip.
	    if (count == 0) {
	        tvCallTips.setVisibility(View.VISIBLE);
	        if (!animation.hasStarted()) tvCallTips.startAnimation(animation);
	    } else {
	        tvCallTips.clearAnimation();
	        tvCallTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetDetail(Task task) {
	    // Replaces the task before redrawing, so that initData reads the fresh order and worker
	    // list.
	    this.task = task;
	    initData();
    }

    Handler mHandler = new Handler();

	@Override
	public void onRegeocodeSearched(RegeocodeResult pResult, int rCode) {
		// A failed search (code other than 1000, e.g. offline) brings no result.
		if (rCode == 1000 && pResult != null && pResult.getRegeocodeAddress() != null) {
			RegeocodeAddress regeocodeAddress = pResult.getRegeocodeAddress();
			// Stored only in the field; no view on this screen is updated from it.
			addresspubic = regeocodeAddress.getFormatAddress();
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// Takes only the first hit of a forward-geocode result, and ignores null or empty lists.
		if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
				&& geocodeResult.getGeocodeAddressList().size() > 0) {
			GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
			if (address != null) {
				longitude = address.getLatLonPoint().getLongitude();
				lattitude = address.getLatLonPoint().getLatitude();
			}
		}
	}

	/**
	 * 富文本避免重叠加点击事件
	 */
	private void layoutContent(TextView textView, String content) {
		// Marks each "@name" run, from the "@" up to the next space, as clickable. For "@A @B  "
		// the spans cover [0,2) and [3,5); then no "@" remains after index 5 and the loop ends.
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		// Text without any "@" (for example, no workers) is set plainly, with no spans and no link
		// movement method.
		if (!content.contains("@")) {
			textView.setText(content);
			return;
		}
		int i = 0, start;
		while (content.indexOf("@", i) != -1) {
			start = content.indexOf("@", i);
			// i jumps to the space that ends this name, so the next search for "@" starts after
			// the current span.
			i = content.indexOf(" ", start);

			if (i < start) {
				continue;
			} else {
				Log.d("ClickSpan", "@ = "+start+ " S = "+i);
				builder.setSpan(new CustomClickableSpan(OrderDetailActivity.this,start,workers),start,i, android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				continue;
			}
		}

		// LinkMovementMethod is needed so that taps on the clickable spans reach them.
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		textView.setText(builder);
	}


    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On each branch only the first grant result is checked, because each request asks for a
        // single permission. An empty array, as when the request is cancelled, counts as a denial.
        switch (requestCode) {
            case REQUEST_GPS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MapUtils.goToNaviActivity(getApplicationContext(), orderInfo.getAddress(),
                            orderInfo.getLatitude(), orderInfo.getLongitude());
                } else {
                    //未开启定位权限
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
            // A denied call permission shows no message and simply does nothing.
            case REQUEST_CALL_PHONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SystemUtils.phoneNumberDef(OrderDetailActivity.this, orderInfo.getTelephoneNum());
                }
                break;
            default:
                break;
        }
    }

    @Override
	public void onClick(View v) {
		// The map_route view has a listener but no case here, so its taps do nothing.
		switch (v.getId()) {
		case R.id.rl_phone:
			// Dials the stored number without a permission check, unlike btn_call, which asks for
			// CALL_PHONE first.
			SystemUtils.toCallPhone(getApplicationContext(), phonenum);
			break;
		case R.id.title_left_img_btn:
			finish();
			break;
        case R.id.code58:
            Intent intent = new Intent(this, ShowBigActivity.class);
            // Uses getImgUrl, whereas the pay-image list builds its zoom URLs with getOssImgUrl.
            intent.putExtra("zoomurl", GlideUtils.getImgUrl(orderInfo.getFangxinImageTmp()));
            startActivity(intent);
            break;
		case R.id.title_right_text:
			// Passes the current values and the whole order, and waits for REQUEST_EDITFB in
			// onActivityResult.
			Intent in = new Intent(this,EditFeedBackActivity.class);
			in.putExtra("tvPaytype", orderInfo.getActualPaymentType());
			in.putExtra("orderNum", orderInfo.getOrderNum());
			in.putExtra("actualtime",actualtime.getText().toString());
			in.putExtra("alreadymon",alreadymon.getText().toString());
			in.putExtra("data",orderInfo);
			startActivityForResult(in,REQUEST_EDITFB);
			break;
		case R.id.copyaddress:
			SystemUtils.copyToClipboard(this, address.getText().toString());
			break;
		case R.id.address:
            // Requests location permission first. The same navigation runs again from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION },REQUEST_GPS);
            } else {
                MapUtils.goToNaviActivity(getApplicationContext(), orderInfo.getAddress(),
                        orderInfo.getLatitude(), orderInfo.getLongitude());
            }
			break;
        case R.id.btn_call:
	        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
		        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE }, REQUEST_CALL_PHONE);
	        } else {
		        SystemUtils.phoneNumberDef(OrderDetailActivity.this, orderInfo.getTelephoneNum());
	        }
            break;
        case R.id.btn_copy_order:
            // Uses whatever tvPaytype shows at tap time, which stays blank if the config lookup
            // has not filled it.
            SystemUtils.copyToClipboard(this, "服务时间：" + orderInfo.getBeginTime()
                    + "\n服务类型：" + orderInfo.getOrderTypeDesc()
                    + "\n订单金额：" + orderInfo.getAmount()
                    + "\n支付方式：" + tvPaytype.getText()
                    + "\n联系方式：" + orderInfo.getTelephoneNum()
                    + "\n详细地址：" + orderInfo.getAddress());
            break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit that returns data gets here. The edited order becomes the task's,
		// so that initData shows it, and is passed back up to the caller along with the list index.
		if(requestCode == REQUEST_EDITFB && resultCode == Activity.RESULT_OK && data!=null){
			task.setOrder((OrderBean) data.getSerializableExtra("data"));
			// A caller that passed a negative index gets no result set, though the screen still
			// redraws with the edited order.
			if (index>=0){
				data.putExtra("index",index);
				setResult(Activity.RESULT_OK,data);
			}

			initData();
		}
	}



}
