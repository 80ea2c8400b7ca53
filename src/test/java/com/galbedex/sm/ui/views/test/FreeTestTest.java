package com.galbedex.sm.ui.views.test;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.galbedex.base.dao.entity.SmTestType;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 免费测试: a free test from its input form to the result screen. */
@RunWith(RobolectricTestRunner.class)
public class FreeTestTest {

    private static Intent inputFor(int id, String name) {
        SmTestType type = new SmTestType();
        type.setSmSelfTestingId(id);
        type.setSelfTestingName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentFreeTestInputActivity.class);
        intent.putExtra(CommentFreeTestInputActivity.EXTRA_DATA, type);
        return intent;
    }

    /** Name, sex and birth → the server's reading for that person, every section open. */
    @Test
    public void birthReadingFromInputToResult() throws Exception {
        TestApp.start();
        TestUsers.login();
        Activity input = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(40, "生日性格")).setup().get();
        ((EditText) input.findViewById(R.id.test_input_name_et)).setText("王五");
        ((RadioButton) input.findViewById(R.id.test_input_female_rb)).setChecked(true);
        input.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(input).getNextStartedActivity()) != null));
        assertEquals(CommentFreeTestResultActivity.class.getName(), next[0].getComponent().getClassName());

        Activity result = Robolectric.buildActivity(CommentFreeTestResultActivity.class, next[0]).setup().get();
        TestUsers.settle();
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "王五，"));
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "测试结果"));
    }

    /** Zodiac pairing answers HTML; the net-name test refuses an empty net name before asking the server. */
    @Test
    public void zodiacPairingAndNetNameCheck() throws Exception {
        TestApp.start();
        Activity pairing = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(30, "生肖配对")).setup().get();
        TestUsers.settle();
        pairing.findViewById(R.id.test_input_ok_btn).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = shadowOf(pairing).getNextStartedActivity()) != null));
        Activity result = Robolectric.buildActivity(CommentFreeTestResultActivity.class, next[0]).setup().get();
        assertTrue(TestUsers.shows(result.getWindow().getDecorView(), "男属鼠，女属鼠"));

        Activity netName = Robolectric.buildActivity(CommentFreeTestInputActivity.class, inputFor(32, "网名测试")).setup().get();
        netName.findViewById(R.id.test_input_ok_btn).performClick();
        assertEquals("请输入网名", ShadowToast.getTextOfLatestToast());
        TestUsers.settle();
        assertNull(shadowOf(netName).getNextStartedActivity());
    }
}
