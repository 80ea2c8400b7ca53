/*
 * Robolectric tests for the daily sign-in screen (DailySignInActivity) against the stub server.
 * Each test starts the app, logs in a fresh user through HomeUsers, and may seed the last signed
 * day through TestState before building the activity. The test then waits for the loaded views,
 * because the server's answers arrive asynchronously. The checks cover the 补签 offer after a missed
 * day, the 5-gold payout and its refusal on a second sign-in, a server refusal that leaves the
 * button usable, the streak cells and the almanac shown under the calendar. The h2000dp qualifier
 * gives the screen enough height that the lower views get laid out too.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.DailyAlmanacActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import stubserver.TestState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Daily sign-in on the almanac calendar: gold once a day, the day's almanac from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DailySignInTest {

    /** Lets the screen lay itself out (a second of frames). */
    private static void settle() {
        // Ten steps of 100 ms each move the main looper's clock one second ahead, so posted layout
        // and animation work runs before views are read.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Formats today shifted by fromToday days as yyyy-MM-dd, the form TestState.signedIn takes.
     * For example, -1 gives yesterday and -2 gives the day before it. Calendar.add carries over
     * month and year ends.
     */
    private static String day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Yesterday missed after a day signed: 补签 keeps that day, or signing starts over; signing pays once and ends the offer. */
    @Test
    public void signInGivesGoldOnceADay() throws Exception {
        // The last sign-in is set two days back, so yesterday is the one missed day after a signed
        // day. The screen should therefore show 补签 with a count of 1 and label the sign button
        // 重新开始.
        TestApp.start();
        UserSystem user = HomeUsers.login("sign");
        TestState.signedIn(user.getUserId(), day(-2));
        // Gold is read before the screen opens, so the later check of before + 5 isolates the
        // sign-in reward.
        long before = HomeUsers.gold();

        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        final Button sign = (Button) screen.findViewById(R.id.btn_sign);
        // ll_sign_in only becomes visible once the sign-in state has loaded, so every assertion
        // below waits on it first.
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_fill).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_fill)).getText().toString());
        assertEquals("重新开始", sign.getText().toString());
        assertEquals("签到规则", ((TextView) screen.findViewById(R.id.tv_sign_tip_header)).getText().toString());

        // Signing pays the reward, hides both the sign and 补签 buttons in favour of btn_has_sign,
        // and shows a dialog whose tv_gold holds the amount.
        sign.performClick();
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.btn_has_sign).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, sign.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_fill).getVisibility());
        TextView prize = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_gold);
        assertEquals("5", prize.getText().toString());
        assertEquals(before + 5, HomeUsers.gold());

        // A second sign-in the same day is refused and gives nothing.
        final Object[] answer = new Object[1];
        // The second check-in goes straight to the server, not through the screen, because the
        // screen no longer offers a sign button. The one-element array lets the callbacks, which
        // run later, hand either the string or the error back to the waiting test.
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
        // The answer is printed as the failure message, so an unexpected success shows what the
        // server returned.
        assertTrue(String.valueOf(answer[0]), answer[0] instanceof Throwable);
        assertEquals(before + 5, HomeUsers.gold());

        // Reopened, the screen shows today as signed.
        DailySignInActivity again = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        // A new activity instance reloads from the server, proving that the signed state is stored
        // there and not only in the first screen's views.
        assertTrue(TestApp.waitFor(() -> again.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_has_sign).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_sign).getVisibility());
    }

    /** A check-in the server refuses (today signed meanwhile elsewhere) closes the wait and lets the user tap again. */
    @Test
    public void refusedCheckInLetsTheUserTryAgain() throws Exception {
        // No sign-in is seeded, so the screen loads with today unsigned and its sign button
        // active.
        TestApp.start();
        UserSystem user = HomeUsers.login("refused");
        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        final Button sign = (Button) screen.findViewById(R.id.btn_sign);
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        // Today is signed outside the screen after it has loaded, so its click below reaches a
        // server that refuses the check-in.
        TestApp.checkin(user);

        sign.performClick();
        // The button becoming enabled again and the latest dialog being closed show that the
        // refusal ended the waiting state instead of leaving it stuck.
        assertTrue(TestApp.waitFor(sign::isEnabled));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Signed yesterday: no 补签; the streak's day is marked signed and today's next, several days in view. */
    @Test
    public void signedYesterdayKeepsTheStreak() throws Exception {
        TestApp.start();
        UserSystem user = HomeUsers.login("streak");
        // With yesterday signed the streak goes on: the button reads 签到 and no 补签 is offered.
        TestState.signedIn(user.getUserId(), day(-1));
        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> screen.findViewById(R.id.ll_sign_in).getVisibility() == View.VISIBLE));
        assertEquals("签到", ((Button) screen.findViewById(R.id.btn_sign)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_fill).getVisibility());
        // settle() lets the day list lay out before its visible texts are read; without it the
        // RecyclerView may have no children yet.
        settle();
        java.util.List<String> days = StartApp.visibleTexts(screen.findViewById(R.id.rv_sign_in));
        // Day 1 should read 已签 (signed) and day 2 待签 (next), and all four strings must be among
        // the texts on screen.
        assertTrue(days.toString(), days.containsAll(java.util.Arrays.asList("第1天", "已签", "第2天", "待签")));
    }

    /**
     * Checks the almanac under the calendar, its link to DailyAlmanacActivity, and a six-week
     * month page in the calendar pager.
     */
    @Test
    public void calendarShowsTheDaysAlmanac() throws Exception {
        TestApp.start();
        HomeUsers.login("almanac");
        DailySignInActivity screen = Robolectric.buildActivity(DailySignInActivity.class).setup().get();
        // tv_yi may not exist until the almanac view is inflated, so the wait checks for null
        // before it checks for text.
        assertTrue(TestApp.waitFor(() -> {
            View yi = screen.findViewById(R.id.tv_yi);
            return yi != null && ((TextView) yi).getText().length() > 0;
        }));
        String yi = ((TextView) screen.findViewById(R.id.tv_yi)).getText().toString();
        assertTrue(((TextView) screen.findViewById(R.id.tv_nongliriqi)).getText().length() > 0);

        // Tapping the day's almanac opens the full almanac of that day.
        screen.findViewById(R.id.ll_parent).performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // builds DailyAlmanacActivity from that same intent to keep its extras.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DailyAlmanacActivity.class.getName(), next.getComponent().getClassName());
        DailyAlmanacActivity almanac = Robolectric.buildActivity(DailyAlmanacActivity.class, next).setup().get();
        // The condition never holds, so this call runs until waitFor gives up, which lets the
        // almanac screen's loading finish. Its result is not checked.
        TestApp.waitFor(() -> false);
        // The full almanac must show the same tv_yi text as the summary it was opened from.
        assertEquals(yi, ((TextView) almanac.findViewById(R.id.tv_yi)).getText().toString());
        assertTrue(((TextView) almanac.findViewById(R.id.tv_ji)).getText().length() > 0);
        String zhushen = ((TextView) almanac.findViewById(R.id.tv_zhushen2)).getText().toString();
        assertTrue(zhushen, zhushen.equals("黑道") || zhushen.equals("黄道"));

        // January 2027 takes six weeks: its last row, with the 31st, is shown too.
        ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_calendar);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, and the formula puts page 500 at the current month and
        // adds the months up to January 2027. For example, if the current month index is 2 one
        // year before, the page is 500 + 12 - 2 = 510, which is ten months ahead.
        final int page = 500 + (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
        pager.setCurrentItem(page, false);
        // instantiateItem returns the fragment the adapter holds for that page, creating it if
        // needed, so its view can be awaited directly.
        final CalendarFragment january = (CalendarFragment) pager.getAdapter().instantiateItem(pager, page);
        assertTrue(TestApp.waitFor(() -> january.getView() != null));
        settle();
        GridView grid = (GridView) january.getView().findViewById(R.id.gv_calendar);
        // Position 41 is the 42nd cell, which is six rows of seven days. The last visible position
        // proves the sixth row, holding the 31st, is laid out.
        assertEquals(41, grid.getLastVisiblePosition());
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // getGlobalVisibleRect returns false when the view is clipped out entirely, so true means
        // that last cell is really on screen.
        assertTrue(last.getGlobalVisibleRect(new Rect()));
    }
}
