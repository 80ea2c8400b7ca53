/*
 * Tests the 订单详情 screen for a paid order. It places an order, pays it with the profile reward's
 * gold and opens the detail screen by order id. The review is first rejected for missing ratings,
 * then for a short comment, and finally accepted. After that the screen reloads as finished and
 * read-only, and the test checks it again from a second detail screen and from the 已完成 tab of
 * 我的订单.
 */
package com.galbedex.qince;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.qince.views.MyOrderDetailActivity;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIMManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 订单详情: a paid order shows its data and is closed with the user's review. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderDetailActivityTest {

    @Test
    public void reviewClosesAPaidOrder() throws Exception {
        TestApp.start();
        QinceUsers.completeProfile(QinceUsers.login());
        String orderId = QinceUsers.placeOrder(101, 3, "想试一试大师的测算");
        // The price of 9 is paid from the gold the completed profile earned; the server's message
        // must begin 支付成功.
        assertTrue(QinceUsers.pay(orderId, 9).startsWith("支付成功"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class)
                .putExtra("mid", Integer.parseInt(orderId));
        final MyOrderDetailActivity activity = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains(orderId)));
        assertTrue(QinceUsers.texts(root).contains("玄清大师"));
        // A paid order that has no review yet shows the status 咨询中.
        assertTrue(QinceUsers.texts(root).contains("咨询中"));
        assertEquals("男", ((android.widget.TextView) activity.findViewById(R.id.order_master_sex)).getText().toString());
        Button ok = activity.findViewById(R.id.order_ok_btn);
        assertEquals("评价结单", ok.getText().toString());

        // The review needs all three ratings and five characters.
        ok.performClick();
        // With no rating set, the attitude rating is the one asked for first.
        assertEquals("请给大师的交流态度评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.order_attitude_rb)).setRating(5);
        ((RatingBar) activity.findViewById(R.id.order_accuracy_rb)).setRating(4);
        ((RatingBar) activity.findViewById(R.id.order_respond_rb)).setRating(5);
        ((EditText) activity.findViewById(R.id.order_comment_et)).setText("很准");
        ok.performClick();
        // "很准" is two characters, under the five required, so this click is refused even with all
        // three ratings set.
        assertEquals("请给大师写5个字以上的评语", ShadowToast.getTextOfLatestToast());

        // TestApp.start logged the chat client out, so it is connected again before the review
        // that succeeds.
        RongIMManager.getInstance().rongConnect(activity);
        ((EditText) activity.findViewById(R.id.order_comment_et)).setText("大师说得很准，谢谢");
        // Nine characters pass the length check.
        ok.performClick();
        // The success dialog is awaited rather than read at once, because it opens only after the
        // server answers.
        assertTrue(QinceUsers.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && QinceUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("评价成功，订单已完成")));
        // Reloaded: the order is finished and the review is shown read-only.
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(root).contains("已完成")));
        EditText comment = activity.findViewById(R.id.order_comment_et);
        assertEquals("大师说得很准，谢谢", comment.getText().toString());
        // Once finished, the comment field is disabled.
        assertTrue(!comment.isEnabled());
        // The ratings become indicators, and accuracy keeps the 4 that was given.
        assertTrue(((RatingBar) activity.findViewById(R.id.order_accuracy_rb)).isIndicator());
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.order_accuracy_rb)).getRating(), 0.01);
        // Both buttons are relabelled for a finished order.
        assertEquals("查看历史", ok.getText().toString());
        assertEquals("再次约聊", ((Button) activity.findViewById(R.id.order_cancel_btn)).getText().toString());

        // Opened again, and in 我的订单 under 已完成, the reviewed order offers the same two actions.
        final MyOrderDetailActivity again = Robolectric.buildActivity(MyOrderDetailActivity.class, intent).setup().get();
        // A second activity built from the same intent loads the finished state from the server
        // instead of relying on the first screen.
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(again.getWindow().getDecorView()).contains(orderId)));
        assertEquals("查看历史", ((Button) again.findViewById(R.id.order_ok_btn)).getText().toString());
        assertEquals("再次约聊", ((Button) again.findViewById(R.id.order_cancel_btn)).getText().toString());
        List<MasterQuestionType> tabs = MasterMyOrderListActivityTest.tabs();
        // The last tab from the server must be 已完成, which is opened below as type id 2.
        assertEquals("已完成", tabs.get(tabs.size() - 1).getTypename());
        final View list = MasterMyOrderListActivityTest.open(tabs, 2).getWindow().getDecorView();
        assertTrue(QinceUsers.waitFor(() -> QinceUsers.texts(list).contains("订单号： " + orderId)));
        assertTrue(QinceUsers.texts(list).contains("再次约聊"));
        assertTrue(QinceUsers.texts(list).contains("查看历史"));
    }
}
