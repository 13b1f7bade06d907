package com.mivanor.hours.ui.order;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.mvp.BasePresenter;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.data.GlobalData;
import com.mivanor.entity.ConfigBean;
import com.mivanor.entity.PostListInfo;
import com.mivanor.entity.StatusInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import org.angmarch.views.NiceSpinner;

/**
 * Edits the feedback of a completed order: the actual payment type ("tvPaytype"), the actual
 * service time ("actualtime") and the amount received ("alreadymon") of order "orderNum". Saved
 * through updateTask; the screen then returns RESULT_OK with the changed order ("data" extra).
 */
public class EditFeedBackActivity extends MvpActivity {
    ImageButton title_left_img_btn;
    TextView title_text;
    NiceSpinner spPaytype;
    EditText etActualtime;
    EditText etAlreadymon;
    LinearLayout submitll;

    private int paytype;
    private String orderNum;
    private OrderBean orderBean;
    private ArrayList<ConfigBean> payTypes;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_feed_back;
    }

    @Override
    protected BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        title_left_img_btn = (ImageButton) findViewById(R.id.title_left_img_btn);
        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("修改反馈");
        spPaytype = (NiceSpinner) findViewById(R.id.sp_paytype);
        etActualtime = (EditText) findViewById(R.id.et_actualtime);
        etAlreadymon = (EditText) findViewById(R.id.et_alreadymon);
        submitll = (LinearLayout) findViewById(R.id.submitll);
        submitll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        paytype = intent.getIntExtra("tvPaytype", 0);
        orderNum = intent.getStringExtra("orderNum");
        orderBean = (OrderBean) intent.getSerializableExtra("data");
        etActualtime.setText(intent.getStringExtra("actualtime"));
        etAlreadymon.setText(intent.getStringExtra("alreadymon"));

        // The spinner lists the configured payment types in their order, on the current one.
        GlobalData.getInstance().getGlobalData("paymentType", o -> {
            if (o != null) {
                payTypes = (ArrayList<ConfigBean>) o;
                List<String> names = new LinkedList<>();
                int k = 0;
                for (int i = 0; i < payTypes.size(); i++) {
                    names.add(payTypes.get(i).getName());
                    if (paytype == payTypes.get(i).getValue()) {
                        k = i;
                    }
                }
                spPaytype.attachDataSource(names);
                spPaytype.setSelectedIndex(k);
            }
        });
    }

    private void submit() {
        String actualtime = etActualtime.getText().toString().trim();
        String alreadymon = etAlreadymon.getText().toString().trim();
        if (actualtime.isEmpty() || alreadymon.isEmpty()) {
            ToastUtil.show("请填写实际时长和实际打款");
            return;
        }
        // Until the payment types are loaded the type stays as it was.
        int actualPaymentType = paytype;
        if (payTypes != null) {
            String name = spPaytype.getText().toString();
            for (ConfigBean bean : payTypes) {
                if (name.equals(bean.getName())) {
                    actualPaymentType = bean.getValue();
                    break;
                }
            }
        }
        final int newPaytype = actualPaymentType;

        StatusInfo statusInfo = new StatusInfo();
        statusInfo.setOrderNum(orderNum);
        statusInfo.setActualPaymentType(newPaytype);
        statusInfo.setActualServiceTime(actualtime);
        statusInfo.setActualCash(alreadymon);
        PostListInfo postListInfo = new PostListInfo();
        postListInfo.setOrder(statusInfo);

        RequestBody body = RequestBodyBuilder.getBuilder().createBody(postListInfo);
        ServiceManager.getApiService().updateTask(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResponseBean>() {
                    @Override
                    public void onSuccess(ResponseBean responseBean) {
                        orderBean.setActualPaymentType(newPaytype);
                        orderBean.setActualServiceTime(actualtime);
                        orderBean.setActualCash(alreadymon);
                        Intent data = new Intent();
                        data.putExtra("data", orderBean);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        onFailed(e);
                    }
                });
    }
}
