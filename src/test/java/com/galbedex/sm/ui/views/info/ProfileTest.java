/*
 * Robolectric tests of the profile screen (InitDataActivity) and the editors it opens, checked
 * against the stub server. Most tests log in a new user through Accounts and open the profile with
 * an isPerfectInfo extra. They tap a row, build the editor from the intent that tap started, and
 * check the toasts for bad input. After each save they read the user again through
 * Accounts.loginOne with the same device string. Tests that check the profile's shown value keep
 * its ActivityController, so a pause and resume make it reload. The @After hook closes whatever
 * Accounts opened.
 */
package com.galbedex.sm.ui.views.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.UserSessionManager;
import com.galbedex.sm.R;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.listeners.LogoutService;
import com.galbedex.sm.ui.views.login.Accounts;
import com.galbedex.sm.ui.views.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile editing from the profile screen: signature, email, bound phone, the completion reward, logout. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs after every test, also a failed one, so activities opened through Accounts do not leak
     * into the next test.
     */
    @After
    public void close() {
        Accounts.closeAll();
    }

    /** The signature row opens its editor; the saved signature is on the server and on the profile. */
    @Test
    public void editSignature() throws Exception {
        TestApp.start();
        String device = Accounts.loginNewUser();
        ActivityController<InitDataActivity> profile = Accounts.openController(InitDataActivity.class, routed("0"));
        // The row's click starts the editor; open() builds it from that intent and returns it cast
        // to its own type.
        InitNoteActivity note = (InitNoteActivity) open(profile.get(), R.id.init_note_layout);

        ((EditText) note.findViewById(R.id.user_note)).setText("");
        // An empty signature is refused with a toast on the spot, before any server call.
        note.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入您的个性签名", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.user_note)).setText("心静自然凉");
        note.findViewById(R.id.commit_btn).performClick();
        assertTrue(TestApp.waitFor(note::isFinishing));

        // The saved value is read back from the server through a new login, not from the local
        // session.
        assertEquals("心静自然凉", Accounts.loginOne(device).getFrameOfMind());
        // The pause and resume make the profile reload the user, so the updated signature shows.
        assertEquals("心静自然凉", ((TextView) resume(profile).findViewById(R.id.user_mood)).getText().toString());
    }

    /**
     * From the start: the me tab's head opens the profile and its 昵称 row the editor; a name
     * outside the app's rule is refused, the saved one shows on the profile and on the me tab.
     */
    @Test
    public void editNicknameFromTheMeTab() throws Exception {
        Activity main = StartApp.launch();
        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(4);
        // Tab 4 of the bottom bar is the me tab; idleUntil moves the clock until its head_layout
        // view exists.
        assertTrue(idleUntil(() -> main.findViewById(R.id.head_layout) != null));
        // This drains every activity the start-up launched, so the next intent read is the one the
        // head click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened
        }
        main.findViewById(R.id.head_layout).performClick();
        Intent toProfile = shadowOf(main).getNextStartedActivity();
        ActivityController<InitDataActivity> profile = Accounts.openController(InitDataActivity.class, toProfile);
        profile.get().findViewById(R.id.init_name_layout).performClick();
        Intent toNickname = shadowOf(profile.get()).getNextStartedActivity();
        InitNickNameActivity nickname = Accounts.open(InitNickNameActivity.class, toNickname);
        EditText field = (EditText) nickname.findViewById(R.id.init_nickname);
        // The nickname editor starts filled with the session user's name.
        assertEquals(UserSessionManager.getInstance().getUserSystem().getUserName(), field.getText().toString());

        // One character is below the 2-10 rule, so the toast appears and the editor stays open.
        field.setText("月");
        nickname.findViewById(R.id.commit_btn).performClick();
        assertEquals("昵称为2-10个汉字、字母或数字", ShadowToast.getTextOfLatestToast());
        assertFalse(nickname.isFinishing());
        field.setText("清风明月");
        nickname.findViewById(R.id.commit_btn).performClick();
        assertTrue(idleUntil(nickname::isFinishing));

        // The profile is handed the editor's finish as a cancelled result, yet it must still show
        // the new name, so its refresh does not depend on the result code.
        shadowOf(profile.get()).receiveResult(toNickname, Activity.RESULT_CANCELED, null);
        TextView shown = (TextView) profile.get().findViewById(R.id.username);
        assertTrue(idleUntil(() -> "清风明月".equals(shown.getText().toString())));
        profile.get().findViewById(R.id.toolbar_left_ib).performClick();
        // The profile's own result code is passed on to the main screen, which must then show the
        // new name on the me tab.
        shadowOf(main).receiveResult(toProfile, shadowOf(profile.get()).getResultCode(), null);
        TextView meName = (TextView) main.findViewById(R.id.tv_nick_name);
        assertTrue(meName.getText().toString(), idleUntil(() -> "清风明月".equals(meName.getText().toString())));
    }

    /** A malformed email is refused; a good one is saved. */
    @Test
    public void editEmail() throws Exception {
        TestApp.start();
        String device = Accounts.loginNewUser();
        // routed("0") opens the profile as the plain route does, without the completion flow used
        // in the reward test.
        ActivityController<InitDataActivity> profile = Accounts.openController(InitDataActivity.class, routed("0"));
        InitEmailActivity email = (InitEmailActivity) open(profile.get(), R.id.init_email_layout);

        ((EditText) email.findViewById(R.id.init_email)).setText("abc@");
        email.findViewById(R.id.commit_btn).performClick();
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        ((EditText) email.findViewById(R.id.init_email)).setText("me@example.com");
        email.findViewById(R.id.commit_btn).performClick();
        assertTrue(TestApp.waitFor(email::isFinishing));

        assertEquals("me@example.com", Accounts.loginOne(device).getEmail());
        assertEquals("me@example.com", ((TextView) resume(profile).findViewById(R.id.user_email)).getText().toString());
    }

    /** A blank number gets no code, only a toast; binding a phone needs the code that was sent to it; then the number is the account's. */
    @Test
    public void bindPhoneNeedsTheSentCode() throws Exception {
        TestApp.start();
        String device = Accounts.loginNewUser();
        InitDataActivity profile = Accounts.open(InitDataActivity.class, routed("0"));
        BindPhoneActivity bind = (BindPhoneActivity) open(profile, R.id.init_phone_layout);
        String phone = Accounts.newPhone();

        // eleven spaces enable the code button, but there is no number to send a code to
        ((EditText) bind.findViewById(R.id.phone_et)).setText("           ");
        assertTrue(bind.findViewById(R.id.code_btn).isEnabled());
        bind.findViewById(R.id.code_btn).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) bind.findViewById(R.id.phone_et)).setText(phone);
        bind.findViewById(R.id.code_btn).performClick();
        // The code button opens an alert dialog first; choosing its first item sends the code,
        // which Accounts.sentCode then reads from the stub server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(TestApp.waitFor(() -> Accounts.sentCode(phone) != null));
        String code = Accounts.sentCode(phone);

        ((EditText) bind.findViewById(R.id.code_et)).setText(code.equals("1111") ? "2222" : "1111");
        bind.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(bind.isFinishing());

        ((EditText) bind.findViewById(R.id.code_et)).setText(code);
        bind.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestApp.waitFor(bind::isFinishing));
        // On success the activity finishes with result code 101 and hands the bound number back in
        // the "phone" extra.
        assertEquals(101, shadowOf(bind).getResultCode());
        assertEquals(phone, shadowOf(bind).getResultIntent().getStringExtra("phone"));
        assertEquals(phone, Accounts.loginOne(device).getTelephone());
    }

    /** Completing the profile (birthday, city) gives the reward once, with the award dialog. */
    @Test
    public void completingTheProfileRewardsGoldOnce() throws Exception {
        TestApp.start();
        String device = Accounts.loginNewUser();
        // The starting gold is read from the server, so the +20 check below is relative to this
        // user's own balance.
        long gold = Accounts.loginOne(device).getUserPoints();
        // routed("1") opens the profile in its completion mode, the one that pays the reward.
        InitDataActivity profile = Accounts.open(InitDataActivity.class, routed("1"));

        // the app's sex 0 is 女: a woman completes her profile as a man does
        assertEquals("女", ((TextView) profile.findViewById(R.id.setuser_boy)).getText().toString());
        profile.findViewById(R.id.init_birthday_layout).performClick();
        // The date picker is confirmed with its default value; the button is found by its text 确定.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(TestApp.waitFor(() -> Accounts.loginOne(device).getBirthday().length() > 0));
        // A birthday alone does not complete the profile, so no gold is paid yet.
        assertEquals(gold, Accounts.loginOne(device).getUserPoints());

        profile.findViewById(R.id.init_city_layout).performClick();
        clickText(ShadowDialog.getLatestDialog(), "确定");
        // Confirming the city completes the profile; the award dialog is recognised by its
        // gold_award_message view.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gold_award_message) != null));
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) award.findViewById(R.id.gold_award_message)).getText().toString().contains("完善"));
        award.findViewById(R.id.gold_award_btn).performClick();
        assertFalse(award.isShowing());
        // The reward is 20 gold, checked on the server after the dialog is dismissed.
        assertEquals(gold + 20, Accounts.loginOne(device).getUserPoints());

        InitEmailActivity email = (InitEmailActivity) open(profile, R.id.init_email_layout);
        ((EditText) email.findViewById(R.id.init_email)).setText("again@example.com");
        email.findViewById(R.id.commit_btn).performClick();
        assertTrue(TestApp.waitFor(email::isFinishing));
        // A further edit after completion pays nothing more.
        assertEquals(gold + 20, Accounts.loginOne(device).getUserPoints());
    }

    /** Logout: after confirming, the session (also the stored one) is gone and the login screen opens. */
    @Test
    public void logoutEndsTheSession() throws Exception {
        TestApp.start();
        Accounts.loginNewUser();
        InitDataActivity profile = Accounts.open(InitDataActivity.class, routed("0"));
        // On the profile screen commit_btn is the logout button; it asks for confirmation first.
        profile.findViewById(R.id.commit_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要注销当前帐号吗？", ((TextView) confirm.findViewById(R.id.sm_dialog_message)).getText().toString());
        confirm.findViewById(R.id.sm_dialog_positive).performClick();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogoutService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so LogoutService is created and run by hand
        // to clear the session.
        Robolectric.buildService(LogoutService.class, service).create().startCommand(0, 1);
        assertNull(UserSessionManager.getInstance().getUserSystem());
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with IsToMain set, and the profile finishes.
        assertTrue(next.getBooleanExtra("IsToMain", false));
        assertTrue(profile.isFinishing());
        // the stored session is gone too: a new start of the app finds no user
        TestApp.freshSession();
        assertNull(UserSessionManager.getInstance().getUserSystem());
    }

    /** Runs the main looper with its clock moving until the condition holds. */
    private static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each check first moves the main looper 100 ms on, so delayed tasks and animations can
        // run between polls.
        return TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The profile screen as the route sm://userdata?isPerfectInfo=N opens it. */
    private static Intent routed(String perfectInfo) {
        // The flag is passed as a string, "0" or "1", as the route's query parameter would be.
        return new Intent().putExtra("isPerfectInfo", perfectInfo);
    }

    /** Taps a profile row and opens the editor it routes to. */
    private static Activity open(Activity profile, int row) throws Exception {
        profile.findViewById(row).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertNotNull(next);
        // The editor's class comes from the started intent. asSubclass throws ClassCastException
        // if it is not an Activity.
        Class<?> cls = Class.forName(next.getComponent().getClassName());
        return Accounts.open(cls.asSubclass(Activity.class), next);
    }

    /** Comes back to the profile screen, which reloads the user. */
    private static InitDataActivity resume(ActivityController<InitDataActivity> profile) {
        // A pause followed by a resume triggers the profile's reload of the user.
        return profile.pause().resume().get();
    }

    private static void clickText(Dialog dialog, String text) {
        View button = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(button);
        button.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares the CharSequence directly, so a styled text still matches its
        // plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth first and returns the first match, so a dialog with two views of the
        // same text yields the first one in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
