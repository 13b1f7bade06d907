/*
 * Activity screen where an order's service result is reported: payment type, payment-proof images,
 * a changed service duration and the actual cash paid, all sent in one JSON request. Intent extras
 * supply the order id, order number, pay type code, a stored image, the cash amount and the time.
 * The pay type list arrives later from global config, and the chosen type decides which proof
 * section is visible. Camera or picker results fill payFileList and datas_pay. On submit, the two
 * proof types upload their images first and store the returned addresses, then workfinsh posts on
 * a worker thread. Every other type posts at once.
 */
package com.mivanor.hours.ui.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.mivanor.data.GlobalData;
import com.mivanor.entity.ConfigBean;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.entity.UpImageBean;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewAddImgesAdpter_feedbackpay;
import com.mivanor.hours.adapter.MyAdapter;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.common.ShowBigActivity;
import com.mivanor.mip.PicSelActivity;
import com.mivanor.util.GlideUtils;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.OssUploadUtil;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.angmarch.views.NiceSpinner;
import org.json.JSONObject;

import utils.LogUtils;

/**
 * Acts as the image adapter's removal listener and as the click handler for the back button, the
 * submit row and the stored-image thumbnail.
 */
public class FeedBackActivity extends MvpActivity implements
        GridViewAddImgesAdpter_feedbackpay.MyClickListener, View.OnClickListener {
    private GridViewAddImgesAdpter_feedbackpay gridViewAddImgesAdpter_pay;
    GridView addgridview_pay;
    GridView addgridview_afterphoto;
    /**
     * Static, so it outlives one screen until onDestroy or a type switch replaces it. Each
     * proof-type submit appends every payFileList path again, and workfinsh only checks whether it
     * is empty to pick the order status.
     */
    public static List<String> duomeitiFileList = new ArrayList<>();
    /**
     * Paths of the chosen payment-proof images. uploadPay sends exactly this list, and it is
     * filled in step with datas_pay, which the grid shows.
     */
    public static List<String> payFileList = new ArrayList<>();
    TextView address, finishtime, payphoto;
    NiceSpinner niceSpinner, niceSpinner1;
    LinearLayout submitll, payll, code58ll;
    RelativeLayout qdtimell;
    ImageView code58;
    /**
     * paytype is the numeric code matched against ConfigBean.getValue() to find which spinner
     * entry to preselect.
     */
    int paytype, orderStatus;
    EditText moneyedit;
    ArrayList<ConfigBean> payTypes;
    ProgressDialog dialog1;
    /**
     * Reset at the start of every permission callback.
     */
    int grantedCount = 0;
    /**
     * Number of images shown. It sets the grid width through setGridView, grows once per added
     * path and drops by one on each removal.
     */
    private int picCount = 0;
    private File tmpFile;
    private String tmpPath;
    private List<Map<String, Object>> datas_pay;
    private List<Map<String, Object>> datas_finish;
    private String currenttime_finish;
    /**
     * Starts as "tmp" and becomes a millisecond timestamp string once getTmpFile_Pay names a
     * camera file.
     */
    private String currenttime_pay = "tmp";
    /**
     * The two permission request codes choose what follows a grant: F opens the camera, P opens
     * the picture picker.
     */
    public static final int REQUEST_EXTERNAL_STORAGE_F = 1;
    public static final int REQUEST_EXTERNAL_STORAGE_P = 2;
    /**
     * Both pay request codes return through onActivityResult. REQUEST_PICS_PAY is used for camera
     * and picker alike.
     */
    public static final int REQUEST_PICS_FINISH = 201;
    public static final int REQUEST_PICS_PAY = 2023;
    /**
     * Result code handed back to the caller after the server accepts the submission.
     */
    public static final int RESULT_BACK = 101;
    int count = 0;
    String orderNum;
    /**
     * fangxinImageSuccess and meituanImage receive the comma-joined upload result for their type.
     * fangxinImageTmp starts as "" and is then replaced by the intent extra.
     */
    String id, fangxinImageSuccess, meituanImage, fangxinImageTmp = "", actualcash;
    LoginInfo loginInfo;
    String messageafterbefore;
    List<String> pics;
    /**
     * jgtime defaults to "2", is overwritten from the "actualtime" extra, and is sent when the
     * hour spinner is left at its first entry.
     */
    String jgtime = "2", time;
    ImageButton title_left_img_btn;
    TextView title_text;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // Login info is read once here and later passed to the request helper in workfinsh.
        loginInfo = UserManage.getInstance().getLoginUserInfo();
        title_left_img_btn = findViewById(R.id.title_left_img_btn);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        title_text = findViewById(R.id.title_text);
        title_text.setText("反馈");

        submitll = findViewById(R.id.submitll);
        submitll.setOnClickListener(this);

        datas_finish = new ArrayList<Map<String, Object>>();
        datas_pay = new ArrayList<Map<String, Object>>();

        addgridview_afterphoto = findViewById(R.id.addgridview_finish);
        // Both grids start sized for MAX_IMAGE_SIZE images, but only the pay grid gets an adapter
        // here.
        setGridView(MAX_IMAGE_SIZE, addgridview_afterphoto);
        addgridview_pay = findViewById(R.id.addgridview_pay);
        setGridView(MAX_IMAGE_SIZE, addgridview_pay);
        // The adapter is built on the current datas_pay list. When the spinner listener replaces
        // that list, the new one must be handed over through notifyDataSetChanged(datas_pay).
        gridViewAddImgesAdpter_pay = new GridViewAddImgesAdpter_feedbackpay(datas_pay, this, addgridview_pay, this);
        addgridview_pay.setAdapter(gridViewAddImgesAdpter_pay);
        finishtime = findViewById(R.id.finishtime);
        address = findViewById(R.id.address);
        payphoto = findViewById(R.id.payphoto);
        code58 = findViewById(R.id.code58);
        code58ll = findViewById(R.id.code58ll);
        payll = findViewById(R.id.payll);
        code58.setOnClickListener(this);
        qdtimell = findViewById(R.id.qdtimell);
        niceSpinner = (NiceSpinner) findViewById(R.id.nice_spinner);
        niceSpinner1 = (NiceSpinner) findViewById(R.id.nice_spinner1);
        moneyedit = findViewById(R.id.moneyedit);

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {

            // The sign-in time row is hidden whenever an intent is present.
            qdtimell.setVisibility(View.GONE);
            id = intent.getStringExtra("id");
            orderNum = intent.getStringExtra("orderNum");
            // A missing "paytype" extra falls back to code 2.
            paytype = intent.getIntExtra("paytype", 2);
            fangxinImageTmp = intent.getStringExtra("fangxinImageTmp");
            actualcash = intent.getStringExtra("actualcash");

            jgtime = intent.getStringExtra("actualtime");

            // The config callback may come later, so payTypes stays null until it runs, and the
            // spinner has no entries before then.
            GlobalData.getInstance().getGlobalData("paymentType", o -> {
                if (o != null) {
                    payTypes = (ArrayList<ConfigBean>) o;
                    List<String> payTypeNames = new LinkedList<>();
                    String tpaytype = null;
                    int k = 0;
                    // Collects every name in config order and remembers the last entry whose value
                    // equals paytype. With no match, k stays 0 and tpaytype stays null, so the
                    // final branch hides both proof sections.
                    for (int i = 0; i < payTypes.size(); i++) {
                        payTypeNames.add(payTypes.get(i).getName());
                        if (paytype == payTypes.get(i).getValue()) {
                            tpaytype = payTypes.get(i).getName();
                            k = i;
                        }
                    }
                    if ("58放心".equals(tpaytype)) {
                        payphoto.setText("上传58放心支付凭证：");
                        // The stored-image row appears only when the extra was non-empty. The
                        // upload section is shown for this type either way.
                        if (!fangxinImageTmp.equals("")) {
                            code58ll.setVisibility(View.VISIBLE);
                        }
                        payll.setVisibility(View.VISIBLE);

                        GlideUtils.display(FeedBackActivity.this, fangxinImageTmp, code58);
                    } else if ("美团".equals(tpaytype)) {
                        code58ll.setVisibility(View.GONE);
                        payll.setVisibility(View.VISIBLE);


                        payphoto.setText("上传美团支付订单凭证：");
                    } else {
                        code58ll.setVisibility(View.GONE);
                        payll.setVisibility(View.GONE);

                    }
                    niceSpinner.attachDataSource(payTypeNames);
                    niceSpinner.setSelectedIndex(k);
                }
            });
        }

        // 获取时间
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        finishtime.setText(time);

        // The first entry means "keep jgtime". The others are half-hour steps from 2 to 8, sent as
        // the text shown.
        List<String> hourOptions = new LinkedList<>(Arrays.asList("无变化", "2", "2.5", "3", "3.5", "4", "4.5", "5", "5.5",
                "6", "6.5", "7", "7.5", "8"));
        niceSpinner1.attachDataSource(hourOptions);


        // 设置初始化的实际打款
        moneyedit.setText(actualcash);


        // Switching to either proof type discards every chosen image by replacing all three lists
        // and giving the new display list to the adapter, so images never carry over between
        // types.
        niceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
                // position is used directly as a payTypes index, which holds only while the data
                // source is built from payTypes as above.
                if ("58放心".equals(payTypes.get(position).getName())) {
                    datas_pay = new ArrayList<Map<String, Object>>();
                    duomeitiFileList = new ArrayList<String>();
                    payFileList = new ArrayList<String>();
                    gridViewAddImgesAdpter_pay.notifyDataSetChanged(datas_pay);

                    payphoto.setText("上传58放心支付凭证：");
                    if (!fangxinImageTmp.equals("")) {
                        code58ll.setVisibility(View.VISIBLE);
                    }
                    payll.setVisibility(View.VISIBLE);
                    GlideUtils.display(FeedBackActivity.this, fangxinImageTmp, code58);
                } else if ("美团".equals(payTypes.get(position).getName())) {
                    datas_pay = new ArrayList<Map<String, Object>>();
                    duomeitiFileList = new ArrayList<String>();
                    payFileList = new ArrayList<String>();
                    gridViewAddImgesAdpter_pay.notifyDataSetChanged(datas_pay);

                    code58ll.setVisibility(View.GONE);
                    payll.setVisibility(View.VISIBLE);


                    payphoto.setText("上传美团支付订单凭证：");
                } else {
                    // For other types only payFileList is emptied, and the section is hidden.
                    // datas_pay and duomeitiFileList keep their entries.
                    payFileList.clear();
                    code58ll.setVisibility(View.GONE);
                    payll.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void back() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.code58:
                // Opens the stored image full size, using the address GlideUtils derives from the
                // raw extra value.
                Intent intent = new Intent(FeedBackActivity.this, ShowBigActivity.class);
                intent.putExtra("zoomurl", GlideUtils.getImgUrl(fangxinImageTmp));
                startActivity(intent);

                break;
            case R.id.submitll:

                // Type is decided by the spinner's display text, which must match the config names
                // exactly.
                if (niceSpinner.getText().toString().equals("58放心")) {

                    if (payFileList.size() > 0) {
                        // Upload runs only when at least one proof image exists, otherwise a toast
                        // asks for one. The paths are also appended to duomeitiFileList so
                        // workfinsh reports status "5".
                        for (int i = 0; i < payFileList.size(); i++) {
                            duomeitiFileList.add(payFileList.get(i));
                        }
                        uploadPay();
                    } else {
                        Toast.makeText(FeedBackActivity.this, "必须上传支付凭证", Toast.LENGTH_LONG).show();
                    }

                } else if (niceSpinner.getText().toString().equals("美团")) {
                    if (payFileList.size() > 0) {
                        for (int i = 0; i < payFileList.size(); i++) {
                            duomeitiFileList.add(payFileList.get(i));
                        }
                        uploadPay();
                    } else {
                        Toast.makeText(FeedBackActivity.this, "必须上传支付凭证", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Types without proof images skip the upload and post straight away.
                    workfinsh();
                }
                break;
            case R.id.title_left_img_btn:
                back();
                break;
        }
    }

    @Override
    public void clickListener(View v) {
        // Example: with two images shown, removing one sets picCount to 1 and both grids shrink to
        // the width for one image.
        picCount--;

        setGridView(picCount, addgridview_afterphoto);


        setGridView(picCount, addgridview_pay);
        gridViewAddImgesAdpter_pay.notifyDataSetChanged();
    }

    static final int MAX_IMAGE_SIZE = 2;

    /**
     * Grid width grows with the image count in integer arithmetic. For a screen 1080 wide and
     * png_size 2 it gives (2+2)*1080/5 = 864, and for png_size 0 it gives 432. Column width is a
     * fifth of the screen, here 216, and the 20 unstretched columns keep the items in one row.
     */
    private void setGridView(int png_size, GridView gridView) {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int gridviewWidth = (png_size + MAX_IMAGE_SIZE) * width / (MAX_IMAGE_SIZE + 3);
        int gridviewColum = (int) (width * 0.1 * 2);
        LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(mparams);
        gridView.setColumnWidth(gridviewColum);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Replaces the static lists so the next screen instance starts with no images.
        duomeitiFileList = new ArrayList<String>();
        payFileList = new ArrayList<String>();
    }

    /**
     * Names the camera target "<current millis>.jpg" inside the MyDownLoad folder and stores its
     * absolute path in tmpPath, which onActivityResult later checks. Returns null when no folder
     * is available.
     */
    public File getTmpFile_Pay() {
        File file = getSDCardDir(this, "MyDownLoad");
        if (file != null) {
            currenttime_pay = Long.toString(System.currentTimeMillis());
            tmpFile = new File(file, currenttime_pay + ".jpg");
            if (tmpFile != null) {
                tmpPath = tmpFile.getAbsolutePath();
                Log.w("tmpPath==", tmpPath);
                return tmpFile;
            }

        }

        return null;
    }

    /**
     * Falls back to the app's internal files folder when external storage is not mounted.
     * Otherwise it creates the named folder under the SD path if it is absent and returns it.
     */
    public static File getSDCardDir(Context context, String dir) {
        MyAdapter.FileUtils fileUtils = new MyAdapter.FileUtils();
        if (!fileUtils.isSDCardMounted()) {
            return context.getFilesDir();
        }
        if (!fileUtils.isDirectory(fileUtils.getSDPATH() + dir)) {
            fileUtils.createSDDir(dir);
        }
        return new File(fileUtils.getSDPATH() + dir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PICS_FINISH:
                Log.w("zhixing==", "zhixing");
                File file = getSDCardDir(this, "MyDownLoad");
                if (file != null) {
                    tmpFile = new File(file, currenttime_finish + ".jpg");
                }
                // A picture is added only when the file at tmpPath exists. Each one raises
                // picCount and widens the after-photo grid.
                if (tmpPath != null && new File(tmpPath).exists()) {

                    Map<String, Object> map = new HashMap<>();
                    map.put("path", tmpPath);
                    datas_finish.add(map);
                    picCount++;
                    setGridView(picCount, addgridview_afterphoto);

                }
                break;
            case REQUEST_PICS_PAY:
                // A picker result lists its paths in RESULT_PICS_ARRAY. A camera capture comes back
                // without them, and its picture at tmpPath, when the file exists, is used alike.
                // Each path goes both to payFileList, which is uploaded, and to datas_pay, which
                // is shown.
                if ((data == null || !data.hasExtra(PicSelActivity.RESULT_PICS_ARRAY)) && resultCode == RESULT_OK
                        && tmpPath != null && new File(tmpPath).exists()) {
                    data = new Intent().putStringArrayListExtra(PicSelActivity.RESULT_PICS_ARRAY,
                            new ArrayList<>(Arrays.asList(tmpPath)));
                }
                // A cancelled picker with no camera file leaves data null, so nothing is added.
                if (data != null) {
                    pics = data
                            .getStringArrayListExtra(PicSelActivity.RESULT_PICS_ARRAY);
                    for (int i = 0; i < pics.size(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("path", pics.get(i));
                        payFileList.add(pics.get(i));
                        Log.w("w==", pics.get(i));
                        datas_pay.add(map);

                        picCount++;
                    }
                    // The grid is resized once, after all new paths are counted.
                    setGridView(picCount, addgridview_pay);
                    gridViewAddImgesAdpter_pay.notifyDataSetChanged();
                }


                break;
            default:
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Grants are counted from zero for each callback, so grants from an earlier request never
        // count here.
        grantedCount = 0;
        if (requestCode == REQUEST_EXTERNAL_STORAGE_F) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, permissions[i] + "权限被拒绝,设置后重试",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // grantedCount counts this callback's grants only. The follow-up step
                        // runs when exactly 1 is granted.
                        grantedCount++;
                    }
                }
                if (grantedCount == 1) {

                    // The camera writes into the temp file through a FileProvider uri whose
                    // authority is the package name plus ".fileProvider", and the result comes
                    // back as REQUEST_PICS_PAY.
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    File payFile = getTmpFile_Pay();
                    Uri contentUri = FileProvider.getUriForFile(
                            this, getPackageName() + ".fileProvider",
                            payFile);
                    if (payFile != null) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                contentUri);
                    }
                    startActivityForResult(cameraIntent, REQUEST_PICS_PAY);
                }
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_P) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, permissions[i] + "权限被拒绝,设置后重试",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        grantedCount++;
                    }
                }
                if (grantedCount == 1) {
                    // The picker returns its chosen paths under RESULT_PICS_ARRAY with the same
                    // pay request code.
                    Intent intent = new Intent(this, PicSelActivity.class);
                    startActivityForResult(intent, REQUEST_PICS_PAY);
                }

            }
        }
    }

    /**
     * Uploads every proof path, then joins the results with commas and no trailing comma. A bean's
     * url is used when it is non-empty and starts with "http" in any case, otherwise its key.
     * Example: bean A has url "Http…" and bean B has an empty url and key K, which gives "<A's
     * url>,K".
     */
    private void uploadPay() {

        OssUploadUtil.uploadFileNew(payFileList, new OssUploadUtil.OSSUploadCallback() {
            @Override
            public void onSuccess(List<UpImageBean> result) {
                String imageUrl = "";
                for (int i = 0; i < result.size(); i++) {
                    UpImageBean bean = result.get(i);
                    if (TextUtils.isEmpty(bean.getUrl())) {
                        imageUrl += (result.get(i).getKey()) + ((i < result.size() - 1) ? "," : "");
                    } else {
                        if (bean.getUrl().toLowerCase().startsWith("http")) {
                            imageUrl += bean.getUrl() + ((i < result.size() - 1) ? "," : "");
                        } else {
                            imageUrl += (result.get(i).getKey()) + ((i < result.size() - 1) ? "," : "");
                        }
                    }

                }
                LogUtils.d("imageUrl", imageUrl);
                // The joined string goes to the field of the type selected when the callback runs.
                if (niceSpinner.getText().toString().equals("58放心")) {
                    fangxinImageSuccess = imageUrl;
                } else if (niceSpinner.getText().toString().equals("美团")) {
                    meituanImage = imageUrl;
                }
                // The post runs only if the config list has loaded. On failure only a toast
                // appears, and nothing is posted.
                if (payTypes != null) {
                    workfinsh();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show("请求失败，请重试");
            }
        });

    }

    private void workfinsh() {

        // Without a network nothing is sent and the user is asked to retry. Otherwise the request
        // runs off the main thread.
        if (!NetUtils.isOpenNetwork(this)) {
            ToastUtil.show("当前网络不可用，请稍后重试");
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    final PostListInfo postListInfo = new PostListInfo();
                    postListInfo.setId(id);
                    postListInfo.setSignInAddress("");
                    postListInfo.setLongitude("");
                    postListInfo.setLatitude("");
                    postListInfo.setBeforePhoto("");
                    // An empty after-photo value becomes null, and Gson's default serialization
                    // leaves null fields out of the JSON.
                    if (TextUtils.isEmpty(messageafterbefore)) {
                        messageafterbefore = null;
                    }
                    postListInfo.setAfterPhoto(messageafterbefore);
                    postListInfo.setSignInTime("");

                    StatusInfo statusInfo = new StatusInfo();
                    statusInfo.setOrderNum(orderNum);
                    statusInfo.setFangxinImageSuccess(fangxinImageSuccess);
                    statusInfo.setMeituanImage(meituanImage);
                    String tPayType = niceSpinner.getText().toString();

                    // Only the first config entry whose name matches the spinner text sets the
                    // type code and status. Proof types get "5" when duomeitiFileList has entries
                    // and "4" when it is empty, and other types always get "5". With no match,
                    // neither is set.
                    for (int i = 0; i < payTypes.size(); i++) {
                        if (tPayType.equals(payTypes.get(i).getName())) {
                            statusInfo.setActualPaymentType(payTypes.get(i).getValue());
                            if (tPayType.equals("美团") || tPayType.equals("58放心")) {
                                if (duomeitiFileList.size() > 0) {
                                    statusInfo.setOrderStatus("5");
                                } else {
                                    statusInfo.setOrderStatus("4");
                                }
                            } else {
                                statusInfo.setOrderStatus("5");
                            }

                            break;
                        }
                    }

                    // The first hour option sends the original jgtime, and any other option sends
                    // its text, e.g. "3.5".
                    if (niceSpinner1.getText().toString().equals("无变化")) {
                        statusInfo.setActualServiceTime(jgtime);
                    } else {
                        statusInfo.setActualServiceTime(niceSpinner1.getText().toString());
                    }
                    statusInfo.setActualCash(moneyedit.getText().toString());


                    postListInfo.setOrder(statusInfo);

                    // The whole PostListInfo, with the order details nested, is serialized and
                    // posted to UrlUtil.qiandao() with the login info.
                    String s = new Gson().toJson(postListInfo);
                    Log.w("jsonstring==", s);
                    LoaddataFromServer_hy loaddata = new LoaddataFromServer_hy(

                            UrlUtil.qiandao(), s, loginInfo);
                    try {
                        // A blocking call, acceptable because it runs on the worker thread.
                        String result = loaddata.HttpPostMethord1();

                        // The response must carry "code" and "msg". Missing fields raise
                        // JSONException, which the catch below turns into a retry toast.
                        final JSONObject jsonObject = new JSONObject(result);
                        final int code = jsonObject.getInt("code");
                        final String msg = jsonObject.getString("msg");
                        if (code == ResponseBean.CODE_SUCCESS) {
                            // On success the caller receives RESULT_BACK with the original intent,
                            // and the screen closes.
                            setResult(RESULT_BACK, getIntent());
                            finish();
                        } else {
                            // Toasts are posted through runOnUiThread because this code runs on
                            // the worker thread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(FeedBackActivity.this, msg,
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    } catch (final Exception ex) {
                        // Any failure, whether network, parsing or a missing field, shows the same
                        // retry message, and the screen stays open.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show("请求失败，请重试");
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
