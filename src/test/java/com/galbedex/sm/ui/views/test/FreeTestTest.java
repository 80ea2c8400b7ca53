/*
 * Walks the free test screens. Each test builds the input screen for a test type id and name,
 * fills it as a user would and presses OK. It then takes the intent the screen starts and builds
 * the result screen from it to check the shown text. The phone test differs: its result lands in a
 * WebView on the same screen and is read from Robolectric's record of the last loadDataWithBaseURL
 * call. getNextStartedActivity removes the intent it returns, so each test keeps it in an array
 * from inside the wait.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmTestType;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 免费测试: a free test from its input form to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class FreeTestTest {

    /**
     * Wraps a test type that carries only an id and a name in the extra the input screen is
     * started with.
     */
    private static Intent inputFor(int id, String name) {
        SmTestType type = new SmTestType();
        type.setSmSelfTestingId(id);
        type.setSelfTestingName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentFreeTestInputActivity.class);
        intent.putExtra(CommentFreeTestInputActivity.EXTRA_DATA, type);
        return intent;
    }

    /**
     * Adds v, then all its descendants depth-first in pre-order, so parents come before children
     * and siblings keep their layout order.
     */
    private static void views(View v, List<View> out) {
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            views(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Picks a solar birth day in the form's date dialog as a user does: 公历, the wheels, 确定. */
    private static void pickSolarDate(Activity input, int year, int month, int day) throws Exception {
        // Clicking the birth field opens the date dialog, which becomes the latest dialog.
        input.findViewById(R.id.test_input_year_et).performClick();
        List<View> all = new ArrayList<>();
        views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        View ok = null;
        List<NumberPicker> wheels = new ArrayList<>();
        // One pass over the dialog's views clicks the 公历 toggle, remembers the 确定 button and
        // collects the pickers in tree order.
        for (View v : all) {
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (text.equals("公历")) {
                v.performClick();
            } else if (text.equals("确定")) {
                ok = v;
            } else if (v instanceof NumberPicker) {
                wheels.add((NumberPicker) v);
            }
        }
        // Takes the first three pickers in tree order as year, month and day. Fewer than three
        // throws IndexOutOfBoundsException, and with no 确定 found ok stays null.
        wheels.get(0).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(2).setValue(day);
        ok.performClick();
        TestUsers.settle();
    }

    /** Name, sex and birth → the server's reading for that person, every section open; the sign goes by the solar day. */
    @Test
    public void birthReadingFromInputToResult() throws Exception {
        TestApp.start();
        TestUsers.login();
        Activity input = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(40, "生日性格")).setup().get();
        ((EditText) input.findViewById(R.id.test_input_name_et)).setText("王五");
        ((RadioButton) input.findViewById(R.id.test_input_female_rb)).setChecked(true);
        // 1990-05-12 in the solar calendar falls under Taurus, so the result must name 金牛座.
        pickSolarDate(input, 1990, 5, 12);
        input.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        // The intent may be queued only later, so poll. The assignment inside the lambda keeps the
        // intent, because a second getNextStartedActivity call would return null.
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null));
        assertEquals(CommentFreeTestResultActivity.class.getName(), next[0].getComponent().getClassName());

        Activity result = Robolectric.buildActivity(CommentFreeTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "王五，"));
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "测试结果"));
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "星座为金牛座"));
    }

    /** Zodiac pairing answers HTML; the net-name test refuses an empty net name, then reads the one given. */
    @Test
    public void zodiacPairingAndNetNameCheck() throws Exception {
        TestApp.start();
        // This test runs without TestUsers.login, and nothing is chosen on the form; the result
        // then reads 男属鼠，女属鼠.
        Activity pairing = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(30, "生肖配对")).setup().get();
        TestUsers.settle();
        pairing.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(pairing).getNextStartedActivity()) != null));
        Activity result = Robolectric.buildActivity(CommentFreeTestResultActivity.class, next[0]).setup().get();
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "男属鼠，女属鼠"));

        Activity netName = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(32, "网名测试")).setup().get();
        netName.findViewById(R.id.test_input_ok_btn).performClick();
        // With the net name empty, the form toasts and starts nothing; the check for a started
        // screen comes after settling.
        assertEquals("请输入网名", ShadowToast.getTextOfLatestToast());
        TestUsers.settle();
        assertNull(shadowOf(netName).getNextStartedActivity());
        ((EditText) netName.findViewById(R.id.test_input_word_et)).setText("星河");
        ((EditText) netName.findViewById(R.id.test_input_name_et)).setText("赵六");
        netName.findViewById(R.id.test_input_ok_btn).performClick();
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(netName).getNextStartedActivity()) != null));
        Activity reading = Robolectric.buildActivity(CommentFreeTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        // The result repeats both the name and the net name that were typed.
        assertTrue(TestUsers.shows(reading.getWindow().getDecorView(), "赵六，网名“星河”"));
    }

    /** 号码测吉凶: an empty number is refused; a number's reading is worked out from its last four digits. */
    @Test
    public void phoneNumberReading() throws Exception {
        TestApp.start();
        Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        phone.findViewById(R.id.startTest).performClick();
        assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
        ((EditText) phone.findViewById(R.id.inputNumber)).setText("138 0013 8001");
        phone.findViewById(R.id.startTest).performClick();
        WebView web = (WebView) phone.findViewById(R.id.phone_result_web);
        // The result goes into the WebView rather than a new screen, so the check reads the HTML
        // last passed to loadDataWithBaseURL.
        assertTrue(TestApp.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("号码13800138001的数理为1，属吉"));
    }
}
