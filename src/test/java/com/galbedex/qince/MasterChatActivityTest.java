/*
 * Robolectric end-to-end tests of booking a master through MasterChatActivity's three-page wizard:
 * choose a service, enter the question and a phone number, then pay with gold. book drives the
 * wizard to the payment page, and open launches the activity for master 101. QinceUsers supplies
 * the logged-in user with a complete profile and the wait helpers. One test runs short of gold and
 * returns from recharge unpaid; the other pays for the trial and follows it into the chat, where
 * the upgrade offer is priced from the order.
 */
package com.galbedex.qince;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.qince.views.MasterChatActivity;
import com.galbedex.qince.views.MasterChatThirdFragment;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.activity.RongIMConversationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a master: pick a service, give the details, place the order and pay it with gold. */
@RunWith(RobolectricTestRunner.class)
public class MasterChatActivityTest {

    /** Runs the wizard up to the payment step for the service in the given row; returns its fragment. */
    static Fragment book(MasterChatActivity activity, int row, String service) throws Exception {
        // The pager moves to page 1 after a service row is clicked and to page 2 after the details
        // are confirmed.
        NoScrollViewPager pager = activity.findViewById(R.id.viewpager);
        // Rows arrive asynchronously, so the test waits until the named service is shown before
        // clicking its row.
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(activity.getWindow().getDecorView()).contains(service)));
        ((RecyclerView) activity.findViewById(R.id.master_rv)).findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(QinceUsers.waitFor(() -> pager.getCurrentItem() == 1));
        // The chosen service's name must be carried into the type field of the details page.
        assertTrue(QinceUsers.waitFor(() -> service.equals(((EditText) activity.findViewById(R.id.master_chat_type_et)).getText().toString())));
        ((EditText) activity.findViewById(R.id.master_content_et)).setText("今年事业如何");
        ((EditText) activity.findViewById(R.id.master_chat_phone_et)).setText("13800000000");
        activity.findViewById(R.id.master_ok_btn).performClick();
        assertTrue(QinceUsers.waitFor(() -> pager.getCurrentItem() == 2));
        // Finds the payment page among the attached fragments by type; if several match, the last
        // one is kept.
        Fragment third = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MasterChatThirdFragment) {
                third = f;
            }
        }
        // Copied into a final local so the lambda below can capture it.
        final Fragment step3 = third;
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(step3.getView()).contains(service)));
        return step3;
    }

    static MasterChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterChatActivity.class)
                .putExtra("uid", 101).putExtra("name", "玄清大师");
        // setup() takes the activity through creation, start and resume before it is returned.
        return Robolectric.buildActivity(MasterChatActivity.class, intent).setup().get();
    }

    @Test
    public void bookingPlacesAnOrderThatStaysUnpaidWithoutGold() throws Exception {
        TestApp.start();
        QinceUsers.completeProfile(QinceUsers.login());
        MasterChatActivity activity = open();
        Fragment step3 = book(activity, 0, "八字详批");

        // 20 gold from the profile reward is short of 188: the recharge screen opens instead.
        step3.getView().findViewById(R.id.master_ok_btn).performClick();
        assertTrue(QinceUsers.waitFor(() -> "您的金币数不够哦，立即充值吧~".equals(ShadowToast.getTextOfLatestToast())));
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertNotNull(recharge);

        // Back from recharge without paying: the order stays unpaid and the gold is untouched.
        shadowOf(activity).receiveResult(recharge, Activity.RESULT_CANCELED, null);
        // The result is ignored; the wait only gives pending work its full time to finish before
        // the checks.
        QinceUsers.waitFor(() -> false);
        assertEquals(20L, (long) UserSessionManager.getInstance().getUserSystem().getUserPoints());
        // Status 0, with the order id still listed as unpaid, shows that the order was placed but
        // not charged.
        assertEquals(0, (int) activity.getMasterQuestion().getStatus());
        assertTrue(QinceUsers.unpaidOrders().contains(activity.getMasterQuestion().getOrderid()));
    }

    @Test
    public void payingTheTrialWithEarnedGoldOpensTheChat() throws Exception {
        TestApp.start();
        QinceUsers.completeProfile(QinceUsers.login());
        MasterChatActivity activity = open();
        // Row 2 is the trial; paying it from 20 gold leaves 11, so it costs 9.
        Fragment step3 = book(activity, 2, "试测体验");
        // The profile's 男 is shown and is what the order carries.
        assertTrue(((RadioButton) activity.findViewById(R.id.master_sex_male)).isChecked());
        // Sex code 1 is what the order carries for the checked male button.
        assertEquals(1, activity.getMasterQuestion().getSex());

        step3.getView().findViewById(R.id.master_ok_btn).performClick();
        assertTrue(QinceUsers.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && QinceUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("支付成功")));
        Dialog receipt = ShadowDialog.getLatestDialog();
        assertTrue(QinceUsers.texts(receipt.getWindow().getDecorView()).contains(activity.getMasterQuestion().getOrderid()));
        // -2 is a marker that the wait compares against until refreshPoints calls back.
        final long[] gold = {-2};
        UserSessionManager.getInstance().refreshPoints(null, (remained, core) -> gold[0] = remained);
        assertTrue(QinceUsers.waitFor(() -> gold[0] != -2));
        assertEquals(11L, gold[0]);
        // The payment page must show the refreshed balance too.
        assertTrue(QinceUsers.waitFor(() -> "11".equals(((TextView) step3.getView().findViewById(R.id.master_gold_tv)).getText().toString())));
        assertTrue(!QinceUsers.unpaidOrders().contains(activity.getMasterQuestion().getOrderid()));

        // Confirming the receipt opens the conversation with master 101 and finishes the wizard.
        receipt.findViewById(R.id.dialog_pay_ok_btn).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(RongIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getData().getQueryParameter("targetId"));
        assertTrue(activity.isFinishing());

        // In that chat 升级服务 finds the order and offers the upgrade to the full service (188 - 9).
        final View room = Robolectric.buildActivity(RongIMConversationActivity.class, chat).setup().get().getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(room).contains("升级服务")));
        QinceUsers.click(room, "升级服务");
        // Comparing with receipt ensures the match comes from a new dialog, not from the payment
        // receipt still recorded as the latest one.
        assertTrue(QinceUsers.waitFor(() -> ShadowDialog.getLatestDialog() != receipt
                && String.valueOf(QinceUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("(179元)")));

        // Booked again, the trial counts the paid order once.
        final View again = open().getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(again).contains("已有1人咨询过")));
    }
}
