// Stand-in for Amap search (com.amap.api:search): the served jar needs Amap's cloud and a key;
// offline reverse geocoding answers null, which OrderDetailActivity would dereference. This one
// hands on to Android's Geocoder, which the host (Robolectric: ShadowGeocoder) can be given
// addresses. Written from the app's calls only.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A place found for an address name.
 */
public class GeocodeAddress {
    private final LatLonPoint latLonPoint;

    public GeocodeAddress(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
