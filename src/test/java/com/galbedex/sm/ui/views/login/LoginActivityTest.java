/*
 * Drives LoginActivity's buttons and judges the outcome in two places: the session user in
 * UserSessionManager and the next activity the login screen started. Screens are opened through
 * Accounts.open, so the @After hook can end them all. A device id is set before each screen opens,
 * because one-key login and the back button send it, and an id that is too short is refused.
 * nextActivity polls for the started intent, because the start follows an asynchronous login
 * reply.
 */
package com.galbedex.sm.ui.views.login;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen: one-key login, and the third-party logins that can only fail here. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void close() {
        // Ends every screen the test opened, so their handlers and receivers do not outlive the
        // test.
        Accounts.closeAll();
    }

    /** One-key login logs this device's account in and opens the main screen from the login. */
    @Test
    public void oneKeyLoginOpensTheMainScreen() throws Exception {
        TestApp.start();
        // A fresh id gives a new account on the server; it is kept to log in again at the end.
        String device = Accounts.newDeviceId();
        LoginActivity login = Accounts.open(LoginActivity.class, new Intent());

        login.findViewById(R.id.login_one_layout).performClick();

        // The session fills only after the asynchronous one-key reply, so this has to wait.
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        Intent next = nextActivity(login);
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is told it was opened from the login through the "from_login" extra.
        assertTrue(next.getBooleanExtra("from_login", false));
        // the same device logs into the same account again
        assertEquals(UserSessionManager.getInstance().getUserSystem().getUserId(), Accounts.loginOne(device).getUserId());
    }

    /** WeChat, QQ and Sina go through the Umeng stand-in: each fails with a message and no session. */
    @Test
    public void thirdPartyLoginsFailWithoutASession() throws Exception {
        TestApp.start();
        Accounts.newDeviceId();
        LoginActivity login = Accounts.open(LoginActivity.class, new Intent());

        // no WeChat installed: the app says so
        login.findViewById(R.id.login_wx_layout).performClick();
        // With the package not installed, the first tap shows a dialog rather than a toast.
        Dialog missing = ShadowDialog.getLatestDialog();
        assertNotNull(missing);
        assertTrue(missing.isShowing());
        missing.dismiss();

        // Registering a package with this name in the shadow package manager lets the taps below
        // get past the install check that produced the dialog.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        for (int id : new int[]{R.id.login_wx_layout, R.id.login_qq_layout, R.id.login_sina, R.id.login_qq_old}) {
            // Clearing toasts before each tap makes the wait below see only this tap's toast;
            // otherwise the previous button's toast would satisfy it at once.
            ShadowToast.reset();
            login.findViewById(id).performClick();
            assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("客户端"));
            // Any dialog opened for the attempt must be closed once it has failed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // After all four failures there is no session, the screen stays open and nothing was
        // started.
        assertNull(UserSessionManager.getInstance().getUserSystem());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Back without a session logs in by one-key instead of leaving; with a too short device id nothing is sent. */
    @Test
    public void backLogsInAndAShortDeviceIdIsRefused() throws Exception {
        TestApp.start();
        // "1234" has only four characters, and one-key login with it ends in the
        // get_diviceid_error toast and no session.
        Accounts.useDeviceId("1234");
        LoginActivity login = Accounts.open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_one_layout).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(login.getString(R.string.get_diviceid_error), ShadowToast.getTextOfLatestToast());
        assertNull(UserSessionManager.getInstance().getUserSystem());

        Accounts.newDeviceId();
        // With a valid id set, back logs in instead of leaving the screen.
        login.findViewById(R.id.login_back).performClick();
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        UserSystem user = UserSessionManager.getInstance().getUserSystem();
        assertTrue(user.getUserId() > 0);
        assertEquals(MainFragmentActivity.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    static Intent nextActivity(android.app.Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The lambda stores each polled intent in the array, because getNextStartedActivity
        // removes it and the caller still needs it after the wait.
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return next[0];
    }
}
