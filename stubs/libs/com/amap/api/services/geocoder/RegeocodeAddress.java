// Stand-in for Amap search (com.amap.api:search): the served jar needs Amap's cloud and a key;
// offline reverse geocoding answers null, which OrderDetailActivity would dereference. This one
// hands on to Android's Geocoder, which the host (Robolectric: ShadowGeocoder) can be given
// addresses. Written from the app's calls only.
package com.amap.api.services.geocoder;

/**
 * The address found for a point; empty when none was found.
 */
public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress != null ? formatAddress : "";
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
