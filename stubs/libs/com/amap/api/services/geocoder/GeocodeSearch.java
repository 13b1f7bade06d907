// Stand-in for Amap search (com.amap.api:search): the served jar needs Amap's cloud and a key;
// offline reverse geocoding answers null, which OrderDetailActivity would dereference. This one
// hands on to Android's Geocoder, which the host (Robolectric: ShadowGeocoder) can be given
// addresses. Written from the app's calls only.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;
import java.util.Locale;

/**
 * Geocoding searches answered from the host's Geocoder. Coordinates are passed on as given (no
 * conversion between Amap's and GPS coordinates). Answers come later on the main thread with code
 * 1000 on success and 1900 when the Geocoder failed; a result object always comes.
 */
public class GeocodeSearch {
    /** Coordinate types of a RegeocodeQuery. */
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILURE = 1900;
    private static final int MAX_RESULTS = 5;

    private static Context geocoderOwner;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The Geocoder searches use (one per application), so that a test can give it addresses, e.g.
     * shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(...).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoderOwner != app) {
            geocoderOwner = app;
            geocoder = new Geocoder(app, Locale.getDefault());
        }
        return geocoder;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Reverse geocodes the query's point: the first Geocoder address within the radius (addresses
     * without coordinates count as within), else an empty address.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        String found = "";
        int code = CODE_SUCCESS;
        try {
            LatLonPoint p = query.getPoint();
            List<Address> list = getGeocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), MAX_RESULTS);
            if (list != null) {
                for (Address a : list) {
                    if (within(a, p, query.getRadius())) {
                        found = format(a);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            code = CODE_FAILURE;
        }
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(found));
        final int rCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, rCode);
                }
            }
        });
    }

    private static boolean within(Address a, LatLonPoint p, float radius) {
        if (!a.hasLatitude() || !a.hasLongitude()) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(p.getLatitude(), p.getLongitude(), a.getLatitude(), a.getLongitude(), distance);
        return distance[0] <= radius;
    }

    private static String format(Address a) {
        if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
            return a.getAddressLine(0);
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName()}) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
