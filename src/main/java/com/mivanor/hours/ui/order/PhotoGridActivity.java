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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huangyou.baselib.mvp.BasePresenter;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewAddImgesAdpter;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the order screens that take photos with the camera into the addgridview grid (check-in
 * and finish); fileList holds the paths of the photos taken.
 */
public abstract class PhotoGridActivity<P extends BasePresenter> extends MvpActivity<P>
        implements GridViewAddImgesAdpter.MyClickListener {
    private static final int REQUEST_PICS_CODE = 201;
    private static final int REQUEST_CAMERA = 1;

    GridView addgridview;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    private List<Map<String, Object>> datas = new ArrayList<>();
    protected List<String> fileList = new ArrayList<>();
    private int picCount = 0;
    private String tmpPath;

    /**
     * Sets up the grid; called from initView.
     */
    protected void initPhotoGrid() {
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
}
