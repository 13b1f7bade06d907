package com.mivanor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

/**
 * Navigation and distances on the map.
 */
public class MapUtils {
    private static final String AMAP_PACKAGE = "com.autonavi.minimap";
    private static final double EARTH_RADIUS = 6378137;

    /**
     * Starts driving navigation to the point: in the Amap app when it is installed, otherwise on
     * Amap's web page.
     */
    public static void goToNaviActivity(Context context, String address, double lat, double lon) {
        String name = Uri.encode(address == null ? "" : address);
        Intent intent;
        if (isInstalled(context, AMAP_PACKAGE)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication="
                    + context.getPackageName() + "&poiname=" + name + "&lat=" + lat + "&lon=" + lon
                    + "&dev=0&style=2"));
            intent.setPackage(AMAP_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://uri.amap.com/navigation?to="
                    + lon + "," + lat + "," + name + "&mode=car&coordinate=gaode&callnative=1"));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Straight-line distance in whole metres between two points.
     */
    public static int getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = Math.sin((radLat1 - radLat2) / 2);
        double b = Math.sin(Math.toRadians(lon1 - lon2) / 2);
        double s = 2 * Math.asin(Math.sqrt(a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b));
        return (int) (s * EARTH_RADIUS);
    }

    /**
     * Distance in whole metres from a point to another; 0 while the first is not known (null).
     */
    public static int getDistance(LatLng from, double lat, double lon) {
        if (from == null) {
            return 0;
        }
        return getDistance(from.latitude, from.longitude, lat, lon);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
