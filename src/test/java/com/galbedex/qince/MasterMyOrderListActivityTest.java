/*
 * Tests the 我的订单 screen under Robolectric. Each test resets the app with TestApp.start, logs a new
 * device in and places orders through QinceUsers before it opens the list. The helpers tabs and
 * open are shared with MyOrderDetailActivityTest: tabs waits for the server's tab list, and open
 * starts the activity with that list and a type id. Screen text appears only after the server
 * answers, so checks go through QinceUsers.waitFor, which advances the main looper until the text
 * shows or the wait gives up.
 */
package com.galbedex.qince;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.qince.views.MasterMyOrderListActivity;
import com.galbedex.qince.views.MyOrderDetailActivity;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 我的订单: the tabs from the server, the user's orders under them, and cancelling an unpaid one. */
@RunWith(RobolectricTestRunner.class)
public class MasterMyOrderListActivityTest {

    /** The user's order tabs, as the app loads them. */
    static List<MasterQuestionType> tabs() throws Exception {
        // The holder is a final list because the lambda passed as the callback cannot assign a
        // local; the callback adds each delivered list.
        final List<List<MasterQuestionType>> tabs = new ArrayList<>();
        Qince.loadOrderTabList(tabs::add);
        // waitFor returns false after about twenty seconds, so a tab list that never arrives fails
        // here rather than at get(0).
        assertTrue(QinceUsers.waitFor(() -> !tabs.isEmpty()));
        return tabs.get(0);
    }

    /** 我的订单 opened on the tab of the given type id. */
    static MasterMyOrderListActivity open(List<MasterQuestionType> tabs, int typeId) {
        // putParcelableArrayListExtra takes an ArrayList, hence the copy. The position extra
        // carries a type id, not a tab index: 待支付 is tab 1 but is opened with 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterMyOrderListActivity.class)
                .putParcelableArrayListExtra("data", new ArrayList<>(tabs)).putExtra("position", typeId);
        // setup() takes the activity through creation to resumed, so it issues its own list
        // request.
        return Robolectric.buildActivity(MasterMyOrderListActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsTheUnpaidOrderAndCancelsIt() throws Exception {
        // Resetting the server and session keeps orders from earlier tests off the list.
        TestApp.start();
        QinceUsers.login();
        // Two orders, for masters 102 and 101, so the test can check that cancelling one leaves
        // the other listed.
        String orderId = QinceUsers.placeOrder(102, 4, "最近感情运势如何");
        String kept = QinceUsers.placeOrder(101, 1, "今年事业如何");
        List<MasterQuestionType> tabs = tabs();
        // The tab names come from the server; this pins 待支付 to index 1 before the test depends on
        // it.
        assertEquals("待支付", tabs.get(1).getTypename());

        final MasterMyOrderListActivity activity = open(tabs, 0);
        final View root = activity.getWindow().getDecorView();
        // The row text must match exactly, including the full-width colon and the space after it.
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains("订单号： " + orderId)));
        List<String> texts = QinceUsers.texts(root);
        assertTrue(texts.contains("静安居士"));
        assertTrue(texts.contains("塔罗感情"));

        // If several rows offer 取消订单, the loop keeps the last one in touchable order. The
        // assertions below need it to be orderId's row.
        Button cancel = null;
        for (View v : root.getTouchables()) {
            if (v instanceof Button && "取消订单".equals(((Button) v).getText().toString())) {
                cancel = (Button) v;
            }
        }
        assertNotNull(cancel);
        cancel.performClick();
        // getLatestDialog answers the most recently shown dialog, which here is the confirmation
        // the click opened.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(QinceUsers.texts(confirm.getWindow().getDecorView()).contains("您确认要取消亲测订单么？"));
        // The confirming button of this dialog is labelled 删除.
        QinceUsers.click(confirm.getWindow().getDecorView(), "删除");
        assertTrue(QinceUsers.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
        // The row is gone from the open list without reopening it.
        assertFalse(QinceUsers.texts(root).contains("订单号： " + orderId));
        // Checks the server as well as the screen, through the unpaid-order query.
        assertFalse(QinceUsers.unpaidOrders().contains(orderId));
        // Nor is it listed under 全部, where the other order is.
        final View all = open(tabs, -1).getWindow().getDecorView();
        // Type id -1 opens 全部, which still lists kept.
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(all).contains("订单号： " + kept)));
        assertFalse(QinceUsers.texts(all).contains("订单号： " + orderId));
    }

    @Test
    public void paidOrderRowOpensTheChatWithTheMaster() throws Exception {
        TestApp.start();
        // Completing the profile earns gold, which pays the order below.
        QinceUsers.completeProfile(QinceUsers.login());
        String orderId = QinceUsers.placeOrder(101, 3, "想试一试大师的测算");
        List<MasterQuestionType> tabs = tabs();

        // Paid from its 待支付 row with the profile reward's gold: the server's message, then the detail.
        final MasterMyOrderListActivity unpaid = open(tabs, 0);
        final View list = unpaid.getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(list).contains("订单号： " + orderId)));
        QinceUsers.click(list, "立即支付");
        QinceUsers.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付");
        // String.valueOf turns a missing toast into "null", so polling before any toast appears
        // cannot throw.
        assertTrue(QinceUsers.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("支付成功")));
        assertFalse(ShadowToast.getTextOfLatestToast().contains("#"));
        // getNextStartedActivity pops the intent the list started after payment, which must target
        // the order detail screen.
        assertEquals(MyOrderDetailActivity.class.getName(), org.robolectric.Shadows.shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());

        // Type id 1 lists the now-paid order with its 订单详情 and 在线约聊 actions.
        final MasterMyOrderListActivity activity = open(tabs, 1);
        final View root = activity.getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains("订单号： " + orderId)));
        assertTrue(QinceUsers.texts(root).contains("订单详情"));
        QinceUsers.click(root, "在线约聊");
        Intent chat = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(io.rong.imkit.activity.RongIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent's data URI carries the master id passed to placeOrder as targetId and
        // the order id as mid.
        assertEquals("101", chat.getData().getQueryParameter("targetId"));
        assertEquals(orderId, chat.getData().getQueryParameter("mid"));
    }
}
