/*
 * Walks one gold purchase across two screens: GoldCoinsDepositActivity lists the packages, and
 * CheckDepositActivity takes the chosen one, shows the payment channels and submits. The user's
 * gold is read at login and read again from the server at the end, so the test shows that an
 * unfinished payment changes nothing. Screens are built with Robolectric, and waits poll
 * TestApp.waitFor until asynchronous loads and answers arrive.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying gold: package list, order confirmation, payment. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /**
     * A package is picked; the confirm screen has its title bar and no 命书 icon; the first listed channel (Alipay)
     * alone is ticked; WeChat without its app says so; paying with Alipay signs the order, stays
     * unpaid (the spinner closes with Alipay's answer) and the gold is unchanged.
     */
    @Test
    public void purchaseStaysUnpaidAndGoldUnchanged() throws Exception {
        TestApp.start();
        // The points of the newly logged-in user are the baseline the final check compares
        // against.
        final long gold = MeUsers.login().getUserPoints();

        GoldCoinsDepositActivity deposit = Robolectric.buildActivity(GoldCoinsDepositActivity.class).setup().get();
        final GridView grid = (GridView) deposit.findViewById(R.id.gv_deposit);
        // The package grid fills asynchronously; two packages are expected once its adapter is
        // set.
        assertTrue(TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals("送120金币", ((TextView) deposit.findViewById(R.id.gold_tips)).getText().toString());
        assertEquals(String.valueOf(gold), ((TextView) deposit.findViewById(R.id.tv_user_gold)).getText().toString());
        // Picks the second package (position 1), whose confirm screen must show "300".
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(deposit).getNextStartedActivity();
        assertEquals(CheckDepositActivity.class.getName(), next.getComponent().getClassName());

        CheckDepositActivity check = Robolectric.buildActivity(CheckDepositActivity.class, next).setup().get();
        assertEquals("300", ((TextView) check.findViewById(R.id.deposit_gold_tv)).getText().toString());
        assertEquals(View.VISIBLE, check.findViewById(R.id.alipay_layout).getVisibility());
        assertTrue(MeUsers.texts(check.getWindow().getDecorView()).contains("确认订单"));
        // The ms_imgview icon is hidden on the confirm screen.
        assertEquals(View.GONE, check.findViewById(R.id.ms_imgview).getVisibility());
        // On opening, only alipay_checkBox is ticked and pay_type_tv names that channel.
        assertTrue(((CheckBox) check.findViewById(R.id.alipay_checkBox)).isChecked());
        assertFalse(((CheckBox) check.findViewById(R.id.wechat_checkBox)).isChecked());
        assertEquals("支付宝", ((TextView) check.findViewById(R.id.pay_type_tv)).getText().toString());
        // Choosing the wechat_pay_layout row and confirming, with no such app present, shows a
        // dialog with "您还没有安装微信客户端" instead of paying.
        check.findViewById(R.id.wechat_pay_layout).performClick();
        check.findViewById(R.id.ok_Btn).performClick();
        assertTrue(String.valueOf(MeUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("您还没有安装微信客户端"));
        ShadowDialog.getLatestDialog().dismiss();
        // Back on alipay_layout, the confirm goes through to the payment call, whose answer shows
        // as the "用户取消" toast.
        check.findViewById(R.id.alipay_layout).performClick();
        check.findViewById(R.id.ok_Btn).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
        // Every dialog shown during the flow, including the progress one, must be closed after
        // that answer.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }

        // -2 marks "no answer yet"; refreshPoints writes the remaining points into the array, and
        // any value it writes ends the wait.
        final long[] now = {-2};
        UserSessionManager.getInstance().refreshPoints(null, (remained, pro) -> now[0] = remained);
        assertTrue(TestApp.waitFor(() -> now[0] != -2));
        // The unpaid order must leave the server's gold equal to the baseline.
        assertEquals(gold, now[0]);
    }
}
