package com.mivanor.hours.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huangyou.baselib.bean.OrderBean;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.order.presenter.QianDaoPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Check-in at an order's address, opened from the unsigned list with the current "address",
 * "longitude", "latitude", the task "id", "orderNum" and the order as "data". At least one photo
 * is required; the photos go to OSS, then the task moves to status 4 and the screen returns
 * RESULT_QIANDAO. Whether the customer's number was called since the order was created is sent to
 * the server on success.
 */
public class QianDaoActivity extends PhotoGridActivity<QianDaoPresenter> implements QianDaoPresenter.QianDaoView,
        View.OnClickListener {
    public static final int RESULT_QIANDAO = 10;

    TextView title_text;
    ImageButton title_left_img_btn;
    TextView qdtime;
    TextView address;
    LinearLayout submitll;

    private String id;
    private String orderNum;
    private String signInAddress;
    private double longitude;
    private double latitude;
    private OrderBean orderBean;
    private String time;
    /**
     * Calls to the customer found in the call log; -1 until the query answers.
     */
    private int callCount = -1;

    @Override
    protected QianDaoPresenter initPresenter() {
        return new QianDaoPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qian_dao;
    }

    @Override
    protected void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_text.setText("签到");
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        submitll = (LinearLayout) findViewById(R.id.submitll);
        submitll.setOnClickListener(this);
        qdtime = (TextView) findViewById(R.id.qdtime);
        address = (TextView) findViewById(R.id.address);

        initPhotoGrid();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        orderNum = intent.getStringExtra("orderNum");
        signInAddress = intent.getStringExtra("address");
        longitude = intent.getDoubleExtra("longitude", 0);
        latitude = intent.getDoubleExtra("latitude", 0);
        orderBean = (OrderBean) intent.getSerializableExtra("data");

        address.setText(signInAddress);
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        qdtime.setText(time);

        if (orderBean != null) {
            mPresenter.queryCallLogByTelnum(this, orderBean);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                finish();
                break;
            case R.id.submitll:
                if (fileList.isEmpty()) {
                    Toast.makeText(this, "必须上传签到照片", Toast.LENGTH_LONG).show();
                } else {
                    mPresenter.uploadFile(fileList);
                }
                break;
        }
    }

    /**
     * Photos are stored; urls is their comma-separated list. Sends the check-in: place, time,
     * photos, and the order's new status 4.
     */
    @Override
    public void onUploadSuccess(String urls) {
        PostListInfo postListInfo = new PostListInfo();
        postListInfo.setId(id);
        postListInfo.setSignInAddress(signInAddress);
        postListInfo.setLongitude(String.valueOf(longitude));
        postListInfo.setLatitude(String.valueOf(latitude));
        postListInfo.setBeforePhoto(urls);
        postListInfo.setSignInTime(time);

        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setOrderNum(orderNum);
        statusInfo.setOrderStatus("4");
        postListInfo.setOrder(statusInfo);

        mPresenter.qianDao(postListInfo);
    }

    @Override
    public void onQianDaoSuccess() {
        // isCalled is 1 when the log holds a call to the customer, 0 otherwise (also when the log
        // could not be read).
        mPresenter.updateCallServerWithOrdernum(orderNum, callCount > 0 ? 1 : 0);
        setResult(RESULT_QIANDAO);
        finish();
    }

    @Override
    public void onGetCallCount(int count) {
        callCount = count;
    }
}
