/*
 * Check-in screen: it shows the current time and location, lets the user take photos with the
 * camera, and on submit uploads them and passes the resulting addresses to SignPresenter.sign. The
 * location comes from MapManager's cache or, if not yet known, from an EventBus event after
 * startLocation. Photo paths gather in the static duomeitiFileList, which is also handed to the
 * grid adapter, while datas and picCount track the grid. Taking a photo first asks for storage and
 * camera permissions, and the camera writes into a timestamped file whose path is remembered so
 * onActivityResult can add it.
 */
package com.mivanor.hours.ui.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.huangyou.baselib.base.BaseEventMsg;
import com.mivanor.data.MapManager;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.UpImageBean;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewAddImgesAdpter;
import com.mivanor.hours.adapter.MyAdapter;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.my.presenter.SignPresenter;
import com.mivanor.util.OssUploadUtil;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UserManage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.LogUtils;

public class SignActivity extends MvpActivity<SignPresenter> implements GridViewAddImgesAdpter.MyClickListener, View.OnClickListener, SignPresenter.SignView {

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when started from a non-Activity context, which Android requires
     * in that case.
     */
    public static void jumpTo(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    LoginInfo loginInfo;
    GridView addgridview;
    /**
     * Static, so it outlives the activity instance; it holds the local paths of photos to upload
     * and is replaced in onDestroy.
     */
    public static List<String> duomeitiFileList = new ArrayList<String>();
    /**
     * One map per photo, with its path under the key path, for the grid adapter.
     */
    private List<Map<String, Object>> datas;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    public static final int REQUEST_PICS_CODE = 201;
    public static final int RESULT_BACK = 0x000A;
    List<String> pics;

    /**
     * Request code shared by the permission request and the picked-paths branch of
     * onActivityResult.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    TextView qdtime;
    TextView address;

    LinearLayout submitll;
    ImageButton title_left_img_btn;
    TextView title_text;
    String time;
    int orderStatus;
    double currentLat;
    double currentLon;
    @Override
    protected void initView() {
        loginInfo = UserManage.getInstance().getLoginUserInfo();
        title_text = (TextView) findViewById(R.id.title_text);
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_text.setText("签到");
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        submitll = (LinearLayout) findViewById(R.id.submitll);

        submitll.setOnClickListener(this);

        datas = new ArrayList<>();
        addgridview = (GridView) findViewById(R.id.addgridview);
        // The initial width uses a count of 2, which gives four fifths of the screen width.
        setGridView(2, addgridview);
        // 第一个图标的添加
        gridViewAddImgesAdpter = new GridViewAddImgesAdpter(SignActivity.this, datas, duomeitiFileList, SignActivity.this);
        addgridview.setAdapter(gridViewAddImgesAdpter);


        qdtime = (TextView) findViewById(R.id.qdtime);

        address = (TextView) findViewById(R.id.address);

        addgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the add-photo slot; other positions do nothing here.
                if (position == 0) {//也是我们设定的第一个条目
                    try {
                        List<String> requestPermissionList = new ArrayList<String>();
                        if (ContextCompat.checkSelfPermission(SignActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (ContextCompat.checkSelfPermission(SignActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        if (ContextCompat.checkSelfPermission(SignActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissionList.add(Manifest.permission.CAMERA);
                        }
                        // Any missing permission sends the request instead of opening the camera;
                        // onRequestPermissionsResult opens it once all are granted.
                        if (!requestPermissionList.isEmpty()) {
                            ActivityCompat.requestPermissions(SignActivity.this, requestPermissionList.toArray(new String[requestPermissionList.size()]),
                                    REQUEST_EXTERNAL_STORAGE);
                        } else {
                            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = getTmpFile();
                            // The camera gets a content URI from this app's FileProvider for the
                            // temp file, so the full-size photo is written to tmpPath.
                            Uri contentUri = FileProvider.getUriForFile(SignActivity.this,
                                    SignActivity.this.getPackageName() + ".fileProvider", file);
                            if (file != null) {
                                i.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                            }
                            startActivityForResult(i, REQUEST_PICS_CODE);
                        }
                    } catch (Exception e) {
                        // Any exception, such as FileProvider rejecting the path or no camera app
                        // being found, is only shown as a toast.
                        ToastUtil.show(e.toString());
                    }
                }
            }
        });

    }

    @Override
    public void clickListener(View v) {
        // Called back from the adapter; this side only shrinks picCount and the grid width before
        // redrawing.
        picCount--;
        setGridView(picCount, addgridview);
        gridViewAddImgesAdpter.notifyDataSetChanged();
    }

    private void setGridView(int count, GridView gridView) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();//屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Width grows by a fifth of the screen per photo. On a 1080 px screen with one photo it is
        // 1080 * 3 / 5 = 648 px, and each column is a fifth of the screen, 216 px.
        int gridviewWidth = screenWidth * (count + 2) / 5;
        double itemWidth = screenWidth * 0.1;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (itemWidth * 2));
        gridView.setStretchMode(GridView.NO_STRETCH);
        // A fixed 20 columns with no stretching keeps the photos in a single row across the
        // computed width.
        gridView.setNumColumns(20);
    }

    @Override
    protected void initData() {
        // With a cached fix the address and coordinates are used at once; otherwise startLocation
        // is called and onGetLocation fills them in.
        if (MapManager.getInstance().isGetLocation()) {
            addressstring = MapManager.getInstance().getCurrentAddress();
            address.setText(addressstring);

            currentLat = MapManager.getInstance().getCurLatLng().latitude;
            currentLon = MapManager.getInstance().getCurLatLng().longitude;
        } else {
            address.setText("正在获取位置信息...");
            MapManager.getInstance().startLocation(this);
        }


        // The check-in time is fixed when the screen opens, not at submit.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date date = new java.util.Date();
        time = sdf.format(date);
        qdtime.setText(time);
    }

    @Override
    protected SignPresenter initPresenter() {
        return new SignPresenter();
    }

    @Override
    protected boolean isUseEventBus() {
        // Enables EventBus so the @Subscribe method onGetLocation receives location events.
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_qian_dao;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitll:
                // Submit needs a location fix and at least one photo before uploading.
                if (MapManager.getInstance().isGetLocation()) {
                    if (duomeitiFileList.size() > 0) {
                        uploadFile();
                    } else {
                        Toast.makeText(this, "必须上传签到照片", Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastUtil.show("正在获取位置信息...");
                }

                break;

            case R.id.title_left_img_btn:
                finish();
                break;

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the static list so the next opening starts with no photos.
        duomeitiFileList = new ArrayList<String>();
    }


    /**
     * Number of photos in the grid, used for its width; a taken photo adds one and the adapter's
     * click callback removes one.
     */
    private int picCount = 0;
    private File tmpFile;
    private String tmpPath;


    /**
     * Timestamp part of the last temp file name, kept so onActivityResult can rebuild the same
     * file.
     */
    private String currenttime = "tmp";

    /**
     * Builds a new millisecond-timestamped .jpg path in the photo folder and remembers it in
     * tmpFile and tmpPath; it creates no file itself, the camera does.
     */
    public File getTmpFile() {
        File dir = getSDCardDir(SignActivity.this, "MyDownLoad");
        if (dir != null) {
            currenttime = Long.toString(System.currentTimeMillis());
            tmpFile = new File(dir, currenttime + ".jpg");
            if (tmpFile != null) {
                tmpPath = tmpFile.getAbsolutePath();
                return tmpFile;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Uses the MyDownLoad folder under the SD card path, creating it if needed, and falls back to
     * the app's internal files directory when no card is mounted.
     */
    public static File getSDCardDir(Context context, String dir) {
        MyAdapter.FileUtils fu = new MyAdapter.FileUtils();
        if (fu.isSDCardMounted()) {
            if (!fu.isDirectory(fu.getSDPATH() + dir)) {
                fu.createSDDir(dir);
            }
            return new File(fu.getSDPATH() + dir);
        } else {
            return context.getFilesDir();
        }
    }

    String addressstring = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reads a list of picked paths from RESULT_PICS_ARRAY, adding each one to the upload
            // list and the grid data and bumping picCount.
            case REQUEST_EXTERNAL_STORAGE:
                if (data != null) {
                    pics = data.getStringArrayListExtra("RESULT_PICS_ARRAY");
                    for (int i = 0; i < pics.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("path", pics.get(i));
                        duomeitiFileList.add(pics.get(i));
                        datas.add(map);
                        picCount++;
                    }
                }
                break;
            case REQUEST_PICS_CODE:
                // 选择照片后返回调用
                File directory = getSDCardDir(SignActivity.this, "MyDownLoad");
                if (directory != null) {
                    tmpFile = new File(directory, currenttime + ".jpg");
                }
                // The camera result is accepted only if the file at tmpPath now exists, so a
                // capture that writes nothing adds no photo; resultCode itself is not checked.
                if (tmpPath != null && new File(tmpPath).exists()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("path", tmpPath);
                    duomeitiFileList.add(tmpPath);
                    datas.add(map);
                    picCount++;
                    setGridView(picCount, addgridview);
                    gridViewAddImgesAdpter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Reset on each callback and compared with the result count to decide whether every requested
     * permission was granted.
     */
    int grantedCount = 0;

    /**
     * 检查权限后的回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // An empty result array, which Android returns when the request is interrupted,
                // does nothing.
                if (grantResults.length > 0) {
                    grantedCount = 0;
                    for (int index = 0; index < grantResults.length; index++) {
                        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                            // Each denied permission gets its own toast; the camera opens only
                            // when all were granted.
                            Toast.makeText(this, permissions[index] + "权限被拒绝,设置后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            grantedCount++;
                        }
                    }

                    if (grantedCount == grantResults.length) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        File file = getTmpFile();
                        Uri contentUri = FileProvider.getUriForFile(this,
                                getPackageName() + ".fileProvider", file);
                        if (file != null) {
                            i.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                        }

                        startActivityForResult(i, REQUEST_PICS_CODE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * showLoading runs before the upload; onFailure only calls showSuccess, and the success path
     * hands off to mPresenter.sign.
     */
    private void uploadFile() {
        showLoading();
        OssUploadUtil.uploadFileNew(duomeitiFileList, new OssUploadUtil.OSSUploadCallback() {
            @Override
            public void onSuccess(List<UpImageBean> urls) {

                String imageUrl = "";
                for (int index = 0; index < urls.size(); index++) {
                    UpImageBean upImageBean = urls.get(index);
                    // Each entry contributes its URL when that URL starts with http in any case,
                    // otherwise its key, and entries are joined by commas. For example, an entry
                    // with an http URL followed by one with an empty URL and key k2 gives that
                    // URL, a comma, then k2.
                    if (TextUtils.isEmpty(upImageBean.getUrl()) || !(upImageBean.getUrl().toLowerCase().startsWith("http"))) {
                        imageUrl += urls.get(index).getKey() + ((index < urls.size() - 1) ? "," : "");
                    } else {
                        imageUrl += upImageBean.getUrl() + ((index < urls.size() - 1) ? "," : "");
                    }
                }

                LogUtils.d("imageUrl", imageUrl);
                mPresenter.sign(imageUrl);

            }

            @Override
            public void onFailure() {
                showSuccess();
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetLocation(BaseEventMsg event) {
        switch (event.getType()) {
            // Only the location event is handled; a null location leaves the address text and
            // coordinates as they were.
            case "eventmsg_get_location":
                AMapLocation location = (AMapLocation) event.getData();
                if (location != null) {
                    addressstring = location.getAddress();
                    address.setText(addressstring);

                    currentLat = location.getLatitude();
                    currentLon = location.getLongitude();
                }
                break;
        }
    }

    /**
     * SignView callback after sign succeeds; it closes the screen, and onDestroy then replaces the
     * photo list.
     */
    @Override
    public void signSuccess() {
        ToastUtil.show("签到成功");
        finish();
    }
}
