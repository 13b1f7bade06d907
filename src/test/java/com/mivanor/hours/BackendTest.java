package com.mivanor.hours;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.huangyou.baselib.net.RequestBodyBuilder;
import com.mivanor.entity.LoginInfo;
import com.mivanor.net.ServiceManager;
import com.mivanor.server.BackendServer;
import com.mivanor.util.Contant;
import com.mivanor.util.UserManage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that drive the app against the backend stand-in: each test gets a backend
 * freshly loaded from the seed, always on the same port, since UrlUtil reads hours.host once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static BackendServer server;
    private static int port;

    @Before
    public void startBackend() throws Exception {
        if (server != null)
            server.stop();
        server = BackendServer.start(port, "stubs/server/seed.json");
        if (port == 0) {
            port = server.port();
            System.setProperty("hours.host", "http://127.0.0.1:" + port + "/");
        }
    }

    /** Idles the main looper until the condition holds (io threads are real), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs in through the app's own ApiService and saves the login as LoginActivity does. */
    protected static LoginInfo login(String telephone, String password) {
        LoginInfo info = ServiceManager.getApiService().login(RequestBodyBuilder.getBuilder()
                .add("telephone", telephone)
                .add("password", Contant.md5(password + Contant.PASS_STRING).toUpperCase())
                .build()).blockingFirst().getData();
        UserManage.getInstance().saveLoginUser(info);
        return info;
    }

    /** The SMS code the backend made for a telephone (it prints it; tests read its state). */
    @SuppressWarnings("unchecked")
    protected static String smsCode(String telephone) throws Exception {
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(server);
        Field codes = s.getClass().getDeclaredField("smsCodes");
        codes.setAccessible(true);
        return ((Map<String, String>) codes.get(s)).get(telephone);
    }
}
