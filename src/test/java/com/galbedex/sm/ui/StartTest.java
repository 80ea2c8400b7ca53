package com.galbedex.sm.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: launcher, silent device-id login, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLogsInAndOpensTheMainScreen() throws Exception {
        TestApp.start();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();

        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            next[0] = shadowOf(welcome.get()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        }));
        assertEquals(MainFragmentActivity.class.getName(), next[0].getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainFragmentActivity.class, next[0]).setup().get();
        TestApp.waitFor(() -> false);
        List<String> texts = new ArrayList<>();
        collect(main.getWindow().getDecorView(), texts);
        System.out.println("MAIN SCREEN: " + texts);
        assertNotNull(texts);
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
