/*
 * Drives the app's network and UI helpers against the backend that BackendTest reloads before each
 * test. reply subscribes a BaseObserver to an ApiService call and idles the main looper until
 * onSuccess or onFail stores a result, so tests can check which ApiException flags a failing reply
 * sets. Other tests run WithdrawActivity with a saved stale token, pin the password digest,
 * BigdUtils and TimeDataUtils, and step a Gloading holder through its states over a FrameLayout.
 */
package com.mivanor.hours;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huangyou.baselib.mvp.PresenterView;
import com.huangyou.baselib.net.ApiException;
import com.huangyou.baselib.net.RequestBodyBuilder;
import com.huangyou.baselib.net.base.BaseObserver;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.my.activity.WithdrawActivity;
import com.mivanor.hours.widget.loading.Gloading;
import com.mivanor.net.ApiService;
import com.mivanor.net.ServiceManager;
import com.mivanor.util.Contant;
import com.mivanor.util.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import utils.BigdUtils;
import utils.TimeDataUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseLibraryTest extends BackendTest {

    /** What the request's BaseObserver got: the value passed to onSuccess or the onFail error. */
    private static Object reply(Observable<?> call) throws InterruptedException {
        // A one-slot array, because the anonymous observer can only capture effectively final
        // locals.
        Object[] got = new Object[1];
        // The request runs on an io thread and delivers on the main looper, which only waitFor's
        // idling drains.
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        got[0] = o;
                    }

                    @Override
                    public void onFail(Throwable e) {
                        got[0] = e;
                    }
                });
        // Returns null if nothing arrived within waitFor's limit.
        waitFor(() -> got[0] != null);
        return got[0];
    }

    private static ApiService api() {
        return ServiceManager.getApiService();
    }

    @Test
    public void failingRepliesReachOnFailAsApiException() throws Exception {
        // Called with no saved login; the failure must be the token-expired kind.
        ApiException loggedOut = (ApiException) reply(api().getWalletInfo());
        assertTrue(loggedOut.isTokenExpried());
        assertFalse(loggedOut.isGrabByOther());
        // A raw password rather than the digest that login() sends, so the backend's own error
        // message comes back.
        ApiException wrong = (ApiException) reply(api().login(RequestBodyBuilder.getBuilder()
                .add("telephone", "13800000001").add("password", "00").build()));
        assertEquals("密码错误", wrong.getMessage());
        assertFalse(wrong.isTokenExpried() || wrong.isGrabByOther());
    }

    @Test
    public void savedTokenIsSentAndSecondGrabIsGrabbedByOther() throws Exception {
        login("13800000001", "123456");
        // The first grab of order 30001 must succeed; the second, with the same token, must fail
        // as grabbed by another.
        assertFalse(reply(api().grabOrder(RequestBodyBuilder.getBuilder().add("orderNum", "30001").build()))
                instanceof Throwable);
        ApiException again = (ApiException) reply(api().grabOrder(
                RequestBodyBuilder.getBuilder().add("orderNum", "30001").build()));
        assertTrue(again.isGrabByOther());
        assertFalse(again.isTokenExpried());
    }

    @Test
    public void withdrawComparesAmountsAndStaleLoginGoesToLogin() throws Exception {
        // A saved login with only a made-up token.
        LoginInfo stale = new LoginInfo();
        stale.setToken("stale");
        UserManage.getInstance().saveLoginUser(stale);
        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent().putExtra("max", "350.00")).setup().get();
        ((EditText) screen.findViewById(R.id.et_amount)).setText("1000");
        // 1000 exceeds the "350.00" max, so the check stops it with a toast before any request.
        screen.findViewById(R.id.btn_withdraw).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不能超过可提现最大金额", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_amount)).setText("350");
        // 350 equals 350.00 by value, so this passes the check and reaches the backend with the
        // stale token.
        screen.findViewById(R.id.btn_withdraw).performClick();
        // On the rejected token the app opens LoginActivity, clears the saved login and finishes
        // the screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNull(UserManage.getInstance().getLoginUserInfo());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordDigestMatchesTheBackend() {
        // Pins the MD5 hex against fixed expected values, upper-case for the salted password as
        // login() sends it.
        assertEquals("600B927CED387B44910CC249A2B52E54", Contant.md5("123456" + Contant.PASS_STRING).toUpperCase());
        assertEquals("02c7666149d51f4c0e253ce76f25e87c", Contant.md5("p22"));
    }

    @Test
    public void amountsCompareByValue() {
        assertEquals(0, BigdUtils.compare("350", "350.00"));
        assertTrue(BigdUtils.compare("1000", "350.00") > 0);
        assertTrue(BigdUtils.compare("0.5", "0") > 0);
        // null and empty both count as 0.
        assertEquals(0, BigdUtils.compare(null, "0"));
        assertTrue(BigdUtils.compare("", "0.01") < 0);
    }

    @Test
    public void orderTimesParseInLocalTime() {
        Calendar c = Calendar.getInstance();
        // clear zeroes the milliseconds too, matching a parse of a string that has none.
        c.clear();
        // Local time zone, as SimpleDateFormat parses by default.
        c.set(2020, Calendar.MAY, 1, 9, 30, 5);
        assertEquals(c.getTimeInMillis(), TimeDataUtils.stringToLong("2020-05-01 09:30:05", "yyyy-MM-dd HH:mm:ss"));
        // A date alone does not match the full pattern, so the result is 0.
        assertEquals(0, TimeDataUtils.stringToLong("2020-05-01", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(0, TimeDataUtils.stringToLong(null, "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void loadingHolderShowsOneStateOverTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        View content = new View(activity);
        frame.addView(content);
        int[] retries = new int[1];
        // Counts calls to retry and answers every other PresenterView method with null.
        PresenterView view = (PresenterView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PresenterView.class}, (p, m, a) -> m.getName().equals("retry") ? retries[0]++ : null);
        Gloading.Holder holder = Gloading.getDefault().wrap(frame).withRetry(view);
        holder.showLoading();
        // wrap keeps the content and adds one status view above it.
        assertEquals(2, frame.getChildCount());
        holder.showLoadFailed();
        assertEquals(activity.getString(R.string.load_failed), shown(frame));
        // Clicking the failed view triggers retry once.
        top(frame).performClick();
        assertEquals(1, retries[0]);
        holder.showEmpty("暂无订单");
        assertEquals("暂无订单", shown(frame));
        // Success hides the status view rather than removing it, and leaves the content at index
        // 0.
        holder.showLoadSuccess();
        assertEquals(2, frame.getChildCount());
        assertEquals(View.GONE, top(frame).getVisibility());
        assertEquals(content, frame.getChildAt(0));
    }

    private static View top(ViewGroup frame) {
        // The last child, drawn on top, is the status view.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Text of the one visible status view over the content. */
    private static String shown(ViewGroup frame) {
        assertEquals(2, frame.getChildCount());
        assertEquals(View.VISIBLE, top(frame).getVisibility());
        return ((TextView) top(frame).findViewById(R.id.text)).getText().toString();
    }
}
