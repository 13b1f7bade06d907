/*
 * Hosts four order lists in a pager that cannot be swiped, one list per status code from 2 to 5,
 * above a tab row whose underline and label colour follow the selected page. The page can change
 * from a tab click, from an EventBus message, or from a static feedback flag that initData reads
 * once. Each selection restyles the tabs and refreshes the chosen list. The fragment also runs one
 * AMap location fix, gated on the fine-location permission, and keeps the result in fields. A
 * location event asks the presenter for weather, and the result is posted through a Handler to a
 * TextSwitcher as two lines.
 */
package com.mivanor.hours.ui.order.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.huangyou.baselib.base.BaseEventMsg;
import com.huangyou.baselib.bean.WeatherBean;
import com.mivanor.data.MapManager;
import com.mivanor.entity.WorkerPhonebook;
import com.mivanor.hours.R;
import com.mivanor.hours.base.BaseFragment;
import com.mivanor.hours.ui.ActDialog;
import com.mivanor.hours.ui.order.presenter.OrderNewPresenter;
import com.mivanor.util.LongRunningService;
import com.mivanor.util.NoScrollViewPager;
import com.mivanor.util.SoundUtils;
import com.mivanor.util.ViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工单列表的容器
 */
public class OrderNewFragment extends BaseFragment<OrderNewPresenter> implements View.OnClickListener, AMapLocationListener, OrderNewPresenter.OrderNewView {

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;

    public static final int REQUEST_QIANDAO = 101;

    /**
     * Request code for the fine-location prompt in initLocation; onRequestPermissionsResult
     * matches on it.
     */
    private final int REQUEST_GPS = 200;
    AlertDialog alertDialog;
    /**
     * Created in initLocation and released in onDestroy; startLocation and onDestroy both check it
     * for null.
     */
    AMapLocationClient locationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Latitude and longitude from the last successful fix; both stay 0.0 until onLocationChanged
     * succeeds.
     */
    double currentLat;
    double currentLon;
    private String currentAddress = null;
    LatLng latLngstart;
    LatLng latLngend;

    /**
     * Holds the four OrderListFragment pages in pager order; setCurrentItem and onPageSelected
     * cast entries back to OrderListFragment by index.
     */
    private List<Fragment> fragments;
    private NoScrollViewPager mViewPager;
    LinearLayout weijiedanll;
    LinearLayout weiqiandaoll;
    LinearLayout weiwancll;
    LinearLayout yiwancll;
    TextView weijiedantext;
    TextView weiqiandaotext;
    TextView weiwanctext;
    TextView yiwanctext;
    View weijiedanline;
    View weiqiandaoline;
    View weiwancline;
    View yiwancline;
    TextView datelabel;
    TextSwitcher txsWeather;

    int j = 0;
    /**
     * Filled by onGetWeather with exactly two lines; the Handler reads both indexes, so it must
     * not run before onGetWeather has set the array.
     */
    private String[] weatherArr;

    int index_array = 0;
    //工单状态：未接单、未签到、未完成、已完成
    public static final int ORDER_STATUS_UNORDER = 2;
    public static final int ORDER_STATUS_UNSIGN = 3;
    public static final int ORDER_STATUS_UNFEEDBACK = 4;
    public static final int ORDER_STATUS_COMPLETE = 5;

    private ArrayList<WorkerPhonebook> mContactsPhonbook = new ArrayList<>();

    List<String> permissionList = new ArrayList<>();

    int weatherIndex = 0;

    /**
     * Puts the status into the fragment's arguments bundle rather than a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static OrderNewFragment newInstance(int defStatus){
        Bundle bundle = new Bundle();
        bundle.putInt("defStatus",defStatus);
        OrderNewFragment orderNewFragment = new OrderNewFragment();
        orderNewFragment.setArguments(bundle);
        return orderNewFragment;
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_order;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    /**
     * Index of the page currently shown. onPageSelected and initData update it, and setCurrentItem
     * compares against it to choose between refreshing and switching.
     */
    private int mCurPageIndex = 0;

    @Override
    protected void initView(View view) {

        // Location setup runs first, before any view lookup, so the permission prompt or the fix
        // starts as soon as the view is built.
        initLocation();

        mViewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        // Turns off swipe paging, so pages change only through the tab clicks and events handled
        // below.
        mViewPager.setNoScroll(true);
        weijiedanll = (LinearLayout) view.findViewById(R.id.weijiedanll);
        weiqiandaoll = (LinearLayout) view.findViewById(R.id.weiqiandaoll);
        weiwancll = (LinearLayout) view.findViewById(R.id.weiwancll);
        yiwancll = (LinearLayout) view.findViewById(R.id.yiwancll);

        weijiedantext = view.findViewById(R.id.weijiedantext);
        weiqiandaotext = view.findViewById(R.id.weiqiandaotext);
        weiwanctext = view.findViewById(R.id.weiwanctext);
        yiwanctext = view.findViewById(R.id.yiwanctext);

        weijiedanline = view.findViewById(R.id.weijiedanline);
        weiqiandaoline = view.findViewById(R.id.weiqiandaoline);
        weiwancline = view.findViewById(R.id.weiwancline);
        yiwancline = view.findViewById(R.id.yiwancline);

        datelabel = view.findViewById(R.id.datelabel);
        txsWeather = view.findViewById(R.id.txswitcher_weather);

        weijiedanll.setOnClickListener(this);
        weiqiandaoll.setOnClickListener(this);
        weiwancll.setOnClickListener(this);
        yiwancll.setOnClickListener(this);

        // A TextSwitcher needs a factory to build its child TextViews before setText can be called
        // in the Handler.
        txsWeather.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                return new TextView(getContext());
            }
        });

    }

    @Override
    protected void initData() {
        initFragment();

        // ActDialog.isfeedback is a static one-shot flag: when it is set, the pager opens on page
        // 2, and the flag is cleared so later calls to initData open page 0.
        if (ActDialog.isfeedback) {
            mCurPageIndex = 2;
            mViewPager.setCurrentItem(2);
            ActDialog.isfeedback = false;
        } else {
            mCurPageIndex = 0;
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected OrderNewPresenter initPresenter() {
        return new OrderNewPresenter();
    }

    private void initFragment() {
        // Page order here fixes the index-to-status mapping used by onClick, onPageSelected,
        // onChangeStatus and setCurrentItem.
        fragments = new ArrayList<Fragment>();

        OrderListFragment orderListFragment2 = OrderListFragment.newInstance(ORDER_STATUS_UNORDER);
        OrderListFragment orderListFragment3 = OrderListFragment.newInstance(ORDER_STATUS_UNSIGN);
        OrderListFragment orderListFragment4 = OrderListFragment.newInstance(ORDER_STATUS_UNFEEDBACK);
        OrderListFragment orderListFragment5 = OrderListFragment.newInstance(ORDER_STATUS_COMPLETE);

        fragments.add(orderListFragment2);
        fragments.add(orderListFragment3);
        fragments.add(orderListFragment4);
        fragments.add(orderListFragment5);

        ViewPagerFragmentAdapter orderFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(orderFragmentAdapter);
        // A limit of 4 with four pages keeps every list fragment alive off screen, so switching
        // tabs does not destroy and rebuild a list.
        mViewPager.setOffscreenPageLimit(4);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurPageIndex = position;
                switch (position) {
                    case 0:
                        changeStatus(ORDER_STATUS_UNORDER);
                        break;
                    case 1:
                        changeStatus(ORDER_STATUS_UNSIGN);
                        break;
                    case 2:
                        changeStatus(ORDER_STATUS_UNFEEDBACK);
                        break;
                    case 3:
                        changeStatus(ORDER_STATUS_COMPLETE);
                        break;
                    default:
                        break;
                }

                OrderListFragment orderListFragment = (OrderListFragment) fragments.get(position);
                orderListFragment.refreshData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private AMapLocationClientOption getDefaultOption() {
        // Builds a high-accuracy, network-first, single-shot request that asks for a
        // reverse-geocoded address and allows cached fixes, with a 30000 ms HTTP timeout.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式为高精度
        mOption.setGpsFirst(false);       //设置gps不优先
        mOption.setHttpTimeOut(30000);  //设置网络请求超时时间
        mOption.setNeedAddress(true);  //设置返回逆地理地址信息
        mOption.setOnceLocation(true);  //设置单次定位
        // A static setter: the HTTP protocol choice applies to every AMap location client in the
        // process, not only this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //设置网络请求的协议为HTTP
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言为默认语言
        return mOption;
    }

    //初始化定位
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());

        //设置定位参数
        mLocationOption = getDefaultOption();
        locationClient.setLocationOption(mLocationOption);
        locationClient.setLocationListener(this);

        // Without fine location, the code only asks for it here; the fix is then started from
        // onRequestPermissionsResult under REQUEST_GPS. With the permission already granted, the
        // fix starts at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_GPS);

        } else {
            startLocation();
        }

    }

    //启动定位
    private void startLocation() {
        // Re-applies mLocationOption before starting, so any change made to that shared object
        // after initLocation takes effect on this run.
        if (null != locationClient) {
            //重新设置定位参数
            locationClient.setLocationOption(mLocationOption);
            // 启动定位
            locationClient.startLocation();
        }
    }

    //重置定位参数
    private void resetOption() {
        //设置gps优先
        mLocationOption.setGpsFirst(true);
        //设置是否开启缓存
        mLocationOption.setLocationCacheEnable(true);
        //重置定位间隔
        mLocationOption.setInterval(1000);
        //重置网络请求超时时间
        mLocationOption.setHttpTimeOut(2000);
    }

    @Override
    public void onClick(View v) {
        // Each tab only moves the pager; restyling and refresh follow from onPageSelected. Tapping
        // the tab already shown fires no page change.
        switch (v.getId()) {
            case R.id.weijiedanll:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.weiqiandaoll:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.weiwancll:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.yiwancll:
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the tab for the given status code: only its underline is visible and tinted
     * buttoncolor, and only its label uses buttoncolor, while the other three are black. Codes
     * outside 2 to 5 leave the tabs unchanged.
     */
    public void changeStatus(int statusCode) {
        switch (statusCode) {
            //未接单
            case ORDER_STATUS_UNORDER:
                weijiedanline.setBackgroundResource(R.color.buttoncolor);
                weijiedanline.setVisibility(View.VISIBLE);
                weiqiandaoline.setVisibility(View.GONE);
                weiwancline.setVisibility(View.GONE);
                yiwancline.setVisibility(View.GONE);
                weijiedantext.setTextColor(getResources().getColor(R.color.buttoncolor));
                weiqiandaotext.setTextColor(getResources().getColor(R.color.black));
                weiwanctext.setTextColor(getResources().getColor(R.color.black));
                yiwanctext.setTextColor(getResources().getColor(R.color.black));
                break;
            //待签到
            case ORDER_STATUS_UNSIGN:
                weijiedanline.setVisibility(View.GONE);
                weiqiandaoline.setVisibility(View.VISIBLE);
                weiqiandaoline.setBackgroundResource(R.color.buttoncolor);
                weiwancline.setVisibility(View.GONE);
                yiwancline.setVisibility(View.GONE);
                weijiedantext.setTextColor(getResources().getColor(R.color.black));
                weiqiandaotext.setTextColor(getResources().getColor(R.color.buttoncolor));
                weiwanctext.setTextColor(getResources().getColor(R.color.black));
                yiwanctext.setTextColor(getResources().getColor(R.color.black));
                break;
            //待完成
            case ORDER_STATUS_UNFEEDBACK:
                weijiedanline.setVisibility(View.GONE);
                weiqiandaoline.setVisibility(View.GONE);
                weiwancline.setVisibility(View.VISIBLE);
                weiwancline.setBackgroundResource(R.color.buttoncolor);
                yiwancline.setVisibility(View.GONE);
                weijiedantext.setTextColor(getResources().getColor(R.color.black));
                weiqiandaotext.setTextColor(getResources().getColor(R.color.black));
                weiwanctext.setTextColor(getResources().getColor(R.color.buttoncolor));
                yiwanctext.setTextColor(getResources().getColor(R.color.black));
                break;
            //已完成
            case ORDER_STATUS_COMPLETE:
                weijiedanline.setVisibility(View.GONE);
                weiqiandaoline.setVisibility(View.GONE);
                weiwancline.setVisibility(View.GONE);
                yiwancline.setVisibility(View.VISIBLE);
                yiwancline.setBackgroundResource(R.color.buttoncolor);
                weijiedantext.setTextColor(getResources().getColor(R.color.black));
                weiqiandaotext.setTextColor(getResources().getColor(R.color.black));
                weiwanctext.setTextColor(getResources().getColor(R.color.black));
                yiwanctext.setTextColor(getResources().getColor(R.color.buttoncolor));
                break;
            default:
                break;

        }
    }

    private void closeFeedBackService() {
        // Stops LongRunningService and releases the shared static SoundUtils.soundPool, but only
        // while the host activity is not finishing.
        if (!getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), LongRunningService.class);
            getActivity().stopService(intent);
            if (SoundUtils.soundPool != null)
                SoundUtils.soundPool.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the AMap client when the fragment is destroyed; the null check covers a client
        // that was never created.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the fix for REQUEST_GPS without reading grantResults; other request codes are
        // ignored here.
        if (requestCode == REQUEST_GPS) {
            startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a successful fix; any other code is only logged, and the
            // cached coordinates and address keep their previous values.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                currentLat = amapLocation.getLatitude();//获取纬度
                currentLon = amapLocation.getLongitude();//获取经度
                currentAddress = amapLocation.getAddress();
                // Stores the new fix as a LatLng, alongside the separate latitude and longitude
                // fields.
                latLngstart = new LatLng(currentLat, currentLon);
                Log.i("currentLocation", "currentLat : " + currentLat + " currentLon : " + currentLon);
                amapLocation.getAccuracy();//获取精度信息
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }

    }

    /**
     * Runs on the main thread, because it touches the pager and the views. The four status message
     * types map to pages 0 to 3. The location message asks the presenter for weather using the
     * city held by MapManager. Unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeStatus(BaseEventMsg baseEventMsg) {
        switch (baseEventMsg.getType()) {
            case "eventmsg_order_status_unorder":
                setCurrentItem(0);
                break;
            case "eventmsg_order_status_unsign":
                setCurrentItem(1);
                break;
            case "eventmsg_order_status_unfeedback":
                setCurrentItem(2);
                break;
            case "eventmsg_order_status_complete":
                setCurrentItem(3);
                break;
            case "eventmsg_get_location":
                // The presenter may be null at this point, so the weather request is skipped
                // rather than allowed to crash.
                if (mPresenter != null) {
                    mPresenter.getWeather(MapManager.getInstance().getCurCity());
                }

                break;
            default:
                break;
        }
    }

    /**
     * 全局设置显示第几个Fragment页面
     */
    private void setCurrentItem(int index) {
        // The ViewPager does not fire onPageSelected when the selected page is selected again, so
        // an event for the page already shown refreshes that list directly instead.
        if (index == mCurPageIndex) { //如果index就表示当前页面，则界面刷新
            OrderListFragment orderListFragment = (OrderListFragment) fragments.get(index);
            orderListFragment.refreshData();
        }else {
            mViewPager.setCurrentItem(index);
        }

    }

    @Override
    public void onGetWeather(WeatherBean bean) {
        if (bean==null){
            txsWeather.setVisibility(View.GONE);
            return;
        }
        txsWeather.setVisibility(View.VISIBLE);

        WeatherBean.DataBean dataBean1 = bean.getData().get(0);
        WeatherBean.DataBean dataBean2 = bean.getData().get(1);

        String weatherData1 = "今：" + dataBean1.getWea() + "  " + dataBean1.getTem2() + "~" + dataBean1.getTem1();
        String weatherData2 = "明：" + dataBean2.getWea() + "  " + dataBean2.getTem2() + "~" + dataBean2.getTem1();

        weatherArr = new String[2];
        // Each line reads day, then weather, then getTem2 "~" getTem1; for example, entries "18"
        // and "26" give a range of "18~26".
        for (int i=0;i<weatherArr.length;i++){
            WeatherBean.DataBean dataBean = bean.getData().get(i);
            weatherArr[i] = dataBean.getDay()+ "：" + dataBean.getWea() + "  " + dataBean.getTem2() + "~" + dataBean.getTem1();
        }


        // Hands the display step to mHandler with what = 1, the only message code that
        // handleMessage acts on.
        mHandler.sendEmptyMessage(1);
    }


    /**
     * Built when the fragment is constructed, so it uses the Looper of the constructing thread,
     * and messages run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 切换的逻辑写在handleMessage里面
            if (msg.what == 1) {
                // Shows both weather lines at once, joined by a newline, rather than switching
                // between them.
                txsWeather.setText(weatherArr[0]+"\n"+weatherArr[1]);
            }

        }

    };
}
