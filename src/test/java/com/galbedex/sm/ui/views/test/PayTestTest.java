/*
 * Covers the paid-test flow across PayTestInputActivity, PayTestResultActivity and
 * PayTestHistoryActivity, with the id under PayTestInputActivity.EXTRA_PAY_ID choosing the test.
 * Robolectric records a started activity instead of launching it. Each test therefore takes the
 * Intent the input screen started, and builds the result screen from that same Intent. The tests
 * check the locked reading and the default WeChat channel, and that the pay dialog follows the
 * page's channel. They also check a pair test's second date picker, and a payment that fails so
 * the test stays unpaid on screen, in the gold balance and in the history.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 智能测算: the paid test's input, its locked result, and the payment that stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTestTest {

    /** Input by pay id → the server's reading opens, its sections locked behind payment. */
    @Test
    public void paidTestInputOpensALockedResult() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayTestInputActivity.class);
        start.putExtra(PayTestInputActivity.EXTRA_PAY_ID, 1);
        Activity input = Robolectric.buildActivity(PayTestInputActivity.class, start).setup().get();
        // Waits until the form's name field exists. The title 八字精批 is then checked once, with no
        // further waiting.
        assertTrue(TestApp.waitFor(() -> input.findViewById(R.id.test_input_name_et) != null));
        assertTrue(TestUsers.shows(input.getWindow().getDecorView(), "八字精批"));

        ((EditText) input.findViewById(R.id.test_input_name_et)).setText("李四");
        // Only the name is filled for this pay id, and that is enough for OK to start the result
        // screen.
        input.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the Intent. getNextStartedActivity() removes
        // it from the shadow's queue, so it has to be stored on the same call that returns it.
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null));
        assertEquals(PayTestResultActivity.class.getName(), next[0].getComponent().getClassName());
        // The reading must travel inside the Intent as a serializable SmPayTestResult under
        // EXTRA_DATA.
        SmPayTestResult result = (SmPayTestResult) next[0].getSerializableExtra(PayTestResultActivity.EXTRA_DATA);
        assertNotNull(result);

        // The result screen is built by hand from the captured Intent, so it receives exactly what
        // the input screen sent.
        Activity shown = Robolectric.buildActivity(PayTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        View screen = shown.getWindow().getDecorView();
        assertTrue(TestUsers.shows(screen, "李四"));
        // The locked part of the reading must not be rendered as text, even though the result
        // itself arrived.
        assertFalse("locked text stays hidden", TestUsers.shows(screen, "支付后查看完整解读"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.pay_test_result_privacy).getVisibility());
        // Both the lock icon and the privacy cover must carry an image, not merely be visible.
        assertNotNull("lock shown", ((ImageView) shown.findViewById(R.id.pay_test_result_privacy_icon)).getDrawable());
        assertNotNull(((ImageView) shown.findViewById(R.id.pay_test_result_privacy)).getDrawable());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.pay_test_result_ok_btn).getVisibility());
        // WeChat is the channel it opens with: ticked, and only its check icon shows.
        assertTrue(((CheckBox) shown.findViewById(R.id.wechat_check_cb)).isChecked());
        assertFalse(((CheckBox) shown.findViewById(R.id.ali_check_cb)).isChecked());
        assertFalse(((CheckBox) shown.findViewById(R.id.unionpay_check_cb)).isChecked());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.wechat_check_ib).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.ali_check_ib).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.unionpay_check_ib).getVisibility());

        // 立即支付 in the locked reading, before the page's pay row, opens the pay dialog on the page's channel.
        shown.findViewById(R.id.ali_check_cb).performClick();
        // Alipay was ticked on the page just before this. The dialog opened from the lock icon
        // must then preselect Alipay and not WeChat.
        shown.findViewById(R.id.pay_test_result_privacy_icon).performClick();
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertTrue(((android.widget.RadioButton) pay.findViewById(R.id.pay_test_dialog_pay_alipay_rb)).isChecked());
        assertFalse(((android.widget.RadioButton) pay.findViewById(R.id.pay_test_dialog_pay_wechat_rb)).isChecked());
    }

    /** 八字合婚 asks for two people: the second person's birthday row opens her own date picker, whose 确定 fills her date only. */
    @Test
    public void pairTestSecondBirthdayRowOpensTheDatePicker() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayTestInputActivity.class);
        start.putExtra(PayTestInputActivity.EXTRA_PAY_ID, 5);
        Activity input = Robolectric.buildActivity(PayTestInputActivity.class, start).setup().get();
        assertTrue(TestApp.waitFor(() -> input.findViewById(R.id.test_input_birthday_female_layout) != null
                && TestUsers.shows(input.getWindow().getDecorView(), "八字合婚")));

        // The female birthday row must open a DateTimeDialog of that exact type, as the next
        // assertion demands.
        input.findViewById(R.id.test_input_birthday_female_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("date dialog: " + picker, picker instanceof DateTimeDialog && picker.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // 确定 is found by text among the picker's views, and the first match is pressed without
        // changing any wheel, so the picker's default month is what gets filled.
        picker.getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        // The picked month 01 lands only in the female month field. The first person's month field
        // staying empty shows that the two rows fill separate fields.
        assertTrue(TestApp.waitFor(() -> "01".equals(((EditText) input.findViewById(R.id.test_input_month_female_et)).getText().toString())));
        assertEquals("", ((EditText) input.findViewById(R.id.test_input_month_et)).getText().toString());
    }

    /** Paying answers unpaid: an error shows, the result stays locked and no gold is credited; the history reopens it locked. */
    @Test
    public void paymentAnswersUnpaidAndTheResultStaysLocked() throws Exception {
        TestApp.start();
        TestUsers.login();
        // The gold balance is read before any payment, so the end of the test can show that
        // nothing was credited.
        long gold = TestUsers.gold();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PayTestInputActivity.class);
        start.putExtra(PayTestInputActivity.EXTRA_PAY_ID, 9);
        Activity input = Robolectric.buildActivity(PayTestInputActivity.class, start).setup().get();
        assertTrue(TestApp.waitFor(() -> input.findViewById(R.id.test_input_ok_btn) != null
                && TestUsers.shows(input.getWindow().getDecorView(), "姓名详批")));
        input.findViewById(R.id.test_input_ok_btn).performClick();
        // OK with empty fields is refused with the surname prompt. Surname and given name are then
        // filled into two separate fields.
        assertEquals("请输入您的姓氏", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.test_input_name_et)).setText("张");
        ((EditText) input.findViewById(R.id.test_input_name2_et)).setText("三");
        input.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null));

        Activity shown = Robolectric.buildActivity(PayTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        View lock = shown.findViewById(R.id.pay_test_result_privacy_icon);
        assertNotNull(lock);
        // Toasts are reset here, so the toast read below can only come from the payment attempt.
        ShadowToast.reset();
        lock.performClick();
        TestUsers.settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The confirm button is pressed only if the lock tap left a dialog showing; in either case
        // a toast is expected next.
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(R.id.pay_test_result_ok_btn).performClick();
        }
        assertTrue(TestUsers.tick(() -> ShadowToast.getTextOfLatestToast() != null));
        // WeChat is the channel the page opens with, and this payment must end with its failure
        // toast.
        assertEquals("打开微信支付失败", ShadowToast.getTextOfLatestToast());
        TestUsers.settle();
        // After the failure, the privacy cover and the bottom pay layout both stay visible, and
        // the gold balance matches the one read at the start.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.pay_test_result_privacy).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.pay_test_result_bottom_layout).getVisibility());
        assertEquals(gold, TestUsers.gold());

        // The server keeps the test unpaid: the history lists it as 未支付.
        Activity history = Robolectric.buildActivity(PayTestHistoryActivity.class).setup().get();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(history.getWindow().getDecorView(), "姓名详批")));
        assertTrue(TestUsers.shows(history.getWindow().getDecorView(), "未支付"));
        assertFalse(TestUsers.shows(history.getWindow().getDecorView(), "已支付"));

        // Its row opens the result again, still locked and still offering payment.
        ((RecyclerView) history.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(history).getNextStartedActivity()) != null));
        Activity again = Robolectric.buildActivity(PayTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        // A result screen that is not finishing has accepted the Intent from the history, rather
        // than closing right after setup.
        assertFalse(again.isFinishing());
        assertTrue(TestUsers.shows(again.getWindow().getDecorView(), "姓名详批"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.pay_test_result_privacy_icon).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.pay_test_result_ok_btn).getVisibility());
    }
}
