/*
 * Robolectric tests for login, registration, an expired token and logout against BackendTest's
 * server. tapLogin builds LoginActivity, fills its fields and taps login; registerStep and
 * submitMore walk the two registration screens. Results are checked through toasts, the next
 * started activity, the login saved in UserManage and EMClient's current user. Each activity is
 * built on its own, so results between the registration screens are passed back by hand with
 * receiveResult.
 */
package com.mivanor.hours;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.hyphenate.chat.EMClient;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.login.RegisterActivity;
import com.mivanor.hours.ui.login.RegisterMoreActivity;
import com.mivanor.hours.ui.login.SplashActivity;
import com.mivanor.im.EaseLoginHelper;
import com.mivanor.util.UserManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BackendTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Fills LoginActivity's fields and taps login. */
    private static LoginActivity tapLogin(String phone, String pwd, boolean agree) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username, phone);
        type(a, R.id.password, pwd);
        ((CheckBox) a.findViewById(R.id.cb)).setChecked(agree);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    private static void assertOpens(Class<?> screen, Intent next) {
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    // A good login saves the user, logs into IM and opens the main screen.
    @Test
    public void loginReachesMain() throws Exception {
        // A correct phone, password and ticked agreement lead straight to MainActivity.
        LoginActivity a = tapLogin("13800000001", "123456", true);
        assertOpens(MainActivity.class, nextStarted(a));
        // The saved login must carry the server's token and IM user name.
        LoginInfo saved = UserManage.getInstance().getLoginUserInfo();
        assertEquals("张师傅", saved.getName());
        assertNotNull(saved.getToken());
        assertNotNull(saved.getHxUserName());
        // The IM login used the saved IM user name.
        assertEquals(saved.getHxUserName(), EMClient.getInstance().getCurrentUser());
    }

    // A wrong password shows the server's refusal and saves nothing.
    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity a = tapLogin("13800000001", "000000", true);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // Neither a new screen nor a saved user follows a refused login.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(UserManage.getInstance().getLoginUserInfo());
    }

    // Empty phone, empty password and an unticked agreement each stop with their toast.
    @Test
    public void emptyFieldsToast() throws Exception {
        String[][] cases = {{"", "123456", "手机号不能为空"}, {"13800000001", "", "密码不能为空"},
                {"13800000001", "123456", "请勾选同意下方的《用户协议》"}};
        for (String[] c : cases) {
            // The agreement is ticked only when a field is empty, so those two cases stop on the
            // field, and the third, with both fields filled, stops only on the agreement.
            LoginActivity a = tapLogin(c[0], c[1], c[0].isEmpty() || c[1].isEmpty());
            // Runs posted work so the case's toast is shown before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    /** Fills RegisterActivity's form, taps next and returns the RegisterMoreActivity it opens. */
    private static RegisterMoreActivity registerStep(RegisterActivity reg, String phone, String code) throws Exception {
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_code, code);
        type(reg, R.id.et_name, "王师傅");
        type(reg, R.id.password, "secret1");
        reg.findViewById(R.id.registerbutton).performClick();
        // The next button opens RegisterMoreActivity with the first form's data in its intent.
        Intent more = nextStarted(reg);
        assertOpens(RegisterMoreActivity.class, more);
        // The second screen is built from that intent, as the system would start it.
        return Robolectric.buildActivity(RegisterMoreActivity.class, more).setup().get();
    }

    /** Fills RegisterMoreActivity's form (female) and submits it. */
    private static void submitMore(RegisterMoreActivity m) {
        int[] ids = {R.id.et_city_code, R.id.et_birth_year, R.id.et_height, R.id.et_weight,
                R.id.et_id_number, R.id.et_native_place, R.id.et_address};
        // Values pair with ids by index, e.g. 010 for the city code and 1988 for the birth year.
        String[] values = {"010", "1988", "170", "60", "110101198801010033", "河北", "北京市西城区"};
        for (int i = 0; i < ids.length; i++)
            type(m, ids[i], values[i]);
        ((RadioButton) m.findViewById(R.id.rb_female)).setChecked(true);
        m.findViewById(R.id.tv_register_submit).performClick();
    }

    // Both registration screens with the SMS code, then a login with the new account works.
    @Test
    public void registrationThenLogin() throws Exception {
        String phone = "13900000009";
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_phone, phone);
        // Asks the server to send a code; the wait below polls until the server holds one for this
        // phone.
        reg.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> {
            try {
                return smsCode(phone) != null;
            } catch (Exception e) {
                // Wrapped because the lambda cannot throw the checked exception smsCode declares.
                throw new RuntimeException(e);
            }
        });
        RegisterMoreActivity m = registerStep(reg, phone, smsCode(phone));
        submitMore(m);
        waitFor(m::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        // The OK result is handed to RegisterActivity by hand, which then sets its own OK result
        // and finishes.
        shadowOf(reg).receiveResult(m.getIntent(), Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(reg.isFinishing());

        assertOpens(MainActivity.class, nextStarted(tapLogin(phone, "secret1", true)));
        assertEquals("王师傅", UserManage.getInstance().getLoginUserInfo().getName());
        // 2 is the sex saved for the female radio button.
        assertEquals(2, UserManage.getInstance().getLoginUserInfo().getSex());
    }

    // A refused registration shows the server's message; going back keeps the details for next time.
    @Test
    public void refusedRegistrationKeepsDetails() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // No code was ever sent for this phone, so the server refuses the submit.
        RegisterMoreActivity m = registerStep(reg, "13900000008", "123456");
        submitMore(m);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // On refusal the second screen stays open.
        assertFalse(m.isFinishing());
        m.onBackPressed();
        // The back press's result and data go back to RegisterActivity, which stays open for
        // another try.
        shadowOf(reg).receiveResult(m.getIntent(), shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertFalse(reg.isFinishing());
        RegisterMoreActivity again = registerStep(reg, "13900000008", "123456");
        // The reopened second screen shows the address and gender entered the first time.
        assertEquals("北京市西城区", ((EditText) again.findViewById(R.id.et_address)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
    }

    // A saved login the backend doesn't know opens main, whose 501 replies end on login, cleared.
    @Test
    public void expiredTokenSendsToLogin() throws Exception {
        LoginInfo stale = login("13800000001", "123456");
        // The backend does not know this token, so every authenticated call fails.
        stale.setToken("expired");
        UserManage.getInstance().saveLoginUser(stale);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a login saved, the splash screen goes to MainActivity, not to login.
        Intent main = nextStarted(splash);
        assertOpens(MainActivity.class, main);
        // MainActivity's requests get 501 replies, which open the login screen and clear the saved
        // login.
        assertOpens(LoginActivity.class, nextStarted(Robolectric.buildActivity(MainActivity.class, main).setup().get()));
        assertNull(UserManage.getInstance().getLoginUserInfo());
    }

    // The logout entry of the "my" tab clears the login and IM and opens the login screen.
    @Test
    public void logoutLandsOnLogin() throws Exception {
        LoginInfo info = login("13800000001", "123456");
        info.setHxUserName("hx");
        info.setHxPassword("pwd");
        // Logs into IM with set credentials and no callback, so logout has an IM user to clear.
        new EaseLoginHelper().loginToEase(info, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The logout entry on the "my" tab.
        main.findViewById(R.id.rl_logout).performClick();
        assertOpens(LoginActivity.class, nextStarted(main));
        assertNull(UserManage.getInstance().getLoginUserInfo());
        assertNull(EMClient.getInstance().getCurrentUser());
    }
}
