/*
 * Walks phone accounts through three screens: PhoneLoginActivity, and PhoneFindAndRegisterActivity
 * opened in its register or reset mode. Each flow types into the EditTexts with set, gets a real
 * SMS code with askCode and submits, then waits on toasts, finishing and UserSessionManager's
 * session. askCode reads the code from the log through Accounts.sentCode, and fill clears old
 * toasts so each wait sees only the answer to its own submit. Numbers come from Accounts.newPhone,
 * so each test registers its own number.
 */
package com.galbedex.sm.ui.views.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone accounts: register with an SMS code, log in with the password, reset a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

    @After
    public void close() {
        // Ends every screen the test opened, so their SMS handlers and receivers do not outlive
        // the test.
        Accounts.closeAll();
    }

    /** Register from the phone login screen, come back with the number filled in, and log in. */
    @Test
    public void registerThenLogIn() throws Exception {
        TestApp.start();
        String phone = Accounts.newPhone();
        PhoneLoginActivity login = Accounts.open(PhoneLoginActivity.class, new Intent());
        // The register button on the login screen must start the register screen; that intent is
        // reused below to deliver the result back.
        login.findViewById(R.id.login_register_btn).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(PhoneFindAndRegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        PhoneFindAndRegisterActivity register = Accounts.open(PhoneFindAndRegisterActivity.class, toRegister);
        // The code is asked for before fill, because askCode types the number and waits for the
        // SMS; fill then types number, code and password together.
        fill(register, phone, askCode(register, phone), "secret1");
        register.findViewById(R.id.login_ok_btn).performClick();
        // A successful register finishes itself with "注册成功" and result code 101.
        assertTrue(TestApp.waitFor(register::isFinishing));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(register).getResultCode());

        // The register screen's result intent is handed to the login screen as its activity
        // result, which must fill the phone field with the new number.
        shadowOf(login).receiveResult(toRegister, 101, shadowOf(register).getResultIntent());
        assertEquals(phone, text(login, R.id.login_phone_et));
        set(login, R.id.login_phone_password, "secret1");
        login.findViewById(R.id.login_ok_btn).performClick();
        // The session only fills after the login reply comes back, and it must hold the registered
        // number.
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        assertEquals(phone, UserSessionManager.getInstance().getUserSystem().getTelephone());
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Only the code that was sent verifies; a registered number can't register again; a wrong password or number doesn't log in. */
    @Test
    public void wrongCodeTakenNumberAndWrongPasswordAreRefused() throws Exception {
        TestApp.start();
        String phone = Accounts.newPhone();
        PhoneFindAndRegisterActivity register = open(PhoneFindAndRegisterActivity.TYPE_REGISTER);
        String code = askCode(register, phone);
        // Picks a code that surely differs from the sent one: if "1111" was sent, "2222" is typed,
        // otherwise "1111".
        fill(register, phone, code.equals("1111") ? "2222" : "1111", "secret1");
        register.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(register.isFinishing());
        // A wrong code leaves the screen open with its submit button enabled again, so the same
        // screen can retry.
        assertTrue(register.findViewById(R.id.login_ok_btn).isEnabled());

        // The retry on the same screen uses the code that was really sent, and the register now
        // succeeds.
        fill(register, phone, code, "secret1");
        register.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(register::isFinishing));

        // A second register of the same number gets its own code but is refused with "该手机号已被注册".
        PhoneFindAndRegisterActivity again = open(PhoneFindAndRegisterActivity.TYPE_REGISTER);
        fill(again, phone, askCode(again, phone), "other12");
        again.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast())));

        PhoneLoginActivity login = Accounts.open(PhoneLoginActivity.class, new Intent());
        // Each logIn clears toasts first and returns the one the attempt shows: wrong password,
        // unknown number and a five-character password each give their own message.
        assertEquals("账号或密码错误", logIn(login, phone, "other12"));
        assertEquals("该用户不存在", logIn(login, Accounts.newPhone(), "secret1"));
        assertEquals("请输入至少6位密码", logIn(login, phone, "12345"));
        // None of the three refused attempts may leave a session.
        assertNull(UserSessionManager.getInstance().getUserSystem());
    }

    /** Forgot password: after the code, the new password is saved and logs in; the old one no longer does; an unknown number is refused. */
    @Test
    public void resetPasswordLogsInWithTheNewOne() throws Exception {
        TestApp.start();
        String phone = Accounts.newPhone();
        PhoneFindAndRegisterActivity register = open(PhoneFindAndRegisterActivity.TYPE_REGISTER);
        fill(register, phone, askCode(register, phone), "oldpass");
        register.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(register::isFinishing));

        // The reset mode shows "找回密码" as its title.
        PhoneFindAndRegisterActivity reset = open(PhoneFindAndRegisterActivity.TYPE_RESET);
        assertEquals("找回密码", text(reset, R.id.login_title));
        fill(reset, phone, askCode(reset, phone), "newpass");
        reset.findViewById(R.id.login_ok_btn).performClick();
        // A successful reset logs the user in, finishes the screen and starts the main screen.
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        UserSystem user = UserSessionManager.getInstance().getUserSystem();
        assertEquals(phone, user.getTelephone());
        assertTrue(TestApp.waitFor(reset::isFinishing));
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        // A reset for a number that was never registered is refused with "手机号绑定错误" and the screen
        // stays open.
        PhoneFindAndRegisterActivity unknown = open(PhoneFindAndRegisterActivity.TYPE_RESET);
        String stranger = Accounts.newPhone();
        fill(unknown, stranger, askCode(unknown, stranger), "newpass");
        unknown.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> "手机号绑定错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(unknown.isFinishing());

        // Logging out first makes the null check below show that the old password did not log in.
        UserSessionManager.getInstance().logout(null);
        PhoneLoginActivity login = Accounts.open(PhoneLoginActivity.class, new Intent());
        assertEquals("账号或密码错误", logIn(login, phone, "oldpass"));
        assertNull(UserSessionManager.getInstance().getUserSystem());
        set(login, R.id.login_phone_password, "newpass");
        login.findViewById(R.id.login_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null));
        // The new password logs into the same user id that the reset returned.
        assertEquals(user.getUserId(), UserSessionManager.getInstance().getUserSystem().getUserId());
    }

    private static PhoneFindAndRegisterActivity open(int type) {
        Intent intent = new Intent().putExtra(PhoneFindAndRegisterActivity.INTENT_TYPE_KEY, type);
        return Accounts.open(PhoneFindAndRegisterActivity.class, intent);
    }

    /** Types the number, asks for an SMS code and returns the code the SMS carried. */
    static String askCode(Activity screen, String phone) throws Exception {
        set(screen, R.id.login_phone_et, phone);
        // The last code already logged for this number is remembered, because sentCode returns the
        // latest matching log line and would otherwise pass the wait at once.
        String before = Accounts.sentCode(phone);
        screen.findViewById(R.id.icon_find_code).performClick();
        // The code button opens an AlertDialog, and the first item is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Both a new code in the log and the "验证码已发送，请注意查收" toast are needed before the code is
        // returned.
        assertTrue(TestApp.waitFor(() -> Accounts.sentCode(phone) != null && !Accounts.sentCode(phone).equals(before)
                && "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        return Accounts.sentCode(phone);
    }

    private static void fill(Activity screen, String phone, String code, String password) {
        set(screen, R.id.login_phone_et, phone);
        set(screen, R.id.login_phone_code, code);
        set(screen, R.id.login_phone_password, password);
        // Clears toasts, so later waits react only to the toast of the next submit.
        ShadowToast.reset();
    }

    private static String logIn(PhoneLoginActivity login, String phone, String password) throws Exception {
        ShadowToast.reset();
        set(login, R.id.login_phone_et, phone);
        set(login, R.id.login_phone_password, password);
        login.findViewById(R.id.login_ok_btn).performClick();
        // Waits for any toast, since the caller compares the exact text afterwards.
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text of the EditText with the given id, as typing would.
     */
    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Reads a TextView's current text as a String.
     */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
