/*
 * Opens the two lot-drawing screens with a "smSelfTestingId" extra, presses the automatic draw
 * button, and follows the two dialogs that appear in turn. dialogWith moves the main looper
 * forward in 100 ms steps inside TestApp.waitFor, until the latest dialog is showing and holds the
 * wanted view. The first dialog holds the lot text and the 解签 button. Pressing that button must
 * bring up a second dialog with the explanation view.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 摇签: the automatic draw shows a lot, then its explanation from the server. */
@RunWith(RobolectricTestRunner.class)
public class ShakeSignTest {

    private static Intent lotFor(Class<? extends Activity> screen, int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("smSelfTestingId", id);
        return intent;
    }

    /** Waits, letting the clock run, until the latest dialog shows the given view. */
    private static Dialog dialogWith(int viewId) throws Exception {
        final Dialog[] found = new Dialog[1];
        assertTrue(TestApp.waitFor(() -> {
            // Each check first runs 100 ms of posted main-looper work, so the delayed steps of the
            // draw get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog d = ShadowDialog.getLatestDialog();
            // A showing dialog without viewId is ignored, so the lot dialog and the explanation
            // dialog are told apart by their views, not by their order.
            found[0] = d != null && d.isShowing() && d.findViewById(viewId) != null ? d : null;
            return found[0] != null;
        }));
        return found[0];
    }

    /** 摇签 (id 1): 自动摇签 → "一支签" → 解签 shows the lot text. */
    @Test
    public void automaticDrawShowsTheLotText() throws Exception {
        TestApp.start();
        TestUsers.login();
        Robolectric.buildActivity(ShakeSignActivityTwo.class, lotFor(ShakeSignActivityTwo.class, 1)).setup().get()
                .findViewById(R.id.automatic_swing_check_btn).performClick();
        Dialog lot = dialogWith(R.id.btn_resloution);
        assertEquals("一支签", ((TextView) lot.findViewById(R.id.text_qian)).getText().toString());
        lot.findViewById(R.id.btn_resloution).performClick();
        Dialog text = dialogWith(R.id.aval_result_web);
        // The explanation text must contain 签诗.
        assertTrue(((TextView) text.findViewById(R.id.aval_result_web)).getText().toString().contains("签诗"));
    }

    /** 观音灵签 (id 24): the dialog names the lot the server drew. */
    @Test
    public void avalokitesvaraLotShowsItsNumber() throws Exception {
        TestApp.start();
        // 观音灵签 is drawn without a login.
        Robolectric.buildActivity(AvalokitesvaraActivityTwo.class, lotFor(AvalokitesvaraActivityTwo.class, 24)).setup().get()
                .findViewById(R.id.automatic_swing_check_btn).performClick();
        Dialog lot = dialogWith(R.id.btn_resloution);
        assertTrue(((TextView) lot.findViewById(R.id.text_qian)).getText().toString().contains("观音灵签"));
        lot.findViewById(R.id.btn_resloution).performClick();
        // Only the explanation dialog's appearance is checked, and dialogWith fails the test if it
        // never shows.
        dialogWith(R.id.aval_result_web);
    }
}
