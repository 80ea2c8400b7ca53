package com.galbedex.qince;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.qince.views.MasterMyOrderListActivity;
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

    @Test
    public void listShowsTheUnpaidOrderAndCancelsIt() throws Exception {
        TestApp.start();
        QinceUsers.login();
        String orderId = QinceUsers.placeOrder(102, 4, "最近感情运势如何");
        final List<List<MasterQuestionType>> tabs = new ArrayList<>();
        Qince.loadOrderTabList(tabs::add);
        assertTrue(QinceUsers.waitFor(() -> !tabs.isEmpty()));
        assertEquals("待支付", tabs.get(0).get(1).getTypename());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterMyOrderListActivity.class)
                .putParcelableArrayListExtra("data", new ArrayList<>(tabs.get(0))).putExtra("position", 0);
        final MasterMyOrderListActivity activity = Robolectric.buildActivity(MasterMyOrderListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains("订单号： " + orderId)));
        List<String> texts = QinceUsers.texts(root);
        assertTrue(texts.contains("静安居士"));
        assertTrue(texts.contains("塔罗感情"));

        Button cancel = null;
        for (View v : root.getTouchables()) {
            if (v instanceof Button && "取消订单".equals(((Button) v).getText().toString())) {
                cancel = (Button) v;
            }
        }
        assertNotNull(cancel);
        cancel.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(QinceUsers.texts(confirm.getWindow().getDecorView()).contains("您确认要取消亲测订单么？"));
        QinceUsers.click(confirm.getWindow().getDecorView(), "删除");
        assertTrue(QinceUsers.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(QinceUsers.texts(root).contains("订单号： " + orderId));
        assertFalse(QinceUsers.unpaidOrders().contains(orderId));
    }

    @Test
    public void paidOrderRowOpensTheChatWithTheMaster() throws Exception {
        TestApp.start();
        QinceUsers.completeProfile(QinceUsers.login());
        String orderId = QinceUsers.placeOrder(101, 3, "想试一试大师的测算");
        QinceUsers.pay(orderId, 9);
        final List<List<MasterQuestionType>> tabs = new ArrayList<>();
        Qince.loadOrderTabList(tabs::add);
        assertTrue(QinceUsers.waitFor(() -> !tabs.isEmpty()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterMyOrderListActivity.class)
                .putParcelableArrayListExtra("data", new ArrayList<>(tabs.get(0))).putExtra("position", 1);
        final MasterMyOrderListActivity activity = Robolectric.buildActivity(MasterMyOrderListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains("订单号： " + orderId)));
        QinceUsers.click(root, "在线约聊");
        Intent chat = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(io.rong.imkit.activity.RongIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getData().getQueryParameter("targetId"));
        assertEquals(orderId.substring(2), chat.getData().getQueryParameter("mid"));
    }
}
