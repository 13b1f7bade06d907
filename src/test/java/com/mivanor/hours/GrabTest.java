/*
 * Robolectric tests that drive MainActivity's grab tab against the backend server held by
 * BackendTest. Each test logs in, opens the tab, reaches through GrabFragment's ViewPager child
 * fragments to each page's list and its LeagueAdapter, and uses waitRows to poll until the order
 * numbers shown match a comma-joined string. Started intents queue on the activity's shadow, so a
 * test drains them before a click and then looks for the intent that click produced. Backend state
 * is changed either through the API client or by reflection into BackendServer's private state.
 * The MainActivity controller is kept in a field so closeMain can tear it down after every test.
 */
package com.mivanor.hours;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huangyou.baselib.base.BaseEventMsg;
import com.huangyou.baselib.bean.OrderBean;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.mivanor.entity.Task;
import com.mivanor.hours.adapter.LeagueAdapter;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.grab.GrabFragment;
import com.mivanor.hours.ui.grab.LianmDetailActivity;
import com.mivanor.net.ServiceManager;
import com.mivanor.server.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GrabTest extends BackendTest {
    /**
     * Toast text expected when the locally saved approval status refuses a grab.
     */
    private static final String REFUSED = "账号未审核，无法参与抢单，请联系客服";
    /**
     * Set by openGrabTab or directly by a test; it stays null until one of them runs.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        // Guards against tests that fail before MainActivity was built.
        if (main != null)
            main.pause().stop().destroy();
    }

    @Test // type 1 lists the city's normal pool with grab buttons, the VIP tab type 2's list
    public void normalAndVipListsFromBackend() throws Exception {
        login("13800000001", "123456");
        openGrabTab();
        // Page 0 is the normal pool, which holds two seeded orders for the city.
        waitRows(0, "30001,30002");
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.tv_grab).getVisibility());
        // The ll_vip tab switches the pager to page 1, whose list is loaded separately.
        grabFragment().getView().findViewById(R.id.ll_vip).performClick();
        assertEquals(1, pager().getCurrentItem());
        waitRows(1, "30003");
        // VIP rows carry no grab button.
        assertEquals(View.GONE, row(1, 0).findViewById(R.id.tv_grab).getVisibility());
    }

    @Test // the grab moves the order to the worker's unaccepted list and opens them in MainActivity
    public void approvedWorkerGrabsIntoUnaccepted() throws Exception {
        login("13800000001", "123456");
        MainActivity m = openGrabTab();
        waitRows(0, "30001,30002");
        // Empties the intent queue left by setup, so the wait below can only see intents the grab
        // started.
        drainFor(m, MainActivity.class);
        row(0, 0).findViewById(R.id.tv_grab).performClick();
        Intent[] next = {null};
        // The one-element array lets the lambda keep the intent it found while waitFor polls for
        // the grab's reply.
        waitFor(() -> (next[0] = drainFor(m, MainActivity.class)) != null);
        // The -1 defaults make a missing extra fail instead of passing as 0.
        assertEquals(0, next[0].getIntExtra("pageIndex", -1));
        assertEquals(2, next[0].getIntExtra("itemIndex", -1));
        waitRows(0, "30002");
        // The backend itself is asked for status "2" orders (page 1, up to 50) to confirm where
        // the grabbed order went.
        List<Task> unaccepted = ServiceManager.getApiService().orderListByStatus(RequestBodyBuilder.getBuilder()
                .add("pageNo", 1).add("pageSize", 50).add("order", Collections.singletonMap("orderStatus", "2"))
                .build()).blockingFirst().getData().getList();
        assertTrue(unaccepted.stream().anyMatch(t -> "30001".equals(t.getOrder().getOrderNum())));
    }

    @Test // approved at the backend since login, so a request would succeed: the saved status refuses
    public void unapprovedWorkerRefusedWithoutRequest() throws Exception {
        login("13800000002", "654321");
        MainActivity m = openGrabTab();
        waitRows(0, "30001,30002");
        // Approval comes after login, so the backend would accept a grab while the saved login
        // still says unapproved.
        approveAtBackend("13800000002");
        drainFor(m, MainActivity.class);
        row(0, 0).findViewById(R.id.tv_grab).performClick();
        // Runs the posted main-thread work so the refusal toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // An unchanged pool shows that no grab request reached the backend.
        assertEquals("30001,30002", nums(poolOfBackend()));
        assertNull(drainFor(m, MainActivity.class));
    }

    @Test // an order taken meanwhile by another worker: code 502, the list reloads, nothing opens
    public void secondGrabAnsweredAsGrabbedByOther() throws Exception {
        login("13800000001", "123456");
        MainActivity m = openGrabTab();
        waitRows(0, "30001,30002");
        // The other worker takes 30001 behind the screen's back, so the shown list still offers
        // it.
        grabAsOtherWorker("30001");
        drainFor(m, MainActivity.class);
        row(0, 0).findViewById(R.id.tv_grab).performClick();
        waitRows(0, "30002");
        // The toast expected for the backend's 502 reply.
        assertEquals("手慢了，订单已被抢", ShadowToast.getTextOfLatestToast());
        assertNull(drainFor(m, MainActivity.class));
    }

    @Test // the grab float's intent posts eventmsg_grab_refresh: back to the normal page, reloaded
    public void grabRefreshEventReloadsNormalPage() throws Exception {
        login("13800000001", "123456");
        openGrabTab();
        waitRows(0, "30001,30002");
        // Leaves the pager on the VIP page, so the event must bring it back to page 0.
        grabFragment().getView().findViewById(R.id.ll_vip).performClick();
        grabAsOtherWorker("30001");
        // A new intent with pageIndex 1 goes through onNewIntent, which posts
        // eventmsg_grab_refresh.
        main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageIndex", 1));
        waitRows(0, "30002");
        assertEquals(0, pager().getCurrentItem());
    }

    @Test // the same event while the grab tab was never shown: its pager has made no list yet
    public void grabRefreshEventBeforeTheNormalListExists() throws Exception {
        login("13800000001", "123456");
        // No pageIndex extra here, so MainActivity does not start on the grab tab.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Choosing the tab shows GrabFragment, but its pager has not yet built page 0's view, so
        // list(0) is null.
        main.get().findViewById(R.id.secondLinearLayout).performClick();
        assertNull(list(0));
        // as onNewIntent posts it, right after the tab is chosen (EventBus would log the throw)
        grabFragment().onChangeStatus(new BaseEventMsg<>("eventmsg_grab_refresh"));
        waitRows(0, "30001,30002");
    }

    @Test // a row opens its order's detail, payment type named from the paymentType config
    public void detailShowsSeededOrder() throws Exception {
        login("13800000001", "123456");
        MainActivity m = openGrabTab();
        waitRows(0, "30001,30002");
        drainFor(m, LianmDetailActivity.class);
        // ListView positions count the pull-to-refresh header views, so the row index is offset by
        // getHeaderViewsCount.
        list(0).performItemClick(null, list(0).getHeaderViewsCount() + 1, 0);
        Intent in = drainFor(m, LianmDetailActivity.class);
        Activity d = Robolectric.buildActivity(LianmDetailActivity.class, in).setup().get();
        // The payment type is waited for because it is filled from the paymentType config and is
        // not set in the same step as the other fields.
        waitFor(() -> text(d, R.id.paytype).length() > 0);
        assertEquals("家电清洗", text(d, R.id.ordertype));
        // Only the time of day is fixed; the date depends on when the backend seeded the order.
        assertTrue(text(d, R.id.servicetime).matches("\\d{4}-\\d\\d-\\d\\d 14:00"));
        assertEquals("美团", text(d, R.id.paytype));
        assertEquals("未付款", text(d, R.id.ispay));
        assertEquals("13900000022", text(d, R.id.telephone));
        assertEquals("北京市海淀区示例路30号", text(d, R.id.address));
        assertEquals("200.00", text(d, R.id.orderamount));
        assertEquals("需自带清洁剂", text(d, R.id.beizhunews));
        assertEquals(View.GONE, d.findViewById(R.id.code58ll).getVisibility());
    }

    /**
     * The pageIndex 1 extra makes MainActivity start on the grab tab.
     */
    private MainActivity openGrabTab() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("pageIndex", 1)).setup();
        return main.get();
    }

    private GrabFragment grabFragment() {
        // GrabFragment is looked up by the tag MainActivity gives it, which is its class name.
        return (GrabFragment) main.get().getSupportFragmentManager().findFragmentByTag(GrabFragment.class.getName());
    }

    private ViewPager pager() {
        return grabFragment().getView().findViewById(R.id.viewpager);
    }

    private ListView list(int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; null comes
        // back until the page fragment and its view exist, and waitRows relies on that.
        Fragment f = grabFragment().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return f == null || f.getView() == null ? null
                : ((PullToRefreshListView) f.getView().findViewById(R.id.listview)).getRefreshableView();
    }

    private LeagueAdapter adapter(int page) {
        // PullToRefreshListView wraps the real adapter in a HeaderViewListAdapter together with
        // its loading views.
        return (LeagueAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    private View row(int page, int index) {
        // Builds a fresh row view from the adapter, so the row can be used whether or not the list
        // has laid out its children.
        return adapter(page).getView(index, null, list(page));
    }

    private void waitRows(int page, String expected) throws InterruptedException {
        // list(page) is checked first because adapter(page) would throw on a null list.
        waitFor(() -> list(page) != null && expected.equals(nums(rows(adapter(page)))));
        assertEquals(expected, nums(rows(adapter(page))));
    }

    private static List<OrderBean> rows(LeagueAdapter a) {
        // Reads every item, e.g. a count of 2 gives items 0 and 1.
        return IntStream.range(0, a.getCount()).mapToObj(a::getItem).collect(Collectors.toList());
    }

    private static String nums(List<OrderBean> orders) {
        // Two orders give "30001,30002"; an empty list gives an empty string.
        return orders.stream().map(OrderBean::getOrderNum).collect(Collectors.joining(","));
    }

    /** Takes every started intent; the first one for cls, or null. */
    private static Intent drainFor(Activity a, Class<?> cls) {
        // Keeps polling until the queue is empty, so later calls see only newer intents; intents
        // without a component are skipped.
        Intent hit = null, i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null)
            if (hit == null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
                hit = i;
        return hit;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<OrderBean> poolOfBackend() {
        // Reads the city 010 pool (page 1, size 10) straight from the backend, bypassing the
        // screen.
        return ServiceManager.getApiService().grabOrderList(RequestBodyBuilder.getBuilder().add("pageNo", 1)
                .add("pageSize", 10).add("cityCode", "010").build()).blockingFirst().getData().getList();
    }

    /** Worker 2, approved at the backend, takes the order; worker 1 is logged in again. */
    private static void grabAsOtherWorker(String orderNum) throws Exception {
        // Worker 2 must be logged in for the API client to grab as that worker.
        login("13800000002", "654321");
        // Without approval the backend would refuse worker 2's grab.
        approveAtBackend("13800000002");
        ServiceManager.getApiService().grabOrder(RequestBodyBuilder.getBuilder().add("orderNum", orderNum).build()).blockingFirst();
        // Logs worker 1 back in so the rest of the test acts as worker 1.
        login("13800000001", "123456");
    }

    @SuppressWarnings("unchecked")
    private static void approveAtBackend(String telephone) throws Exception {
        // The server's workers list of JsonObjects is private, so it is reached by reflection
        // through the state field.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(server);
        Field workers = s.getClass().getDeclaredField("workers");
        workers.setAccessible(true);
        // Locks the state object so the edit does not interleave with code that synchronizes on
        // it.
        synchronized (s) {
            // Every worker with a matching telephone gets approvalStatus 1.
            for (JsonObject w : (List<JsonObject>) workers.get(s))
                if (telephone.equals(w.get("telephone").getAsString()))
                    w.addProperty("approvalStatus", 1);
        }
    }
}
