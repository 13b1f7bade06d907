/*
 * Robolectric tests that drive MainActivity through pushes, alarms, services and floating windows,
 * and check which notification channel is used, which tab and order page a tap selects, and which
 * activities and services get started. Most tests log in, build MainActivity with main, trigger
 * one event (a delivered UMessage, a fired alarm or a click), and read the result from the shadows
 * of the application, NotificationManager and AlarmManager. The helpers share those shadows: push
 * returns the newest notification through last, tap sends its content intent and uses next to find
 * the activity it started, and fire idles the main looper so the alarm's work runs before anything
 * is asserted.
 */
package com.mivanor.hours;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.lzf.easyfloat.EasyFloat;
import com.mivanor.entity.Task;
import com.mivanor.hours.ui.ActDialog;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.grab.GrabFragment;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.order.FeedBackActivity;
import com.mivanor.hours.ui.order.OrderDetailActivity;
import com.mivanor.hours.ui.order.fragment.OrderNewFragment;
import com.mivanor.jpush.PushUtils;
import com.mivanor.net.ServiceManager;
import com.mivanor.remind.service.TimingTaskService;
import com.mivanor.util.LongRunningService;
import com.mivanor.util.SharedPreferencesHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app is the Robolectric application; its shadow records the started activities and services and
 * the granted permissions that every helper reads.
 */
public class PushTest extends BackendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Logs in and grants location and both storage permissions before the activity is built, so it
     * starts with all three held; the last test grants only storage to reach the other path.
     */
    private ActivityController<MainActivity> main(String phone, String password) {
        login(phone, password);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Drains the shadow's queue of started services or activities until an entry targets cls;
     * earlier entries for other components are discarded. The empty-bodied while loop does the
     * draining, waitFor repeats it, and assertNotNull fails the test if no match came. Entries are
     * consumed, so finding the same class twice needs two starts.
     */
    private Intent next(Class<?> cls, boolean service) throws Exception {
        ComponentName want = new ComponentName(app, cls);
        // A one-element array lets the lambda store the match, because a lambda can only capture
        // effectively final locals.
        Intent[] i = new Intent[1];
        waitFor(() -> {
            while ((i[0] = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null
                    && !want.equals(i[0].getComponent())) ;
            return i[0] != null;
        });
        assertNotNull(i[0]);
        return i[0];
    }

    /**
     * The custom JSON carries only the type, so type 2 gives {"type":2}. If delivery posts
     * nothing, last returns an older notification or throws.
     */
    private Notification push(int type) {
        UMessage m = new UMessage();
        m.title = "新订单";
        m.custom = "{\"type\":" + type + "}";
        PushAgent.getInstance(app).deliver(m);
        return last();
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Expects at least one notification; on an empty list, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Notification last() {
        return shown().get(shown().size() - 1);
    }

    /**
     * Sends the notification's PendingIntent as a tap would, then returns the started activity's
     * Intent so the caller can pass it to newIntent or check its extras.
     */
    private Intent tap(Notification n, Class<?> opens) throws Exception {
        n.contentIntent.send();
        return next(opens, false);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Idling after the alarm lets work posted by the alarm's receiver or service run before the
     * caller reads notifications.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns the class of the
     * first fragment that is not hidden, or null if every fragment is hidden.
     */
    private static Class<?> shownTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (!f.isHidden()) return f.getClass();
        return null;
    }

    private static int orderPage(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Expects the orders fragment to be the first top-level fragment and its sub-pages to be its
     * child fragments in page order. The loop skips the first and last adapter positions, so with
     * getCount() of 5 it checks rows 1, 2 and 3. Each row is inflated fresh with getView(i, null,
     * null), and the returned view is that new inflation.
     */
    private static View button(MainActivity main, int page, String text) throws Exception {
        Fragment orders = main.getSupportFragmentManager().getFragments().get(0);
        View list = orders.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.listview);
        ListAdapter rows = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 1; found[0] == null && i < rows.getCount() - 1; i++) {
                TextView b = rows.getView(i, null, null).findViewById(R.id.submit);
                if (text.equals(b.getText().toString())) found[0] = b;
            }
            return found[0] != null;
        });
        return found[0];
    }

    // A push of each type given to the stand-in shows on its channel; its tap opens its tab.
    @Test
    public void pushShowsOnItsChannelAndTapOpensItsTab() throws Exception {
        ActivityController<MainActivity> c = main("13800000001", "123456");
        // Both arrays are indexed by type minus 1: type 1 expects the order channel and order tab,
        // type 2 the grab channel and grab tab, type 3 the default channel and the order tab.
        String[] channels = {PushUtils.CHANNEL_ORDER, PushUtils.CHANNEL_GRAB, PushUtils.CHANNEL_DEFAULT};
        Class<?>[] tabs = {OrderNewFragment.class, GrabFragment.class, OrderNewFragment.class};
        for (int type = 1; type <= 3; type++) {
            Notification n = push(type);
            assertEquals(channels[type - 1], n.getChannelId());
            // These clicks run before every tap, so the tab and page checked below come from
            // MainActivity handling the tap's intent, not from the previous round.
            c.get().findViewById(R.id.yiwancll).performClick();
            c.get().findViewById(R.id.threeLinearLayout).performClick();
            c.newIntent(tap(n, MainActivity.class));
            assertEquals(tabs[type - 1], shownTab(c.get()));
            // Only type 2 expects order page 3; types 1 and 3 expect page 0.
            assertEquals(type == 2 ? 3 : 0, orderPage(c.get()));
        }
    }

    // The grab-remind setting picks the grab channel; without login a tap opens LoginActivity.
    @Test
    public void grabSettingPicksChannelAndTapLoggedOutOpensLogin() throws Exception {
        // Each value is stored under grab_push_type before a type-2 push, and the push must use
        // the channel that value names. The loop ends on CHANNEL_GRAB_ALWAYS, so last() below is
        // that push, and it must carry FLAG_INSISTENT.
        for (String channel : new String[]{PushUtils.CHANNEL_GRAB_NONE, PushUtils.CHANNEL_GRAB_ALWAYS}) {
            new SharedPreferencesHelper().put("grab_push_type", channel);
            assertEquals(channel, push(2).getChannelId());
        }
        assertTrue((last().flags & Notification.FLAG_INSISTENT) != 0);
        tap(last(), LoginActivity.class);
    }

    // setMuteMode's quiet hours (16:00-05:00) move pushes to the silent channel.
    @Test
    public void muteModeSilencesPushesInQuietHours() {
        // pushAtHour changes the default zone; the finally block restores it, so later tests keep
        // the host zone even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            PushUtils.setMuteMode(app, true);
            // Hour 20 falls inside the quiet window and hour 10 outside it; once mute mode is off,
            // hour 20 keeps the grab channel.
            assertEquals(PushAgent.QUIET_CHANNEL, pushAtHour(20).getChannelId());
            assertEquals(PushUtils.CHANNEL_GRAB, pushAtHour(10).getChannelId());
            PushUtils.setMuteMode(app, false);
            assertEquals(PushUtils.CHANNEL_GRAB, pushAtHour(20).getChannelId());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Picks a GMT+N zone whose current hour equals hour, then pushes type 2. At 13:00 UTC, hour 20
     * gives (20-13+24)%24 = 7, so GMT+7 reads 20:00; hour 10 gives (10-13+24)%24 = 21. Adding 24
     * before the modulo keeps N non-negative.
     */
    private Notification pushAtHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (hour - utc + 24) % 24));
        return push(2);
    }

    // Accepting an order sets two call alarms; fired, they notify, and the tap opens the detail.
    @Test
    public void callReminderAlarmOpensOrderDetail() throws Exception {
        ActivityController<MainActivity> c = main("13800000001", "123456");
        // Clicks the first button on page 0 whose text matches; waiting for the success toast
        // shows the accept request has finished.
        button(c.get(), 0, "接受").performClick();
        waitFor(() -> "接单成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Accepting must schedule exactly two alarms. The second is fired first, and the newest
        // notification's text is checked after each firing.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        fire(set.get(1));
        assertEquals("您有订单马上要开始服务了，快联系一下客户吧", shadowOf(last()).getContentText());
        fire(set.get(0));
        assertEquals("您有订单还未联系过客户", shadowOf(last()).getContentText());
        // The tap must open OrderDetailActivity with a serialized Task under "task" whose id is
        // 101.
        assertEquals("101", ((Task) tap(last(), OrderDetailActivity.class).getSerializableExtra("task")).getId());
    }

    // MainActivity starts TimingTaskService; its alarm notifies, and the tap reaches SignActivity.
    @Test
    public void signReminderAlarmReachesSignActivity() throws Exception {
        // Uses the second account; MainActivity must open SignActivity at launch.
        ActivityController<MainActivity> c = main("13800000002", "654321");
        next(SignActivity.class, false);
        // A started service does not run by itself under Robolectric, so the test builds
        // TimingTaskService from the started Intent and runs onStartCommand with start id 1. Only
        // an alarm is expected then, not a notification.
        Robolectric.buildService(TimingTaskService.class, next(TimingTaskService.class, true)).create().startCommand(0, 1);
        assertTrue(shown().isEmpty());
        fire(alarms().peekNextScheduledAlarm());
        // Firing the alarm starts the service again, and this second start (id 2) must post the
        // reminder.
        Robolectric.buildService(TimingTaskService.class, next(TimingTaskService.class, true)).create().startCommand(0, 2);
        Intent back = tap(last(), MainActivity.class);
        // getIntExtra's default of 0 makes a missing extra fail this check; the intent must carry
        // -1 and, when delivered, lead to SignActivity again.
        assertEquals(-1, back.getIntExtra("itemIndex", 0));
        c.newIntent(back);
        next(SignActivity.class, false);
    }

    // MainActivity starts LongRunningService (ActDialog -> unfinished page); feedback stops it.
    @Test
    public void feedbackServiceStartsAndStopsWithOrders() throws Exception {
        ActivityController<MainActivity> c = main("13800000001", "123456");
        // Built from the Intent MainActivity started, and kept in s so it can be destroyed once it
        // has been stopped.
        ServiceController<LongRunningService> s = Robolectric.buildService(LongRunningService.class,
                next(LongRunningService.class, true)).create().startCommand(0, 1);
        // The service's start must open ActDialog; its feedback button must send MainActivity an
        // intent that shows the order tab on page 2.
        Robolectric.buildActivity(ActDialog.class, next(ActDialog.class, false)).setup().get()
                .findViewById(R.id.btn_feedback).performClick();
        c.newIntent(next(MainActivity.class, false));
        assertEquals(OrderNewFragment.class, shownTab(c.get()));
        assertEquals(2, orderPage(c.get()));

        // Sets order 105 to orderStatus 5 through the API and blocks until the call is done, so
        // page 2 can show the button whose text is searched for next.
        ServiceManager.getApiService().updateTask(RequestBodyBuilder.getBuilder().add("id", "105")
                .add("order", Collections.singletonMap("orderStatus", 5)).build()).blockingFirst();
        button(c.get(), 2, "待反馈").performClick();
        // FeedBackActivity returning RESULT_BACK must make MainActivity stop LongRunningService;
        // destroying it must then leave no scheduled alarm.
        shadowOf(c.get()).receiveResult(next(FeedBackActivity.class, false), FeedBackActivity.RESULT_BACK, null);
        assertEquals(LongRunningService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        s.destroy();
        assertNull(alarms().peekNextScheduledAlarm());

        // A fresh start outside MainActivity must make the service stop itself and start no
        // activity.
        ShadowService again = shadowOf(Robolectric.buildService(LongRunningService.class).create().startCommand(0, 1).get());
        waitFor(again::isStoppedBySelf);
        assertTrue(again.isStoppedBySelf());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    // Floats are made hidden once the overlay is granted; a grab or new-order push shows its
    // float, whose button opens the grab or order tab.
    @Test
    public void pushShowsItsFloatWhoseButtonOpensItsTab() throws Exception {
        // Without overlay permission, MainActivity must open the overlay settings screen and
        // create no order float.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> c = main("13800000001", "123456");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(EasyFloat.getAppFloatView("xjj_order_float"));
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming with the permission granted gives the activity a chance to create
        // the floats; idling ten seconds of main-looper time runs any delayed work.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        String[] floats = {"xjj_grab_float", "xjj_order_float"};
        Class<?>[] tabs = {GrabFragment.class, OrderNewFragment.class};
        // Round 0 pushes type 2 and expects the grab float; round 1 pushes type 1 and expects the
        // order float. The other float stays hidden each time.
        for (int i = 0; i < 2; i++) {
            c.get().findViewById(R.id.threeLinearLayout).performClick();
            assertFalse(EasyFloat.appFloatIsShow(floats[i]));
            push(2 - i);
            assertTrue(EasyFloat.appFloatIsShow(floats[i]));
            assertFalse(EasyFloat.appFloatIsShow(floats[1 - i]));
            EasyFloat.getAppFloatView(floats[i]).findViewById(R.id.btn).performClick();
            c.newIntent(next(MainActivity.class, false));
            assertEquals(tabs[i], shownTab(c.get()));
        }
    }

    // With only location missing, its grant runs the update check and then the order query,
    // whose unfinished orders start LongRunningService
    @Test
    public void grantingTheOnlyMissingPermissionQueriesOrders() throws Exception {
        login("13800000001", "123456");
        // Only storage is granted, so location is the one permission still missing when the
        // activity is set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(asked);
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED}); // MainActivity's own request code
        // The test passes once LongRunningService has been started.
        next(LongRunningService.class, true);
    }
}
