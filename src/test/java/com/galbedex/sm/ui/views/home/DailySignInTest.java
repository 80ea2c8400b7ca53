package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.DailyAlmanacActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily sign-in on the almanac calendar: gold once a day, the day's almanac from the server. */
@RunWith(RobolectricTestRunner.class)
public class DailySignInTest {

    @Test
    public void signInGivesGoldOnceADay() throws Exception {
        TestApp.start();
        UserSystem user = HomeUsers.login("sign");
        long before = HomeUsers.gold();

        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        final Button sign = (Button) screen.findViewById(R.id.btn_sign);
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        assertEquals("签到", sign.getText().toString());
        assertEquals("签到规则", ((TextView) screen.findViewById(R.id.tv_sign_tip_header)).getText().toString());

        sign.performClick();
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.btn_has_sign).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, sign.getVisibility());
        TextView prize = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gold);
        assertEquals("5", prize.getText().toString());
        assertEquals(before + 5, HomeUsers.gold());

        // A second sign-in the same day is refused and gives nothing.
        final Object[] answer = new Object[1];
        NetManagers.getModeImpl().checkin(user.getUserId(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                answer[0] = s;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = e;
            }
        });
        assertTrue(TestApp.waitFor(() -> answer[0] != null));
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof Throwable);
        assertEquals(before + 5, HomeUsers.gold());

        // Reopened, the screen shows today as signed.
        DailySignInActivity again = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_has_sign).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_sign).getVisibility());
    }

    @Test
    public void calendarShowsTheDaysAlmanac() throws Exception {
        TestApp.start();
        HomeUsers.login("almanac");
        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> {
            View yi = screen.findViewById(R.id.tv_yi);
            return yi != null && ((TextView) yi).getText().length() > 0;
        }));
        String yi = ((TextView) screen.findViewById(R.id.tv_yi)).getText().toString();
        assertTrue(((TextView) screen.findViewById(R.id.tv_nongliriqi)).getText().length() > 0);

        // Tapping the day's almanac opens the full almanac of that day.
        screen.findViewById(R.id.ll_parent).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DailyAlmanacActivity.class.getName(), next.getComponent().getClassName());
        DailyAlmanacActivity almanac = Robolectric.buildActivity(DailyAlmanacActivity.class, next).setup().get();
        TestApp.waitFor(() -> false);
        assertEquals(yi, ((TextView) almanac.findViewById(R.id.tv_yi)).getText().toString());
        assertTrue(((TextView) almanac.findViewById(R.id.tv_ji)).getText().length() > 0);
        String zhushen = ((TextView) almanac.findViewById(R.id.tv_zhushen2)).getText().toString();
        assertTrue(zhushen, zhushen.equals("黑道") || zhushen.equals("黄道"));
    }
}
