/*
 * Checks three things: that a platform location and its reverse-geocoded address reach
 * MapManager's getters and are posted on the default EventBus, that a failed location request
 * leaves the earlier position in place, and what MapUtils distances come to for known points. Each
 * test clears the MapManager singleton through reflection and registers itself on EventBus, so
 * onEvent gathers every BaseEventMsg posted during the test into events until tearDown unregisters
 * it.
 */
package com.mivanor.hours;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.huangyou.baselib.base.BaseEventMsg;
import com.mivanor.data.MapManager;
import com.mivanor.util.MapUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends BackendTest {
    private final List<BaseEventMsg> events = new ArrayList<>();
    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        // MapManager is a process singleton; each test's application needs its own
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field means state from an earlier test is not carried into this one.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // This must pair with the unregister in tearDown. The default bus outlives the test
        // instance, and an instance left registered would keep collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BaseEventMsg msg) {
        events.add(msg);
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void hostFixAndAddressReachMapManagerAndItsEvent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Address a = new Address(Locale.getDefault());
        a.setLocality("北京市");
        a.setAddressLine(0, "北京市东城区示例胡同1号");
        // The stubbed geocoder answers every reverse lookup with this one address. The asserts
        // below expect its locality as the city and its first line as the current address.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
        // Location is started before the position is simulated, so the simulated location arrives
        // while the request is active.
        MapManager.getInstance().startLocation(app);
        shadowOf(lm).simulateLocation(fix(39.9042, 116.4074));
        // The event is posted asynchronously, so the getters are read only once the first event
        // has arrived.
        waitFor(() -> !events.isEmpty());
        LatLng at = MapManager.getInstance().getCurLatLng();
        assertEquals(39.9042, at.latitude, 1e-9);
        assertEquals(116.4074, at.longitude, 1e-9);
        assertEquals("北京市东城区示例胡同1号", MapManager.getInstance().getCurrentAddress());
        assertEquals("北京市", MapManager.getInstance().getCurCity());
        assertEquals("eventmsg_get_location", events.get(0).getType());
        assertEquals(39.9042, ((AMapLocation) events.get(0).getData()).getLatitude(), 1e-9);
    }

    private void providers(boolean enabled) {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
    }

    @Test
    public void failedLocationKeepsTheLastFix() throws Exception {
        providers(false);
        MapManager.getInstance().startLocation(app);
        // Running the main looper's queued work lets the failed request complete before its
        // outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MapManager.getInstance().isGetLocation());
        assertNull(MapManager.getInstance().getCurLatLng());
        providers(true);
        // The enabled GPS provider now has a last known location that the second request can
        // report.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(31.2304, 121.4737));
        MapManager.getInstance().startLocation(app);
        waitFor(() -> !events.isEmpty());
        providers(false);
        MapManager.getInstance().startLocation(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The third request, with both providers off again, posts no second event and keeps the
        // latitude from the second request.
        assertEquals(1, events.size());
        assertEquals(31.2304, MapManager.getInstance().getCurLatLng().latitude, 1e-9);
    }

    @Test
    public void distancesBetweenKnownPoints() {
        // This is one degree of longitude on the equator: 2π·6378137/360 ≈ 111319.49 m, held by
        // the int result as 111319.
        assertEquals(111319, MapUtils.getDistance(0, 0, 0, 1));
        assertEquals(0, MapUtils.getDistance(39.9042, 116.4074, 39.9042, 116.4074));
        float[] wgs84 = new float[1];
        Location.distanceBetween(39.9042, 116.4074, 39.9127, 116.3663, wgs84);
        int d = MapUtils.getDistance(new LatLng(39.9042, 116.4074), 39.9127, 116.3663);
        // Allows 0.5% of the platform's WGS84 result. The points are roughly 3.6 km apart, so that
        // is about 18 m.
        assertEquals(wgs84[0], d, wgs84[0] * 0.005);
        // A null start point yields 0 rather than an exception.
        assertEquals(0, MapUtils.getDistance(null, 39.9127, 116.3663));
    }
}
