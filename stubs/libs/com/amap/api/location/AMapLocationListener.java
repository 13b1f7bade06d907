// Stand-in for Amap location (com.amap.api:location): the served jar needs Amap's cloud and a key;
// offline it never locates. This one hands on to Android's LocationManager and Geocoder, which the
// host (Robolectric: ShadowLocationManager, ShadowGeocoder) can be given a fix and addresses.
// Written from the app's calls only.
package com.amap.api.location;

/**
 * Receives the results of an AMapLocationClient, on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
