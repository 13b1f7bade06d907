package com.mivanor.hours.ui.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huangyou.baselib.bean.OrderBean;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewAddImgesAdpter;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.order.presenter.QianDaoPresenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Check-in at an order's address, opened from the unsigned list with the current "address",
 * "longitude", "latitude", the task "id", "orderNum" and the order as "data". At least one photo
 * is required; the photos go to OSS, then the task moves to status 4 and the screen returns
 * RESULT_QIANDAO. Whether the customer's number was called since the order was created is sent to
 * the server on success.
 */
public class QianDaoActivity extends MvpActivity<QianDaoPresenter> implements QianDaoPresenter.QianDaoView,
        GridViewAddImgesAdpter.MyClickListener, View.OnClickListener {
    public static final int RESULT_QIANDAO = 10;
    private static final int REQUEST_PICS_CODE = 201;
    private static final int REQUEST_CAMERA = 1;

    TextView title_text;
    ImageButton title_left_img_btn;
    TextView qdtime;
    TextView address;
    LinearLayout submitll;
    GridView addgridview;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    private List<Map<String, Object>> datas = new ArrayList<>();
    private List<String> fileList = new ArrayList<>();
    private int picCount = 0;
    private String tmpPath;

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

        addgridview = (GridView) findViewById(R.id.addgridview);
        setGridView(picCount);
        gridViewAddImgesAdpter = new GridViewAddImgesAdpter(this, datas, fileList, this);
        addgridview.setAdapter(gridViewAddImgesAdpter);
        addgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 is the "add" cell.
                if (position == 0) {
                    takePhoto();
                }
            }
        });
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

    /**
     * Width for the pictures plus the add cell and one spare cell, each a fifth of the screen.
     */
    private void setGridView(int count) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * (count + 2) / 5,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addgridview.setLayoutParams(params);
        addgridview.setColumnWidth(screenWidth / 5);
        addgridview.setStretchMode(GridView.NO_STRETCH);
        addgridview.setNumColumns(20);
    }

    @Override
    public void clickListener(View v) {
        picCount--;
        setGridView(picCount);
        gridViewAddImgesAdpter.notifyDataSetChanged();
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

    private void takePhoto() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), REQUEST_CAMERA);
            return;
        }
        // The camera writes to a new file named by the current millis; its path is kept for the
        // result.
        File file = new File(SignActivity.getSDCardDir(this, "MyDownLoad"), System.currentTimeMillis() + ".jpg");
        tmpPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_PICS_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Toast.makeText(this, permissions[i] + "权限被拒绝,设置后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (grantResults.length > 0) {
                takePhoto();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a capture that wrote its file adds a picture.
        if (requestCode == REQUEST_PICS_CODE && resultCode == RESULT_OK
                && tmpPath != null && new File(tmpPath).exists()) {
            Map<String, Object> map = new HashMap<>();
            map.put("path", tmpPath);
            datas.add(map);
            fileList.add(tmpPath);
            picCount++;
            setGridView(picCount);
            gridViewAddImgesAdpter.notifyDataSetChanged();
            tmpPath = null;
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
