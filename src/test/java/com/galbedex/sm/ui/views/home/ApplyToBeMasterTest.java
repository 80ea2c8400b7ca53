/*
 * Robolectric tests of the master application form. fill sets all six fields, a click on apply
 * runs the screen's checks, and the result is read from the latest toast or dialog. On success the
 * test goes on to 我的消息, opens the notice's page and fetches its URL directly to check the page's
 * content. texts gathers a dialog's texts through HomeFeedTest.collect.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.views.WebViewActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.myinfo.MyPlatFormMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying to be a master: the form is checked, then the application is sent and awaits review, with a notice. */
@RunWith(RobolectricTestRunner.class)
public class ApplyToBeMasterTest {

    @Test
    public void applicationIsSubmittedForReview() throws Exception {
        TestApp.start();
        HomeUsers.login("apply");
        Activity screen = Robolectric.buildActivity(ApplyToBeMasterActivity.class).setup().get();
        // All six values pass the form's checks, including an ID number ending in X.
        fill(screen, "张明", "13800138000", "123456", "11010519491231002X", "北京市朝阳区", "研习六爻十年");
        screen.findViewById(R.id.apply).performClick();
        // The dialog only appears after the server answers, so the test polls for it.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog).contains("申请认证待审核"));

        // 我的消息 has the application's notice, which opens its page.
        Activity messages = Robolectric.buildActivity(MyPlatFormMessageActivity.class).setup().get();
        // The notice row loads from the server, so the test waits for its title.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(messages.getWindow().getDecorView()).contains("认证申请")));
        ((RecyclerView) messages.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent page = shadowOf(messages).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page is fetched straight from its URL. The \A delimiter makes Scanner return the
        // whole stream as one token.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(page.getStringExtra("url")).openStream(), "UTF-8")) {
            // The page holds the applicant's name, so it shows this application.
            assertTrue(in.useDelimiter("\\A").next().contains("张明"));
        }
    }

    @Test
    public void incompleteOrWrongFormIsNotSent() throws Exception {
        TestApp.start();
        HomeUsers.login("apply-bad");
        Activity screen = Robolectric.buildActivity(ApplyToBeMasterActivity.class).setup().get();
        // QQ is left empty while the other fields stay valid, so only that check can fail.
        fill(screen, "张明", "13800138000", "", "11010519491231002X", "北京市朝阳区", "研习六爻十年");
        screen.findViewById(R.id.apply).performClick();
        assertEquals("请输入您的QQ号码！", ShadowToast.getTextOfLatestToast());

        // Only the last character differs from the accepted ID number, so the rejection comes from
        // that character.
        fill(screen, "张明", "13800138000", "123456", "110105194912310021", "北京市朝阳区", "研习六爻十年");
        screen.findViewById(R.id.apply).performClick();
        assertEquals("请输入正确的身份证号！", ShadowToast.getTextOfLatestToast());

        // Valid values again, so the only failing check left is the agreement.
        fill(screen, "张明", "13800138000", "123456", "11010519491231002X", "北京市朝阳区", "研习六爻十年");
        // The box is drawn ticked, as the screen starts agreed; a tap unticks it.
        screen.findViewById(R.id.agree).performClick();
        screen.findViewById(R.id.apply).performClick();
        assertEquals("您还未接受申请协议", ShadowToast.getTextOfLatestToast());
        // The condition never holds, so this just lets waitFor's full wait pass; any late dialog
        // would have shown by then.
        TestApp.waitFor(() -> false);
        // No dialog at all means none of the three attempts got past the checks.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Every field is set on each call, so no value from an earlier attempt carries over.
     */
    private static void fill(Activity a, String name, String phone, String qq, String id, String address, String reason) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.phoneNumber)).setText(phone);
        ((EditText) a.findViewById(R.id.qq_edit)).setText(qq);
        ((EditText) a.findViewById(R.id.idNumber)).setText(id);
        ((EditText) a.findViewById(R.id.contactAddress)).setText(address);
        ((EditText) a.findViewById(R.id.applyReson)).setText(reason);
    }

    /**
     * The dialog's texts are collected from its decor view down.
     */
    private static java.util.List<String> texts(Dialog d) {
        java.util.List<String> out = new java.util.ArrayList<>();
        HomeFeedTest.collect(d.getWindow().getDecorView(), out);
        return out;
    }
}
