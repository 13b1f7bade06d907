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

import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewAddImgesAdpter;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.order.presenter.WancPresenter;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UploadUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks an order's work finished, opened from the unfinished list with the task "id" and
 * "orderNum". The finish time is the time the screen opened; photos taken here are uploaded
 * through UploadUtil first. On success the screen returns RESULT_WANC, after which the order waits
 * for its feedback.
 */
public class WancActivity extends MvpActivity<WancPresenter> implements WancPresenter.WancView,
        GridViewAddImgesAdpter.MyClickListener, View.OnClickListener {
    public static final int RESULT_WANC = 1011;
    private static final int REQUEST_PICS_CODE = 201;
    private static final int REQUEST_CAMERA = 1;

    TextView title_text;
    ImageButton title_left_img_btn;
    TextView tvFinishTime;
    LinearLayout submitll;
    GridView addgridview;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    private List<Map<String, Object>> datas = new ArrayList<>();
    private List<String> fileList = new ArrayList<>();
    private int picCount = 0;
    private String tmpPath;

    private String id;
    private String orderNum;
    private String finishTime;

    @Override
    protected WancPresenter initPresenter() {
        return new WancPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wanc;
    }

    @Override
    protected void initView() {
        title_text = (TextView) findViewById(R.id.title_text);
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_text.setText("完工");
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        tvFinishTime = (TextView) findViewById(R.id.tv_finish_time);
        submitll = (LinearLayout) findViewById(R.id.submitll);
        submitll.setOnClickListener(this);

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
        id = getIntent().getStringExtra("id");
        orderNum = getIntent().getStringExtra("orderNum");
        finishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tvFinishTime.setText(finishTime);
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
                    mPresenter.workFinish(id, finishTime, orderNum);
                } else {
                    upload();
                }
                break;
        }
    }

    /**
     * The upload reports from its own thread; the finish is sent from the main thread once it is
     * done.
     */
    private void upload() {
        showLoading();
        mPresenter.upload(fileList, new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(final int responseCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess();
                        if (responseCode == UploadUtil.UPLOAD_SUCCESS_CODE) {
                            mPresenter.workFinish(id, finishTime, orderNum);
                        } else {
                            ToastUtil.show("图片上传失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void initUpload(int fileSize) {
            }
        });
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

    @Override
    public void onCommitSuccess() {
        setResult(RESULT_WANC);
        finish();
    }
}
