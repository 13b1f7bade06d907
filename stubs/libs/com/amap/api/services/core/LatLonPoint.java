// Stand-in for Amap search (com.amap.api:search): the served jar needs Amap's cloud and a key;
// offline reverse geocoding answers null, which OrderDetailActivity would dereference. This one
// hands on to Android's Geocoder, which the host (Robolectric: ShadowGeocoder) can be given
// addresses. Written from the app's calls only.
package com.amap.api.services.core;

/**
 * A coordinate given to or answered by a search.
 */
public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
