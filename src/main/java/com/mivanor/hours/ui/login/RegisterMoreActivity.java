package com.mivanor.hours.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.amap.api.maps.model.LatLng;
import com.mivanor.data.MapManager;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.base.MvpActivity;
import com.mivanor.hours.ui.login.presenter.RegisterMorePresenter;

/**
 * Second registration step: the remaining worker details, then the registration itself.
 * Success returns RESULT_OK; going back returns the filled LoginInfo as "data".
 */
public class RegisterMoreActivity extends MvpActivity<RegisterMorePresenter> implements View.OnClickListener,
        RegisterMorePresenter.RegisterMoreView {
    EditText etCityCode, etBirthYear, etHeight, etWeight, etIdNumber, etNativePlace, etAddress;
    RadioButton rbMale, rbFemale;
    LoginInfo loginInfo;

    public static void jumpToForResult(Activity activity, int requestCode, LoginInfo loginInfo) {
        Intent intent = new Intent(activity, RegisterMoreActivity.class);
        intent.putExtra("data", loginInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register_more;
    }

    @Override
    protected void initView() {
        etCityCode = (EditText) findViewById(R.id.et_city_code);
        etBirthYear = (EditText) findViewById(R.id.et_birth_year);
        etHeight = (EditText) findViewById(R.id.et_height);
        etWeight = (EditText) findViewById(R.id.et_weight);
        etIdNumber = (EditText) findViewById(R.id.et_id_number);
        etNativePlace = (EditText) findViewById(R.id.et_native_place);
        etAddress = (EditText) findViewById(R.id.et_address);
        rbMale = (RadioButton) findViewById(R.id.rb_male);
        rbFemale = (RadioButton) findViewById(R.id.rb_female);
        findViewById(R.id.iv_more_back).setOnClickListener(this);
        findViewById(R.id.tv_register_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Filled again from what the user entered before going back.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("data");
        etCityCode.setText(loginInfo.getCityCode());
        etBirthYear.setText(loginInfo.getBirthYear());
        etHeight.setText(loginInfo.getHeight());
        etWeight.setText(loginInfo.getWeight());
        etIdNumber.setText(loginInfo.getIdNumber());
        etNativePlace.setText(loginInfo.getNativePlace());
        etAddress.setText(loginInfo.getAddress());
        if (loginInfo.getSex() == 2) {
            rbFemale.setChecked(true);
        }
        // The worker's position is sent as the home location.
        MapManager.getInstance().startLocation(this);
    }

    @Override
    protected RegisterMorePresenter initPresenter() {
        return new RegisterMorePresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more_back:
                onBackPressed();
                break;
            case R.id.tv_register_submit:
                fillLoginInfo();
                EditText[] required = {etCityCode, etBirthYear, etHeight, etWeight, etIdNumber, etNativePlace, etAddress};
                for (EditText editText : required) {
                    if (editText.getText().toString().trim().equals("")) {
                        showToast("请填写完整信息");
                        return;
                    }
                }
                mPresenter.register(loginInfo);
                break;
        }
    }

    /** Copies the form (sex 1 male, 2 female) and the last location into loginInfo. */
    private void fillLoginInfo() {
        loginInfo.setCityCode(etCityCode.getText().toString().trim());
        loginInfo.setSex(rbFemale.isChecked() ? 2 : 1);
        loginInfo.setBirthYear(etBirthYear.getText().toString().trim());
        loginInfo.setHeight(etHeight.getText().toString().trim());
        loginInfo.setWeight(etWeight.getText().toString().trim());
        loginInfo.setIdNumber(etIdNumber.getText().toString().trim());
        loginInfo.setNativePlace(etNativePlace.getText().toString().trim());
        loginInfo.setAddress(etAddress.getText().toString().trim());
        LatLng latLng = MapManager.getInstance().getCurLatLng();
        if (latLng != null) {
            loginInfo.setLatitude(String.valueOf(latLng.latitude));
            loginInfo.setLongitude(String.valueOf(latLng.longitude));
        }
    }

    @Override
    public void onRegisterSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        fillLoginInfo();
        setResult(RESULT_CANCELED, new Intent().putExtra("data", loginInfo));
        super.onBackPressed();
    }
}
