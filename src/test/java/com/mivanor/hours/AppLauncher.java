/*
 * Runs the app's start-up flow under Robolectric from a main method. main stores the backend host
 * and optional login credentials as system properties, then runs the nested JUnit test. That test
 * starts SplashActivity, follows up to three started activities, prints each screen, and fills in
 * the login form when credentials are given.
 */
package com.mivanor.hours;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mivanor.hours.ui.login.LoginActivity;
import com.mivanor.hours.ui.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (its host here) against a running backend, from the launcher
 * activity, and prints each screen it reaches. Arguments: backend URL [telephone password], the
 * latter typed into the login screen when the app lands there (passed on as system properties,
 * since the Robolectric sandbox loads this class anew).
 */
public class AppLauncher {
    public static void main(String[] a) {
        // Must be set before UrlUtil loads, since its host constants are read once.
        System.setProperty("hours.host", a.length > 0 ? a[0] : "http://127.0.0.1:8080/");
        if (a.length > 2) {
            System.setProperty("launch.telephone", a[1]);
            System.setProperty("launch.password", a[2]);
        }
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Run through JUnit so the Robolectric runner can set up its sandbox for the test.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // Exit status is 0 only if the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void launch() throws Exception {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // At most three hops after the splash screen.
            for (int step = 0; step < 3; step++) {
                Intent next = null;
                // Waits up to about 10 s (200 × 50 ms), idling the main looper so that posted work
                // and callbacks run.
                for (int i = 0; i < 200 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                    Thread.sleep(50);
                }
                // Stops when nothing was started or when the intent names no component, such as an
                // implicit one; its action is printed.
                if (next == null || next.getComponent() == null) {
                    if (next != null)
                        System.out.println("intent: " + next.getAction());
                    break;
                }
                // Rebuilds the target activity with the same intent, so its extras arrive.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                if (screen instanceof LoginActivity && System.getProperty("launch.telephone") != null) {
                    ((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("launch.telephone"));
                    ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("launch.password"));
                    ((CheckBox) screen.findViewById(R.id.cb)).setChecked(true);
                    // The activity this starts is picked up by the next step's wait.
                    screen.findViewById(R.id.login).performClick();
                }
            }
        }
    }
}
