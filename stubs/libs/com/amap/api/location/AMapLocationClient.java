// Stand-in for Amap location (com.amap.api:location): the served jar needs Amap's cloud and a key;
// offline it never locates. This one hands on to Android's LocationManager and Geocoder, which the
// host (Robolectric: ShadowLocationManager, ShadowGeocoder) can be given a fix and addresses.
// Written from the app's calls only.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Locates through the host's LocationManager: the last known fix of the providers the mode names
 * (when the location cache is on), then their updates. Results reach the listener on the main
 * thread, with the address from the host's Geocoder when the option asks for it.
 */
public class AMapLocationClient {
    private static Context geocoderOwner;
    private static final Map<Locale, Geocoder> geocoders = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.isOnceLocation()) {
                stopLocation();
            }
            deliver(fromFix(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_NETWORK));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopLocation();
            deliver(error(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location fix in time"));
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The Geocoder the location and its address come from (one per application and locale), so that
     * a test can give it addresses, e.g. shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(...).
     */
    public static Geocoder getGeocoder(Context context) {
        return getGeocoder(context, Locale.getDefault());
    }

    static synchronized Geocoder getGeocoder(Context context, Locale locale) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoderOwner != app) {
            geocoderOwner = app;
            geocoders.clear();
        }
        Geocoder geocoder = geocoders.get(locale);
        if (geocoder == null) {
            geocoder = new Geocoder(app, locale);
            geocoders.put(locale, geocoder);
        }
        return geocoder;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option != null ? option : new AMapLocationClientOption();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Starts locating. A single location answers the cached fix if there is one, else the first
     * update, else an error after the option's timeout; continuous location answers every update.
     */
    public void startLocation() {
        stopLocation();
        List<String> providers = providers();
        if (providers.isEmpty()) {
            post(error(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled"));
            return;
        }
        try {
            Location cached = option.isLocationCacheEnable() ? lastKnown(providers) : null;
            if (cached != null) {
                post(fromFix(cached, AMapLocation.LOCATION_TYPE_FIX_CACHE));
                if (option.isOnceLocation()) {
                    return;
                }
            }
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
            }
            if (option.isOnceLocation()) {
                handler.postDelayed(timeout, option.getHttpTimeOut());
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(updates);
            post(error(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission"));
        }
    }

    /** Stops updates; results not yet handed over are dropped. */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        try {
            locationManager.removeUpdates(updates);
        } catch (SecurityException ignored) {
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** Enabled providers for the mode, the preferred first. */
    private List<String> providers() {
        List<String> wanted = new ArrayList<>();
        switch (option.getLocationMode()) {
            case Battery_Saving:
                wanted.add(LocationManager.NETWORK_PROVIDER);
                break;
            case Device_Sensors:
                wanted.add(LocationManager.GPS_PROVIDER);
                break;
            default:
                if (option.isGpsFirst()) {
                    wanted.add(LocationManager.GPS_PROVIDER);
                    wanted.add(LocationManager.NETWORK_PROVIDER);
                } else {
                    wanted.add(LocationManager.NETWORK_PROVIDER);
                    wanted.add(LocationManager.GPS_PROVIDER);
                }
        }
        List<String> enabled = new ArrayList<>();
        for (String provider : wanted) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            } catch (IllegalArgumentException ignored) {
                // provider absent on this device
            }
        }
        return enabled;
    }

    /** The newest last known fix; with GPS first, a GPS fix wins if there is one. */
    private Location lastKnown(List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (option.isGpsFirst() && LocationManager.GPS_PROVIDER.equals(provider)) {
                return location;
            }
            if (best == null || location.getTime() > best.getTime()) {
                best = location;
            }
        }
        return best;
    }

    private AMapLocation fromFix(Location fix, int type) {
        AMapLocation location = new AMapLocation(fix);
        location.setLocationType(type);
        if (option.isNeedAddress()) {
            fillAddress(location);
        }
        return location;
    }

    private void fillAddress(AMapLocation location) {
        Locale locale = Locale.getDefault();
        if (option.getGeoLanguage() == AMapLocationClientOption.GeoLanguage.ZH) {
            locale = Locale.CHINESE;
        } else if (option.getGeoLanguage() == AMapLocationClientOption.GeoLanguage.EN) {
            locale = Locale.ENGLISH;
        }
        try {
            List<Address> list = getGeocoder(context, locale).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return;
            }
            Address a = list.get(0);
            location.setProvince(nonNull(a.getAdminArea()));
            location.setCity(nonNull(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea()));
            location.setDistrict(nonNull(a.getSubLocality()));
            location.setStreet(nonNull(a.getThoroughfare()));
            location.setCityCode(a.getExtras() != null ? nonNull(a.getExtras().getString("cityCode")) : "");
            location.setAddress(a.getMaxAddressLineIndex() >= 0 ? nonNull(a.getAddressLine(0))
                    : location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet());
        } catch (Exception e) {
            // no Geocoder service or a bad coordinate: the fix keeps an empty address
        }
    }

    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    private AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }

    /** Hands a result over later on the main thread, as the served client does. */
    private void post(final AMapLocation location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
