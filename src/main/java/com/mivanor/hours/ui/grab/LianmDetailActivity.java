/*
 * Shows the details of one order passed in the "orderInfo" extra. initView binds the views and
 * reads that extra, and initData, which needs it, fills the fields: joined worker names, order
 * type label, trimmed start time, payment type and status, phone, address, amount, code image and
 * remark. The payment type name arrives later through a GlobalData callback. Clicks close the
 * screen, start map navigation after a location permission check, or open the code image enlarged.
 */
package com.mivanor.hours.ui.grab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.WorkerBean;
import com.mivanor.data.GlobalData;
import com.mivanor.entity.ConfigBean;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseActivity;
import com.mivanor.hours.ui.common.ShowBigActivity;
import com.mivanor.util.Contant;
import com.mivanor.util.GlideUtils;
import com.mivanor.util.MapUtils;

import java.util.ArrayList;
import java.util.List;

public class LianmDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView title_text;
    ImageButton title_left_img_btn;
    Button title_left_btn;
    RelativeLayout map_route, re_setting, beizhull;
    ImageView code58;
    LinearLayout code58ll;
    TextView  tvOrderType,servicetime, tvPayType, ispay, beizhunews, telephone, address,orderamount,workertext;
    /**
     * Read from the "index" extra, which defaults to 0 when absent.
     */
    int index = 0;
    OrderBean orderInfo;
    /**
     * Request code that onRequestPermissionsResult checks to recognise the location permission
     * reply.
     */
    private final int REQUEST_GPS = 200;

    /**
     * Holds the order's phone number after initData.
     */
    String phonenum = "";

    @Override
    protected void initView() {
        index = getIntent().getIntExtra("index", 0);
        title_text = (TextView) findViewById(R.id.title_text);

        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_left_btn = (Button) findViewById(R.id.title_left_btn);
        title_left_btn.setVisibility(View.VISIBLE);
        title_left_btn.setOnClickListener(this);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_text.setText("详情");
        title_left_img_btn.setOnClickListener(this);
        map_route = (RelativeLayout) findViewById(R.id.map_route);

        map_route.setOnClickListener(this);
        tvOrderType = (TextView) findViewById(R.id.ordertype);

        servicetime = (TextView) findViewById(R.id.servicetime);
        tvPayType = (TextView) findViewById(R.id.paytype);
        ispay = (TextView) findViewById(R.id.ispay);
        beizhunews = (TextView) findViewById(R.id.beizhunews);
        telephone = (TextView) findViewById(R.id.telephone);
        address = (TextView) findViewById(R.id.address);
        code58 = (ImageView) findViewById(R.id.code58);
        code58ll = (LinearLayout) findViewById(R.id.code58ll);
        re_setting = (RelativeLayout) findViewById(R.id.re_setting);
        beizhull = (RelativeLayout) findViewById(R.id.beizhull);
        beizhull = (RelativeLayout) findViewById(R.id.beizhull);
        orderamount = (TextView) findViewById(R.id.orderamount);
        workertext = (TextView) findViewById(R.id.workertext);
        re_setting.setOnClickListener(this);
        code58.setOnClickListener(this);
        // initData and the click handlers all use this order without a null check.
        orderInfo = (OrderBean) getIntent().getSerializableExtra("orderInfo");
    }

    @Override
    protected void initData() {
        List<WorkerBean> workerList = orderInfo.getWorkerList();
        StringBuilder sb = new StringBuilder();
        if (workerList != null) {
            // Puts a comma between names but none after the last one, so workers A, B and C give
            // "A,B,C". An empty list sets empty text, and a null list leaves the view unchanged.
            for (int i = 0; i < workerList.size(); i++) {
                WorkerBean worker = workerList.get(i);
                if ((workerList.size() - 1) == i) {
                    sb.append(worker.getName());
                } else {
                    sb.append(worker.getName()+",");
                }
            }
            workertext.setText(sb.toString());
        }

        Log.w("worker===", "" + sb.toString());

        int orderType = orderInfo.getOrderType();
        String type = "";
        // Falls back to a fixed label when the description is null or empty.
        if (TextUtils.isEmpty(orderInfo.getOrderTypeDesc())) {
            type = "其他";
        } else {
            type = orderInfo.getOrderTypeDesc();
        }

        tvOrderType.setText(type);
        // Cuts the time before its last colon, so "10:30:00" becomes "10:30".
        String serverdate = orderInfo.getBeginTime().toString();
        serverdate = serverdate.substring(0, serverdate.lastIndexOf(":"));
        servicetime.setText(serverdate);

        // Final so that the callback below can read it.
        final int payType = orderInfo.getPaymentType();
        GlobalData.getInstance().getGlobalData("paymentType", new GlobalData.GlobalDataCallback() {
            @Override
            public void onGetDataByKey(Object globalData) {
                // Shows the name of the first entry whose value equals payType. If none match, the
                // last pass sets the fallback label. For example, values 1, 2 and 3 with payType 5
                // reach i = 2 and show the fallback. Null data or an empty list leaves the text
                // unchanged.
                if (globalData != null) {
                    ArrayList<ConfigBean> list = (ArrayList<ConfigBean>) globalData;
                    for (int i = 0; i < list.size(); i++) {
                        if (payType == list.get(i).getValue()) {
                            tvPayType.setText(list.get(i).getName());
                            break;
                        } else if (i == list.size() - 1) {
                            tvPayType.setText("其他");
                        }
                    }
                }
            }
        });
        int paymentstatus = orderInfo.getPaymentStatus();
        // Payment status counts from 1 while the array counts from 0, so status 1 reads names[0].
        ispay.setText(Contant.PAYMENT_STATUS_NAMES[paymentstatus - 1]);
        phonenum = orderInfo.getTelephoneNum();
        telephone.setText(this.phonenum);

        address.setText(orderInfo.getAddress());
        orderamount.setText(orderInfo.getAmount());

        // The code image row is shown only for payment type 1 when the image path is not the empty
        // string.
        if (orderInfo.getPaymentType() == 1) {
            if (!orderInfo.getFangxinImageTmp().equals("")) {
                code58ll.setVisibility(View.VISIBLE);
                GlideUtils.display(this, orderInfo.getFangxinImageTmp(), code58);
            } else {
                code58ll.setVisibility(View.GONE);
            }
        } else {
            code58ll.setVisibility(View.GONE);
        }
        // Hides the remark row when the remark is empty; otherwise it shows the remark text.
        if (orderInfo.getRemark().equals("")) {
            beizhull.setVisibility(View.GONE);
        } else {
            beizhull.setVisibility(View.VISIBLE);
            beizhunews.setText(orderInfo.getRemark());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_GPS) {
            // Navigates to the order's coordinates only if the first result is granted; otherwise
            // a long toast asks the user to enable the permission in settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MapUtils.goToNaviActivity(this, "", orderInfo.getLatitude(), orderInfo.getLongitude());
            } else {
                Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img_btn) {
            finish();
        } else if (v.getId() == R.id.map_route) {
            // With the permission already held, it navigates at once. Otherwise it requests the
            // permission, and onRequestPermissionsResult continues the flow.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);
            } else {
                MapUtils.goToNaviActivity(this, "", orderInfo.getLatitude(), orderInfo.getLongitude());
            }
        } else if (v.getId() == R.id.re_setting) {
            // no action for this row
        } else if (v.getId() == R.id.code58) {
            Intent intent = new Intent(this, ShowBigActivity.class);
            // GlideUtils.getImgUrl turns the stored image path into the URL that the zoom screen
            // loads.
            intent.putExtra("zoomurl", GlideUtils.getImgUrl(orderInfo.getFangxinImageTmp()));
            startActivity(intent);
        } else if (v.getId() == R.id.title_left_btn) {
            // Both title back controls close the screen.
            finish();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lianm_detail;
    }
}
