/*
 * The screen reads the task id and order number in initData and stamps the finish time once.
 * Submitting with an empty fileList, which PhotoGridActivity keeps, calls workFinish at once. With
 * photos, it uploads them first and calls workFinish only when the upload reports the success
 * code. onCommitSuccess, the view callback for an accepted finish, sets the result and closes the
 * screen.
 */
package com.mivanor.hours.ui.order;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivanor.hours.R;
import com.mivanor.hours.ui.order.presenter.WancPresenter;
import com.mivanor.util.ToastUtil;
import com.mivanor.util.UploadUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Marks an order's work finished, opened from the unfinished list with the task "id" and
 * "orderNum". The finish time is the time the screen opened; photos taken here are uploaded
 * through UploadUtil first. On success the screen returns RESULT_WANC, after which the order waits
 * for its feedback.
 */
public class WancActivity extends PhotoGridActivity<WancPresenter> implements WancPresenter.WancView,
        View.OnClickListener {
    /**
     * Set through setResult only in onCommitSuccess; backing out with the title button leaves the
     * activity's default result.
     */
    public static final int RESULT_WANC = 1011;

    TextView title_text;
    ImageButton title_left_img_btn;
    TextView tvFinishTime;
    LinearLayout submitll;

    private String id;
    private String orderNum;
    /**
     * Fixed once in initData as yyyy-MM-dd HH:mm:ss, so a retry after a failed upload still sends
     * the time the screen opened, not the time of the tap.
     */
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

        initPhotoGrid();
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        orderNum = getIntent().getStringExtra("orderNum");
        finishTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        tvFinishTime.setText(finishTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                finish();
                break;
            case R.id.submitll:
                // Photos are optional here, unlike QianDaoActivity, which refuses an empty list.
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
        // showSuccess is called in the callback on both outcomes, so the loading state does not
        // stay after a failed upload.
        showLoading();
        mPresenter.upload(fileList, new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(final int responseCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSuccess();
                        // On any other code the finish is not sent and nothing here clears
                        // fileList, so a second tap on submit uploads all the photos again.
                        if (responseCode == UploadUtil.UPLOAD_SUCCESS_CODE) {
                            mPresenter.workFinish(id, finishTime, orderNum);
                        } else {
                            ToastUtil.show("图片上传失败，请重试");
                        }
                    }
                });
            }

            // Progress and size reports are ignored; only the final code in onUploadDone decides
            // what happens.
            @Override
            public void onUploadProcess(int uploadSize) {
            }

            @Override
            public void initUpload(int fileSize) {
            }
        });
    }

    @Override
    public void onCommitSuccess() {
        setResult(RESULT_WANC);
        finish();
    }
}
