/*
 * Robolectric tests for the sign-in screen and the leave screens against BackendTest's server.
 * Each test logs in, builds SignActivity, QingjiaActivity or QingjiaListActivity, drives their
 * views and picker dialogs, then checks toasts, started intents, the rows listed, or the server's
 * private state, which state(name) reads by reflection. pick opens a picker dialog, sets one
 * NumberPicker and confirms it. firstRow builds a fresh list screen and waits for its first data
 * row. pullUp scrolls to the bottom and fakes a drag to load the next page. Stopping the server
 * exercises the failure paths.
 */
package com.mivanor.hours;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanor.data.MapManager;
import com.mivanor.hours.ui.QinajiaDetailActivity;
import com.mivanor.hours.ui.QingjiaActivity;
import com.mivanor.hours.ui.QingjiaListActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.server.BackendServer;
import com.mivanor.util.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LeaveTest extends BackendTest {

    @Test
    public void signInNeedsLocationAndPhotoThenReachesBackend() throws Exception {
        // As after MainActivity asked for location and storage; MapManager made afresh, without a fix.
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Address a = new Address(Locale.getDefault());
        a.setAddressLine(0, "北京市海淀区示例路8号");
        // The geocoder the location client uses answers with this single address, so the address
        // text that appears is known in advance.
        shadowOf(AMapLocationClient.getGeocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(a));
        Field fresh = MapManager.class.getDeclaredField("instance");
        fresh.setAccessible(true);
        // Clearing the static instance makes the next MapManager start without a fix, even if an
        // earlier test left one.
        fresh.set(null, null);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        View submit = sign.findViewById(R.id.submitll);
        submit.performClick();
        // Without a fix, the submit only shows this toast and sends nothing.
        assertEquals("正在获取位置信息...", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.95);
        fix.setLongitude(116.3);
        // Feeds the fix to the location listeners, which leads to a geocoded address.
        shadowOf((LocationManager) sign.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        waitFor(() -> "北京市海淀区示例路8号".equals(text(submit.getRootView(), R.id.address)));
        submit.performClick();
        assertEquals("必须上传签到照片", ShadowToast.getTextOfLatestToast());

        GridView grid = sign.findViewById(R.id.addgridview);
        // Tapping the first grid cell leads to a request for the camera permission.
        grid.performItemClick(null, 0, 0);
        String[] asked = shadowOf(sign).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric does not answer permission requests, so the grant is handed back by hand;
        // the request code is the one the activity defines.
        sign.onRequestPermissionsResult(SignActivity.REQUEST_EXTERNAL_STORAGE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(sign).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Arbitrary bytes that are expected to come back unchanged from the backend's object
        // store.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the file where the camera would have, in the MyDownLoad directory under the name
        // from the output Uri.
        Files.write(new File(SignActivity.getSDCardDir(sign, "MyDownLoad"), output.getLastPathSegment()).toPath(), photo);
        // Delivers the camera's OK result, as the camera app would.
        shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, null);
        submit.performClick();
        waitFor(sign::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> signIns = state("signIns");
        // The newest sign-in is the one just submitted.
        JsonObject last = signIns.get(signIns.size() - 1);
        assertEquals("北京市海淀区示例路8号", last.get("address").getAsString());
        assertEquals(39.95, last.get("signLat").getAsDouble(), 1e-9);
        String url = last.get("phonto").getAsString();
        // The stored object's key is the photo URL with UrlUtil.HOST cut off the front.
        assertArrayEquals(photo, this.<Map<String, byte[]>>state("objects").get(url.substring(UrlUtil.HOST.length())));
    }

    @Test
    public void singleLeaveSubmittedAndListed() throws Exception {
        login("13800000001", "123456");
        QingjiaActivity qingjia = Robolectric.buildActivity(QingjiaActivity.class).setup().get();
        View form = fragment(qingjia, 0).getView();
        // Moving the end year one year ahead makes the interval positive.
        pick(form, R.id.ll_time, R.id.np_year, Calendar.getInstance().get(Calendar.YEAR) + 1);
        // The end text is read after the pick so it can be compared with the listed row.
        String end = text(form, R.id.tv_selected_end);
        ((EditText) form.findViewById(R.id.edit_test)).setText("回老家");
        form.findViewById(R.id.submit).performClick();
        // A successful submit opens the leave list and then finishes the form.
        assertEquals(QingjiaListActivity.class.getName(), nextStarted(qingjia).getComponent().getClassName());
        waitFor(qingjia::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        View row = firstRow();
        assertEquals("请假类型：单次", text(row, R.id.info_time));
        assertEquals("结束时间：" + end, text(row, R.id.info_content));
        assertEquals("请假原因：回老家", text(row, R.id.info_rmb));
    }

    @Test
    public void monthlyLeaveSubmittedAndListed() throws Exception {
        login("13800000001", "123456");
        QingjiaActivity qingjia = Robolectric.buildActivity(QingjiaActivity.class).setup().get();
        // This tab switches QingjiaActivity to the periodic form, page 1.
        qingjia.findViewById(R.id.threeLinearLayout).performClick();
        View form = fragment(qingjia, 1).getView();
        form.findViewById(R.id.month).performClick();
        GridView days = form.findViewById(R.id.monthview);
        // Zero-based day cells; 19 is tapped twice and so ends up off, leaving 2, 7 and 14, which
        // are listed as the 3rd, 8th and 15th in ascending order.
        for (int position : new int[]{14, 2, 19, 7, 19})
            days.performItemClick(null, position, position);
        // Sets a start of 08:00 and an end of 12:00.
        pick(form, R.id.ll_date, R.id.np_hour, 8);
        pick(form, R.id.ll_time, R.id.np_hour, 12);
        ((EditText) form.findViewById(R.id.edit_test)).setText("复诊");
        form.findViewById(R.id.submit).performClick();
        assertEquals(QingjiaListActivity.class.getName(), nextStarted(qingjia).getComponent().getClassName());
        View row = firstRow();
        assertEquals("请假类型：月", text(row, R.id.info_time));
        assertEquals("请假规则：3号,8号,15号", text(row, R.id.info_rule));
        assertEquals("开始时间：08:00", text(row, R.id.info_title));
    }

    @Test
    public void periodicAllDayKeptAcrossModesAndFailedSubmitClosesDialog() throws Exception {
        login("13800000001", "123456");
        QingjiaActivity qingjia = Robolectric.buildActivity(QingjiaActivity.class).setup().get();
        View form = fragment(qingjia, 1).getView();
        pick(form, R.id.ll_time, R.id.np_hour, 23); // day mode: from now to 23:59
        assertTrue(text(form, R.id.tv_selected_end).startsWith("23:"));
        // The all-day button is pressed in week mode, then the mode changes, to check the 00:00 to
        // 23:59 range carries over.
        form.findViewById(R.id.week).performClick();
        form.findViewById(R.id.button_quan).performClick();
        form.findViewById(R.id.month).performClick();
        assertEquals("00:00", text(form, R.id.tv_selected_start));
        assertEquals("23:59", text(form, R.id.tv_selected_end));
        ((GridView) form.findViewById(R.id.monthview)).performItemClick(null, 0, 0);
        ((EditText) form.findViewById(R.id.edit_test)).setText("体检");
        // With the server down the submit fails, which checks that the progress dialog is closed
        // on error.
        server.stop();
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leaveFormsRefuseBadInput() throws Exception {
        login("13800000001", "123456");
        QingjiaActivity qingjia = Robolectric.buildActivity(QingjiaActivity.class).setup().get();
        View single = fragment(qingjia, 0).getView();
        // The untouched single form's default times form an interval the form rejects.
        single.findViewById(R.id.submit).performClick();
        assertEquals("时间间隔错误，请重新选择", ShadowToast.getTextOfLatestToast());
        View periodic = fragment(qingjia, 1).getView();
        periodic.findViewById(R.id.week).performClick();
        periodic.findViewById(R.id.button_quan).performClick();
        ((EditText) periodic.findViewById(R.id.edit_test)).setText("休息");
        periodic.findViewById(R.id.submit).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // Tapping Monday twice toggles it off again, so still no day is chosen.
        periodic.findViewById(R.id.monday).performClick();
        periodic.findViewById(R.id.monday).performClick();
        periodic.findViewById(R.id.submit).performClick();
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        // The server's leave list keeps its three entries, so none of the refused forms reached
        // the backend.
        assertEquals(3, this.<List<?>>state("leaves").size());
    }

    @Test
    public void listedLeaveOpensItsDetail() throws Exception {
        login("13800000001", "123456");
        View row = firstRow();
        // The newest seeded leave is a weekly one on Monday and Wednesday.
        assertEquals("请假规则：周一,周三", text(row, R.id.info_rule));
        row.performClick();
        // The row belongs to the list activity, whose shadow holds the detail intent.
        Intent open = shadowOf((Activity) row.getContext()).getNextStartedActivity();
        View detail = Robolectric.buildActivity(QinajiaDetailActivity.class, open).setup().get().getWindow().getDecorView();
        assertEquals("周", text(detail, R.id.qingjiatype));
        assertEquals("周一,周三", text(detail, R.id.qingjiarule));
        assertEquals("08:00", text(detail, R.id.begintime));
        assertEquals("12:00", text(detail, R.id.endtime));
        assertEquals("每周一、三上午陪孩子上课", text(detail, R.id.qingjiareason));
        assertEquals("待批准", text(detail, R.id.ispizhun));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.beizhull).getVisibility());
    }

    // 12 leaves: page 1 shows ten; a pull-up that fails closes the dialog and the refresh, and
    // the next pull-up asks for page 2 again and appends its two
    @Test
    public void leaveListRetriesFailedPullUpAndAppendsNextPage() throws Exception {
        // The token is kept so it can be registered again on the restarted server.
        String token = login("13800000001", "123456").getToken();
        // Ten copies added to the seeded leaves make the 12 that need two pages.
        addLeaves();
        QingjiaListActivity list = Robolectric.buildActivity(QingjiaListActivity.class).setup().get();
        PullToRefreshListView pull = list.findViewById(R.id.listview);
        ListView rows = pull.getRefreshableView();
        waitFor(() -> rows.getCount() == 12); // ten rows between the loading header and footer
        server.stop();
        pullUp(pull);
        waitFor(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(pull.isFooterShown());
        // The restarted server does not know the earlier login, so the token is put back by hand
        // below.
        startBackend();
        this.<Map<String, String>>state("tokens").put(token, "13800000001");
        // The copies are added again so page 2 has rows to return.
        addLeaves();
        pullUp(pull);
        // 14 = loading header + 12 leaves + footer.
        waitFor(() -> rows.getCount() == 14);
        assertEquals(14, rows.getCount());
    }

    private void addLeaves() throws Exception {
        List<JsonObject> leaves = state("leaves");
        // deepCopy gives each added leave its own JsonObject.
        for (int i = 0; i < 10; i++) leaves.add(leaves.get(0).deepCopy());
    }

    private static void pullUp(PullToRefreshListView pull) {
        ListView rows = pull.getRefreshableView();
        rows.setSelection(rows.getCount() - 2); // the last leave; the loading footer takes no selection
        // Runs the posted layout work so the selection is applied before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        // Down at y=400 then a move to y=0 is an upward drag of 400 px at the bottom of the list,
        // which the view reads as a pull-up.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}})
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 10, e[1], 0));
    }

    /** Opens the leave list and returns its newest row once the backend's list is shown. */
    private static View firstRow() throws InterruptedException {
        QingjiaListActivity list = Robolectric.buildActivity(QingjiaListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // Data rows start after the header views.
        int first = rows.getHeaderViewsCount();
        // Waits until at least one row sits between the headers and footers.
        waitFor(() -> rows.getCount() > first + rows.getFooterViewsCount());
        return rows.getAdapter().getView(first, null, rows);
    }

    private static void pick(View form, int field, int wheel, int value) {
        form.findViewById(field).performClick();
        // The latest dialog is the picker the click above just opened.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(wheel)).setValue(value);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the form's text reflects the confirmed value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment fragment(QingjiaActivity activity, int page) {
        // Pages are picked by the order in which the activity's fragment manager holds them.
        return activity.getSupportFragmentManager().getFragments().get(page);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T state(String name) throws Exception {
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(server);
        Field f = s.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(s);
    }
}
