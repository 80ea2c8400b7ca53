/*
 * Checks that switching on the trial service as a logged-in non-master user brings the server's
 * refusal toast and flips the switch and its state text back to closed.
 */
package com.galbedex.qince;

import android.widget.Switch;
import android.widget.TextView;

import com.galbedex.qince.views.OneTimeTestingSettingActivity;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 试测设置: only a master may open the trial service; anyone else is refused and the switch goes back. */
@RunWith(RobolectricTestRunner.class)
public class OneTimeTestingSettingActivityTest {

    @Test
    public void nonMasterCannotOpenTheTrial() throws Exception {
        TestApp.start();
        QinceUsers.login();
        // The activity is built after login so its request runs for that session's user.
        OneTimeTestingSettingActivity activity = Robolectric.buildActivity(OneTimeTestingSettingActivity.class).setup().get();
        Switch trial = activity.findViewById(R.id.one_time_testing_switch);
        TextView state = activity.findViewById(R.id.one_time_testing_state_tv);
        assertEquals("试测服务已关闭", state.getText().toString());

        // Checking the switch fires its listener, which sends the request to the server.
        trial.setChecked(true);
        assertTrue(QinceUsers.waitFor(() -> "只有大师可以设置状态".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the switch is unchecked again and the state text is unchanged.
        assertFalse(trial.isChecked());
        assertEquals("试测服务已关闭", state.getText().toString());
    }
}
