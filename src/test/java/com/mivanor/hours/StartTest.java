/*
 * Checks that SplashActivity opens LoginActivity when there is no saved login and MainActivity
 * after a login, reading the started activity through nextStarted.
 */
package com.mivanor.hours;

import android.content.Intent;

import com.mivanor.hours.ui.MainActivity;
import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.login.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StartTest extends BackendTest {

    @Test
    public void launcherOpensLoginWithoutSavedLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherOpensMainWithSavedLogin() throws Exception {
        // Logging in before the splash is built is the only difference from the test above, and it
        // changes which activity is started.
        login("13800000001", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
