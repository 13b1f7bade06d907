// Stand-in for Amap search (com.amap.api:search): the served jar needs Amap's cloud and a key;
// offline reverse geocoding answers null, which OrderDetailActivity would dereference. This one
// hands on to Android's Geocoder, which the host (Robolectric: ShadowGeocoder) can be given
// addresses. Written from the app's calls only.
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * Answer to a geocoding (name to place) search.
 */
public class GeocodeResult {
    private final List<GeocodeAddress> addressList;

    public GeocodeResult(List<GeocodeAddress> addressList) {
        this.addressList = addressList;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addressList;
    }
}
