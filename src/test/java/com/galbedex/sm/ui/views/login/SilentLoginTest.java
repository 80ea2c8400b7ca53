package com.galbedex.sm.ui.views.login;

import android.content.Intent;
import android.os.Looper;

import com.galbedex.base.UserSessionManager;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

/** The silent login by device id (LoginPresenter and PostModel.loginOne) that runs at start. */
@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {

    /** The start logs the device's account in; after a logout the next start logs the same account in. */
    @Test
    public void startLogsTheDeviceInAndKeepsItsAccount() throws Exception {
        TestApp.start();
        String device = Accounts.newDeviceId();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        int first = UserSessionManager.getInstance().getUserSystem().getUserId();
        assertTrue(first > 0);

        // logged out, the device logs into the same account on the next start
        UserSessionManager.getInstance().logout(null);
        TestApp.freshSession();
        assertNull(UserSessionManager.getInstance().getUserSystem());
        Accounts.useDeviceId(device);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        assertEquals(first, (int) UserSessionManager.getInstance().getUserSystem().getUserId());
    }

    /** A device id shorter than 5 characters is refused without a request; the start still opens the main screen. */
    @Test
    public void aShortDeviceIdLeavesNoSessionButGoesOn() throws Exception {
        TestApp.start();
        Accounts.useDeviceId("abc");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(welcome).getNextStartedActivity();
            return next != null && MainFragmentActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNull(UserSessionManager.getInstance().getUserSystem());
    }
}
