/*
 * Moves orders through the tabs of MainActivity's OrderNewFragment against the backend. The steps
 * are accepting, setting out, checking in near the order with a photo, finishing, and giving
 * feedback with a payment proof; it also covers the detail and edited-feedback screens and the
 * weather shown for a geocoded city. openMain does the per-test setup: it resets the MapManager
 * singleton and the FileProvider path cache, logs in, grants location, camera and storage
 * permissions, builds MainActivity, and waits until the last tab lists rows; closeMain tears it
 * down. tab, tasks, row and rows read each tab's list by page index, and tap presses a row's
 * submit button. fix simulates a geocoded location. runStarted plays a started-for-result screen
 * through and hands its result back to MainActivity.
 */
package com.mivanor.hours;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.mivanor.data.MapManager;
import com.mivanor.entity.Task;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.common.ShowBigActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.order.EditFeedBackActivity;
import com.mivanor.hours.ui.order.FeedBackActivity;
import com.mivanor.hours.ui.order.OrderDetailActivity;
import com.mivanor.hours.ui.order.QianDaoActivity;
import com.mivanor.hours.ui.order.WancActivity;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.mip.PicSelActivity;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.GlideUtils;

import org.angmarch.views.NiceSpinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    /**
     * Counts simulated locations across a test; fix uses it for each location's timestamp.
     */
    private int fixes;

    @Before
    public void openMain() throws Exception {
        Field instance = MapManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the folders of the first test that asked it; each test has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        login("13800000001", "123456");
        // Granted up front so the order flows reach their screens without prompts.
        // feedbackOpensEachPictureSourceOnItsGrant denies two of them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports drawing over other apps as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // tab(3) is null until the last page's fragment has a view. Rows in it mark the first load
        // as shown.
        waitFor(() -> tab(3) != null && rows(3).size() > 0);
    }

    @After
    public void closeMain() {
        // Takes each test's activity through pause, stop and destroy.
        main.pause().stop().destroy();
    }

    private OrderNewFragment orders() {
        // The fragment is looked up with its class name as the tag.
        return (OrderNewFragment) main.get().getSupportFragmentManager().findFragmentByTag(OrderNewFragment.class.getName());
    }

    private int page() {
        return ((ViewPager) orders().getView().findViewById(R.id.viewpager)).getCurrentItem();
    }

    private ListView tab(int page) {
        View v = orders().getChildFragmentManager().getFragments().get(page).getView();
        // A page whose fragment has no view yet yields null, and the wait in openMain relies on
        // that.
        return v == null ? null : ((PullToRefreshListView) v.findViewById(R.id.listview)).getRefreshableView();
    }

    private List<Task> tasks(int page) {
        List<Task> tasks = new ArrayList<>();
        Adapter a = tab(page).getAdapter();
        // Only Task items are kept; any other item the adapter returns is skipped.
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i) instanceof Task) tasks.add((Task) a.getItem(i));
        return tasks;
    }

    private View row(int page, String orderNum) {
        List<Task> tasks = tasks(page);
        // Index i counts Task items only, so it is shifted by the list's header count to reach the
        // adapter position. A fresh row view is then built for that position with the list as
        // parent.
        for (int i = 0; i < tasks.size(); i++)
            if (tasks.get(i).getOrder().getOrderNum().equals(orderNum))
                return tab(page).getAdapter().getView(i + tab(page).getHeaderViewsCount(), null, tab(page));
        // Fails the test when the order is not in that tab.
        throw new AssertionError(orderNum + " not in tab " + page);
    }

    /** "orderNum button" of each row of a tab. */
    private List<String> rows(int page) {
        List<String> rows = new ArrayList<>();
        for (Task t : tasks(page)) {
            TextView b = row(page, t.getOrder().getOrderNum()).findViewById(R.id.submit);
            // Each entry is the order number, plus a space and the button text when the button is
            // visible, e.g. "20001 接受". A row whose button is hidden gives just "20006".
            rows.add(t.getOrder().getOrderNum() + (b.getVisibility() == View.VISIBLE ? " " + b.getText() : ""));
        }
        return rows;
    }

    private void tap(int page, String orderNum) {
        row(page, orderNum).findViewById(R.id.submit).performClick();
    }

    private void fix(double lat, double lon, String city) throws Exception {
        Address a = new Address(Locale.CHINA);
        a.setLocality(city);
        // Every reverse lookup from here on answers this locality as the city.
        shadowOf(AMapLocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Each location is stamped ++fixes × 100 s in nanoseconds, so the first gets 100 s and the
        // second 200 s, each later than the one before.
        l.setElapsedRealtimeNanos(++fixes * 100_000_000_000L);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // The exact latitude match tells this location apart from the previous one held by
        // MapManager.
        waitFor(() -> MapManager.getInstance().getCurLatLng() != null && MapManager.getInstance().getCurLatLng().latitude == lat);
    }

    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. The 40×30 red bitmap simply
            // yields a picture file that decodes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Works like a consumer but may throw checked exceptions, so steps can call waitFor and write
     * files.
     */
    interface Act<T> {
        void run(T screen) throws Exception;
    }

    /** Opens the screen the order tab started, acts on it and hands its result back. */
    private <T extends Activity> void runStarted(Class<T> type, Act<T> act) throws Exception {
        // Takes the intent MainActivity recorded from its latest startActivityForResult.
        IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        act.run(screen);
        // The result code and intent are read only after the screen has finished.
        waitFor(screen::isFinishing);
        // Delivers that result to MainActivity as a return from the screen would.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void tabsListTheBackendOrdersOfTheirStatus() {
        // Tabs 0 to 3 follow order status, with rows in adapter order. Rows in tab 3 show no
        // button.
        assertEquals(Collections.singletonList("20001 接受"), rows(0));
        assertEquals(Arrays.asList("20003 签到", "20002 出发"), rows(1));
        assertEquals(Arrays.asList("20005 待反馈", "20004 完工"), rows(2));
        assertEquals(Arrays.asList("20006", "20007"), rows(3));
    }

    @Test
    public void acceptMovesTheOrderToUnsigned() throws Exception {
        tap(0, "20001");
        waitFor(() -> rows(1).contains("20001 出发"));
        // The accepted order is appended after the two already in tab 1, and the pager moves to
        // that tab.
        assertEquals(Arrays.asList("20003 签到", "20002 出发", "20001 出发"), rows(1));
        assertEquals(1, page());
        // The accept leaves two alarms scheduled.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void setOutThenCheckInNearTheOrderReachesUnfinished() throws Exception {
        tap(1, "20002");
        // After setting out, the same row's button offers check-in.
        waitFor(() -> rows(1).contains("20002 签到"));
        // The check-in refuses this location as not having arrived.
        fix(39.9425, 116.4434, "北京市");
        tap(1, "20002");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未到达指定地点，请到达后再签到", ShadowToast.getTextOfLatestToast());
        // A refused check-in starts no screen.
        assertNull(shadowOf(main.get()).getNextStartedActivityForResult());

        // This location, about 0.0215° of latitude (roughly 2.4 km) south of the previous one, is
        // accepted and opens the check-in screen.
        fix(39.9210, 116.4430, "北京市");
        tap(1, "20002");
        runStarted(QianDaoActivity.class, q -> {
            q.findViewById(R.id.submitll).performClick();
            // Submitting without a photo is refused with a toast.
            assertEquals("必须上传签到照片", ShadowToast.getTextOfLatestToast());
            ((GridView) q.findViewById(R.id.addgridview)).performItemClick(null, 0, 0);
            Intent camera = shadowOf(q).getNextStartedActivity();
            // The camera intent names the URI the photo should be written to.
            Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes the picture where the screen expects the camera's output: the MyDownLoad
            // folder, under the URI's last segment as its name.
            picture(new File(SignActivity.getSDCardDir(q, "MyDownLoad"), photo.getLastPathSegment()));
            // RESULT_OK arrives with no data because the camera's output is the file named in
            // EXTRA_OUTPUT.
            shadowOf(q).receiveResult(camera, Activity.RESULT_OK, null);
            GridView grid = q.findViewById(R.id.addgridview);
            // The photo appears at grid child 1 once Glide has loaded it.
            waitFor(() -> grid.getChildCount() > 1 && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() != null);
            assertTrue(((ImageView) grid.getChildAt(1).findViewById(R.id.iv_image)).getDrawable() instanceof GlideBitmapDrawable);
            q.findViewById(R.id.submitll).performClick();
        });
        waitFor(() -> rows(2).contains("20002 完工"));
        // The order is appended to tab 2, which the pager now shows.
        assertEquals(Arrays.asList("20005 待反馈", "20004 完工", "20002 完工"), rows(2));
        assertEquals(2, page());
    }

    @Test
    public void finishThenFeedbackReachComplete() throws Exception {
        tap(2, "20004");
        // Finishing needs only the submit.
        runStarted(WancActivity.class, w -> w.findViewById(R.id.submitll).performClick());
        waitFor(() -> rows(2).contains("20004 待反馈"));

        tap(2, "20004");
        runStarted(FeedBackActivity.class, f -> {
            TextView payType = f.findViewById(R.id.nice_spinner);
            // The spinner has text only once the payment types are loaded. The first value it
            // shows is the expected default.
            waitFor(() -> payType.getText().length() > 0);
            assertEquals("58放心", payType.getText().toString());
            f.findViewById(R.id.submitll).performClick();
            assertEquals("必须上传支付凭证", ShadowToast.getTextOfLatestToast());
            GridView grid = f.findViewById(R.id.addgridview_pay);
            // Builds the first grid cell and clicks it, opening the dialog of picture sources.
            grid.getAdapter().getView(0, null, grid).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
            // Dialog item 1 opens the picture picker.
            Intent picker = shadowOf(f).getNextStartedActivity();
            assertEquals(PicSelActivity.class.getName(), picker.getComponent().getClassName());
            File pic = picture(new File(app.getFilesDir(), "paid.jpg"));
            // The picker's result lists the written file's path under RESULT_PICS_ARRAY.
            shadowOf(f).receiveResult(picker, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("RESULT_PICS_ARRAY", new ArrayList<>(Collections.singletonList(pic.getPath()))));
            f.findViewById(R.id.submitll).performClick();
        });
        waitFor(() -> rows(3).contains("20004"));
        // The completed order heads tab 3, which the pager shows.
        assertEquals(Arrays.asList("20004", "20006", "20007"), rows(3));
        assertEquals(3, page());
        // The stored order has payment type 1 and a non-empty proof image field.
        assertEquals(1, tasks(3).get(0).getOrder().getActualPaymentType());
        assertFalse(tasks(3).get(0).getOrder().getFangxinImageSuccess().isEmpty());
    }

    @Test // the camera, then the gallery: each opens once its own permission is granted
    public void feedbackOpensEachPictureSourceOnItsGrant() throws Exception {
        // Camera and storage read are denied, so each picture source has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(2, "20005");
        // Built straight from the recorded intent. runStarted is not used because this screen
        // never finishes here.
        FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = f.findViewById(R.id.addgridview_pay);
        List<Intent> opened = new ArrayList<>();
        for (int which = 0; which < 2; which++) {
            grid.getAdapter().getView(0, null, grid).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
            PermissionsRequest asked = shadowOf(f).getLastRequestedPermission();
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // One GRANTED entry answers the request, after which the screen starts the source just
            // chosen.
            f.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            opened.add(shadowOf(f).getNextStartedActivity());
        }
        // Item 0 opened the camera and item 1 the picture picker.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, opened.get(0).getAction());
        assertEquals(PicSelActivity.class.getName(), opened.get(1).getComponent().getClassName());
    }

    @Test
    public void detailShowsTheBackendTask() throws Exception {
        row(3, "20006").performClick();
        // The detail is opened with a plain start, not for a result.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        Map<String, String> order = new HashMap<>();
        order.put("actualCash", "300.00");
        order.put("meituanImage", "pay/a.png,pay/b.png");
        // The task is changed on the backend before the detail exists, so the figures asserted
        // below can only come from the detail's own fetch.
        ServiceManager.getApiService().updateTask(RequestBodyBuilder.getBuilder().add("id", ((Task) open.getSerializableExtra("task")).getId())
                .add("order", order).build()).blockingFirst();
        // created only: resumed, it starts the call tip's endless animation, which never lets the looper idle
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).create().get();
        TextView cash = detail.findViewById(R.id.alreadymon);
        waitFor(() -> cash.getText().toString().equals("300.00"));
        assertEquals("300.00", cash.getText().toString());
        assertEquals("4", ((TextView) detail.findViewById(R.id.actualtime)).getText().toString());
        assertEquals("美团", ((TextView) detail.findViewById(R.id.paytype)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.workertext)).getText().toString().contains("@张师傅"));

        RecyclerView proofs = detail.findViewById(R.id.rc_pay);
        // Measuring and laying out the list creates its view holders, which an activity that is
        // only created never lays out.
        proofs.measure(0, 0);
        proofs.layout(0, 0, 1000, 300);
        // Position 1 is the second proof, pay/b.png.
        proofs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowBigActivity.class.getName(), zoom.getComponent().getClassName());
        // The zoom URL is built from that path by GlideUtils.
        assertEquals(GlideUtils.getOssImgUrl("pay/b.png"), zoom.getStringExtra("zoomurl"));
        // reverse geocoding that failed (e.g. offline) answers no result, with its error code
        detail.onRegeocodeSearched(null, 1900);
    }

    /** The intent as a phone hands it to another screen: parcelled, its order a copy. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading back. Without it, createFromParcel would read from
        // the end of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void editedFeedbackShowsOnTheDetailAtOnce() throws Exception {
        row(3, "20006").performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).create().get();
        TextView payType = detail.findViewById(R.id.actualpaytype);
        // The detail has loaded its task before the edit screen is opened.
        waitFor(() -> payType.getText().toString().equals("美团"));
        detail.findViewById(R.id.title_right_text).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // The edit screen receives a parcelled copy, so its changes can reach the detail only
        // through the result intent.
        EditFeedBackActivity e = Robolectric.buildActivity(EditFeedBackActivity.class, parcelled(edit)).setup().get();
        // Waits until the spinner has its entries before index 3 is selected.
        waitFor(() -> ((TextView) e.findViewById(R.id.sp_paytype)).getText().length() > 0);
        ((NiceSpinner) e.findViewById(R.id.sp_paytype)).setSelectedIndex(3);
        ((TextView) e.findViewById(R.id.et_actualtime)).setText("5");
        ((TextView) e.findViewById(R.id.et_alreadymon)).setText("320.00");
        e.findViewById(R.id.submitll).performClick();
        waitFor(e::isFinishing);
        // The result is parcelled as well, so the detail works from a copy.
        shadowOf(detail).receiveResult(edit, shadowOf(e).getResultCode(), parcelled(shadowOf(e).getResultIntent()));
        // The detail shows the edited values taken from the result alone.
        waitFor(() -> payType.getText().toString().equals("微信"));
        assertEquals("微信", payType.getText().toString());
        assertEquals("5", ((TextView) detail.findViewById(R.id.actualtime)).getText().toString());
        assertEquals("320.00", ((TextView) detail.findViewById(R.id.alreadymon)).getText().toString());
    }

    @Test
    public void weatherShownForASeededCityAndHiddenForAnUnknownOne() throws Exception {
        TextSwitcher weather = orders().getView().findViewById(R.id.txswitcher_weather);
        // The backend has no weather for this city, so a toast names the city and the weather
        // switcher stays hidden.
        fix(29.65, 91.13, "拉萨市");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("城市不存在: 拉萨市", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, weather.getVisibility());

        // A seeded city makes the switcher visible, with two days' forecasts in its text.
        fix(39.9042, 116.4074, "北京市");
        waitFor(() -> weather.getVisibility() == View.VISIBLE);
        String text = ((TextView) weather.getCurrentView()).getText().toString();
        assertTrue(text, text.contains("晴  20℃~31℃") && text.contains("多云  19℃~29℃"));
    }
}
