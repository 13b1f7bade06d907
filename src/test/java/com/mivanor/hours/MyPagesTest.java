/*
 * Drives the "my" screens against the backend reached through ServiceManager. It covers the
 * no-disturb switch and grab-remind picker of MyInfoFragment, logout, the wallet summary, its
 * typed lists and withdrawal, the sign-in photo's permission flow, and the QR code screen. myInfo
 * hosts a fresh MyInfoFragment in a bare FragmentActivity kept in host. open clicks one of that
 * fragment's entries, checks the intent recorded on host, and builds the started screen from it.
 * Results are checked in the "config" shared preferences and, through wallet and getUserInfo,
 * directly on the backend, so assertions see stored state and not just what the screen shows.
 */
package com.mivanor.hours;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivanor.entity.LoginInfo;
import com.mivanor.entity.WorkerWallet;
import com.mivanor.hours.ui.QRCodeActivity;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.my.activity.MessageActivity;
import com.mivanor.hours.ui.my.activity.SignActivity;
import com.mivanor.hours.ui.my.activity.WalletActivity;
import com.mivanor.hours.ui.my.activity.WalletListActivity;
import com.mivanor.hours.ui.my.activity.WithdrawActivity;
import com.mivanor.hours.ui.my.fragment.MyInfoFragment;
import com.mivanor.net.ServiceManager;
import com.mivanor.server.BackendServer;
import com.mivanor.util.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyPagesTest extends BackendTest {
    /**
     * Every myInfo call overwrites this field. open and the logout test read the started intent
     * from the latest host.
     */
    private FragmentActivity host;

    /** MyInfoFragment hosted alone, after its first mute sync has been answered. */
    private View myInfo() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyInfoFragment fragment = new MyInfoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Tests read isNoDisturbing afterwards, so they start only once this first write exists.
        waitFor(() -> config().contains("isNoDisturbing"));
        return fragment.getView();
    }

    private static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Clicks a "my" entry and starts the screen it opens. */
    private <T extends Activity> ActivityController<T> open(int entry, Class<T> screen) throws Exception {
        myInfo().findViewById(entry).performClick();
        Intent next = nextStarted(host);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume using the recorded intent,
        // as a real start would.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static WorkerWallet wallet() {
        // Reads the wallet straight from the API, blocking for the first emitted response, so
        // checks see the backend's figures rather than the screen's.
        return ServiceManager.getApiService().getWalletInfo().blockingFirst().getData();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // no-disturb switch: stored after the backend accepts, left as it was when refused
    @Test
    public void muteSavedOnlyAfterBackendAccepts() throws Exception {
        // The valid login is kept so it can be restored after the token is spoiled below.
        LoginInfo info = login("13800000001", "123456");
        SwitchCompat mute = myInfo().findViewById(R.id.sc_nodisturbing);
        mute.performClick();
        // This is read right after the click, before any reply. The preference must still be false
        // because it is written only once the backend accepts.
        assertFalse(config().getBoolean("isNoDisturbing", false));
        // The switch being enabled again is taken as the end of the request.
        waitFor(mute::isEnabled);
        assertTrue(config().getBoolean("isNoDisturbing", false));
        assertEquals(1, ServiceManager.getApiService().getUserInfo().blockingFirst().getData().getIsMute());

        LoginInfo stale = login("13800000001", "123456");
        // The replaced token makes the backend refuse the next change. Saving it as the login user
        // makes the app send it.
        stale.setToken("gone");
        UserManage.getInstance().saveLoginUser(stale);
        mute.performClick();
        waitFor(mute::isEnabled);
        // The refused request leaves the stored value at true.
        assertTrue(config().getBoolean("isNoDisturbing", false));
        // The valid login is restored so the check below is authorised.
        UserManage.getInstance().saveLoginUser(info);
        assertEquals(1, ServiceManager.getApiService().getUserInfo().blockingFirst().getData().getIsMute());
    }

    // grab remind picker stores the push channel, read back by a new fragment
    @Test
    public void grabRemindTypeStored() throws Exception {
        login("13800000001", "123456");
        View view = myInfo();
        view.findViewById(R.id.rl_grab_remind).performClick();
        // Picks the third entry of the dialog's list. Idling the main looper then runs the work
        // the choice queued.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("channel_grab_none", config().getString("grab_push_type", null));
        assertEquals("不响", ((TextView) view.findViewById(R.id.tv_grab_remind)).getText().toString());
        // A second myInfo call builds a new host and fragment, and that new fragment must read the
        // choice back from the preferences.
        assertEquals("不响", ((TextView) myInfo().findViewById(R.id.tv_grab_remind)).getText().toString());
    }

    // messages entry opens the messages screen
    @Test
    public void messagesEntryOpensMessages() throws Exception {
        login("13800000001", "123456");
        assertFalse(open(R.id.rl_msg, MessageActivity.class).get().isFinishing());
    }

    // logout clears the login and goes back to LoginActivity
    @Test
    public void logoutBackToLogin() throws Exception {
        login("13800000001", "123456");
        myInfo().findViewById(R.id.rl_logout).performClick();
        Intent next = nextStarted(host);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout no login record remains.
        assertNull(UserManage.getInstance().getLoginUserInfo());
    }

    // wallet summary of types 1-7, each row opening the list of its type
    @Test
    public void walletSummaryFromBackend() throws Exception {
        login("13800000001", "123456");
        WalletActivity wallet = open(R.id.rl_wallet, WalletActivity.class).get();
        // The last summary field reaching its value shows the summary reply has been displayed.
        waitFor(() -> text(wallet, R.id.tv_withdraw_enable).equals("350.00"));
        int[] ids = {R.id.tv_salary, R.id.tv_traffic, R.id.tv_award, R.id.tv_fine, R.id.tv_withdraw,
                R.id.tv_withdraw_uncheck, R.id.tv_withdraw_enable};
        String[] sums = {"250.00", "20.00", "50.00", "10.00", "100.00", "40.00", "350.00"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(sums[i], text(wallet, ids[i]));
        // Each row's index is the type its list opens with. The title's right text opens type 0
        // (all entries), ll_salary opens type 1, and so on up to ll_withdraw_uncheck with type 6.
        int[] rows = {R.id.title_right_text, R.id.ll_salary, R.id.ll_traffic, R.id.ll_award, R.id.ll_fine,
                R.id.ll_withdraw, R.id.ll_withdraw_uncheck};
        for (int type = 0; type < rows.length; type++) {
            wallet.findViewById(rows[type]).performClick();
            // getNextStartedActivity consumes each recorded intent, so every click is checked
            // against its own intent.
            Intent list = shadowOf(wallet).getNextStartedActivity();
            assertEquals(WalletListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(type, list.getIntExtra("type", -1));
        }
    }

    // wallet list filtered by type, and all entries with type 0
    @Test
    public void walletListFilteredByType() throws Exception {
        login("13800000001", "123456");
        ListAdapter salary = walletList(1);
        waitFor(() -> salary.getCount() > 0);
        assertEquals(2, salary.getCount());
        // Rows are built by the adapter itself with no parent, and each carries the salary
        // category label. Type 1 holds two of the seven entries that type 0 lists.
        for (int i = 0; i < 2; i++)
            assertEquals("类别：工资", ((TextView) salary.getView(i, null, null).findViewById(R.id.tv_type)).getText().toString());
        ListAdapter all = walletList(0);
        waitFor(() -> all.getCount() > 0);
        assertEquals(7, all.getCount());
    }

    // rows change on the main thread with their notification; a failed pull-up ends its refresh
    @Test
    public void walletListChangesOnMainThreadAndFailedPullUpEnds() throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletListActivity.class).putExtra("type", 1);
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        PullToRefreshListView pull;
        // Holding the monitor of the backend's state object keeps the reply back until setup is
        // done. The reply then arrives off the main thread while the list is already on screen.
        synchronized (state.get(server)) { // the backend answers once the list is shown
            pull = Robolectric.buildActivity(WalletListActivity.class, intent).setup().get().findViewById(R.id.listview);
        }
        Thread.sleep(500); // the reply is read; its notification waits for the main looper
        ListView rows = pull.getRefreshableView();
        // ListView's own count changes only when the adapter notifies it. Equal counts show the
        // rows were not altered ahead of that notification on another thread, which ListView would
        // reject with an IllegalStateException at its next layout.
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        waitFor(() -> rows.getCount() > 2);
        // Advances the main looper by two seconds, running any delayed main-thread tasks due in
        // that window before the drags.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the backend stopped, the pull-up's request fails.
        server.stop();
        // Each drag presses at y 400 and lifts at y 50, with x held at 100. That is an upward move
        // of 350 px.
        long t = SystemClock.uptimeMillis();
        // the first drag scrolls to the last row, the second pulls up
        for (int drag = 0; drag < 2; drag++)
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}})
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        // A shown footer means the pull-up has started loading.
        assertTrue(pull.isFooterShown());
        waitFor(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // Once the failure toast appears, the footer is hidden again: the refresh was ended, not
        // left running.
        assertFalse(pull.isFooterShown());
    }

    /**
     * The list wraps its adapter in a HeaderViewListAdapter for headers and footers. Unwrapping it
     * gives counts of entries alone.
     */
    private ListAdapter walletList(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletListActivity.class).putExtra("type", type);
        WalletListActivity list = Robolectric.buildActivity(WalletListActivity.class, intent).setup().get();
        return ((HeaderViewListAdapter) ((ListView) list.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
    }

    // sign-in photo: the camera opens once every asked permission is granted, each time
    @Test
    public void signInCameraOpensOnceEveryAskedPermissionIsGranted() throws Exception {
        login("13800000001", "123456");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        // asked twice, as when the grants are taken back in the settings between two photos
        for (int round = 0; round < 2; round++) {
            ((GridView) sign.findViewById(R.id.addgridview)).performItemClick(null, 0, 0);
            // The grid's first item asks for three permissions in one request.
            String[] asked = shadowOf(sign).getLastRequestedPermission().requestedPermissions;
            assertEquals(3, asked.length);
            // The permissions are also granted in the shadow application, so any check the screen
            // makes agrees with the result array passed next.
            shadowOf(sign.getApplication()).grantPermissions(asked);
            sign.onRequestPermissionsResult(SignActivity.REQUEST_EXTERNAL_STORAGE, asked, new int[]{granted, granted, granted});
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(sign).getNextStartedActivity().getAction());
            // Taking the grants back makes the second round ask again instead of reusing grants
            // from the first.
            shadowOf(sign.getApplication()).denyPermissions(asked);
        }
    }

    // withdrawal: empty and over-balance amounts refused, a good one lowers type7 and the summary
    @Test
    public void withdrawRefusesBadAmountsAndCashesOut() throws Exception {
        login("13800000001", "123456");
        ActivityController<WalletActivity> walletScreen = open(R.id.rl_wallet, WalletActivity.class);
        WalletActivity wallet = walletScreen.get();
        // Waiting for 350.00 ensures the summary has loaded before ll_withdraw_enable is clicked.
        waitFor(() -> text(wallet, R.id.tv_withdraw_enable).equals("350.00"));
        wallet.findViewById(R.id.ll_withdraw_enable).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
        TextView amount = withdraw.findViewById(R.id.et_amount);
        View button = withdraw.findViewById(R.id.btn_withdraw);
        button.performClick();
        // An empty amount is refused with a toast.
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("350.01");
        button.performClick();
        // 350.01 is one cent over the 350.00 available, so it is refused and the backend's type7
        // stays at 350.00.
        assertEquals("不能超过可提现最大金额", ShadowToast.getTextOfLatestToast());
        assertEquals("350.00", wallet().getType7());

        amount.setText("100");
        button.performClick();
        waitFor(withdraw::isFinishing);
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        // Once the screen finishes, the backend holds 350.00 − 100 = 250.00.
        assertEquals("250.00", wallet().getType7());
        // After pause and resume the wallet shows the new figures. Available is 250.00, and
        // pending rises from 40.00 by the 100 withdrawn to 140.00.
        walletScreen.pause().resume();
        waitFor(() -> text(wallet, R.id.tv_withdraw_enable).equals("250.00"));
        assertEquals("140.00", text(wallet, R.id.tv_withdraw_uncheck));
    }

    // QR code: the key from the backend, the image from the object store set on the ImageView;
    // share hands it and its thumbnail to WeChat, a long press saves it into DCIM/Camera
    @Test
    public void qrCodeLoadedSharedAndSaved() throws Exception {
        login("13800000001", "123456");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        // Installs a package under the share target's name so the share intent has an app to
        // resolve to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        QRCodeActivity qr = open(R.id.re_code, QRCodeActivity.class).get();
        ImageView image = qr.findViewById(R.id.zoomimage);
        // The image is set only once it has been loaded, so the test waits for any drawable.
        waitFor(() -> image.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());

        qr.findViewById(R.id.title_right_text).performClick();
        Intent share = nextStarted(qr);
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        // The share must carry a non-empty thumbnail byte array.
        assertTrue(share.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // The saved file is named after the logged-in account's phone number.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/13800000001.png");
        image.performLongClick();
        // written and closed once the media scanner is asked to index it
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        // The first broadcast's data is the URI of the saved file.
        assertEquals(Uri.fromFile(saved), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(shown.getWidth(), file.getWidth());
        // Matching width and pixel (1,1) show the saved PNG decodes to the bitmap on screen.
        assertEquals(shown.getPixel(1, 1), file.getPixel(1, 1));
    }

    // QR code saved while the download fails: the save reports failure, not success
    @Test
    public void qrCodeSaveThatFailsSaysSo() throws Exception {
        login("13800000001", "123456");
        QRCodeActivity qr = open(R.id.re_code, QRCodeActivity.class).get();
        ImageView image = qr.findViewById(R.id.zoomimage);
        waitFor(() -> image.getDrawable() != null);
        // Stopping the backend after the image is shown makes the save's download fail.
        server.stop();
        // Clears earlier toasts so the wait below ends on the save's own toast.
        ShadowToast.reset();
        image.performLongClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片保存失败，请重试", ShadowToast.getTextOfLatestToast());
    }
}
