package com.mivanor.data;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.huangyou.baselib.base.BaseEventMsg;

import org.greenrobot.eventbus.EventBus;

/**
 * The device's last known position, address and city. Each fix is announced on EventBus as
 * BaseEventMsg "eventmsg_get_location" carrying the AMapLocation.
 */
public class MapManager implements AMapLocationListener {
    /** Least time between two fixes; every fix also reloads the weather line. */
    private static final long LOCATION_INTERVAL = 60 * 1000;
    private static MapManager instance;

    private AMapLocationClient locationClient;
    private boolean getLocation;
    private LatLng curLatLng;
    private String currentAddress;
    private String curCity;

    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    /**
     * Follows the position with its address, a fix at most every LOCATION_INTERVAL ms (the
     * check-in compares the latest fix with the order's place); the client is made on the first
     * call.
     */
    public void startLocation(Context context) {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setNeedAddress(true);
            option.setInterval(LOCATION_INTERVAL);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(this);
        }
        locationClient.startLocation();
    }

    /**
     * Only a successful fix (error code 0) replaces the kept values; a failure keeps the last ones.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        currentAddress = location.getAddress();
        curCity = location.getCity();
        getLocation = true;
        EventBus.getDefault().post(new BaseEventMsg<>("eventmsg_get_location", location));
    }

    /** Whether a fix has arrived since start. */
    public boolean isGetLocation() {
        return getLocation;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    /** Null until the first fix. */
    public LatLng getCurLatLng() {
        return curLatLng;
    }

    public String getCurCity() {
        return curCity;
    }
}
