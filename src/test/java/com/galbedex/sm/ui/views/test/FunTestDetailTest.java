/*
 * Drives FunTestDetailActivity under Robolectric for a mental exam and for two fortune kinds, with
 * the "kind" extra choosing which content the screen loads. Every test calls TestApp.start() and
 * TestUsers.login() first, builds the activity with setup(), and then reads the texts of its decor
 * view through TestUsers.shows. Checks that depend on server content go through TestUsers.tick,
 * and their result is asserted. The option helper finds an answer by its exact label, so the exam
 * is answered by clicking the same RadioButton a user would press.
 */
package com.galbedex.sm.ui.views.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 趣味测试详情: the mental exam with its jumps, graded by the server. */
@RunWith(RobolectricTestRunner.class)
public class FunTestDetailTest {

    /**
     * Depth-first search from root for the first RadioButton whose text equals text exactly. A
     * RadioButton with another label is not searched further, since it is not a ViewGroup. Returns
     * null when no option has the label, so a caller that chains performClick() fails at once if
     * the topic is not on screen yet.
     */
    private static RadioButton option(View root, String text) {
        if (root instanceof RadioButton && ((RadioButton) root).getText().toString().equals(text)) {
            return (RadioButton) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are tried in index order, and the first match returns at once, so a
                // later button with the same label is never reached.
                RadioButton found = option(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Option B of topic 1 jumps past topic 2 to topic 3; the last answer brings the server's verdict. */
    @Test
    public void mentalExamFollowsTheJumpAndShowsTheResult() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunTestDetailActivity.class);
        intent.putExtra("kind", 11);
        intent.putExtra("stId", 3302);
        Activity screen = Robolectric.buildActivity(FunTestDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        // Topic 1 must be on screen before any option is looked up, because option() returns null
        // until the topics load.
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "周末你更愿意怎样度过？")));

        option(root, "B.在家看书休息").performClick();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "遇到难题你会？")));
        // Checked right after topic 3 shows: topic 2's question must be absent, which proves that
        // option B jumped over it instead of moving to the next topic.
        assertFalse(TestUsers.shows(root, "聚会上你通常是？"));
        option(root, "B.自己慢慢琢磨").performClick();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "你是沉静睿智的星辰型性格")));
        // The verdict replaces the questions, so topic 3's text is gone once the result shows.
        assertFalse(TestUsers.shows(root, "遇到难题你会？"));
    }

    /** The fortunes open: 7 the day's, 8 the one of its type and period; with no replies the footer stops loading. */
    @Test
    public void fortuneKindsOpenAndTheFooterSettles() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent daily = new Intent(RuntimeEnvironment.getApplication(), FunTestDetailActivity.class);
        daily.putExtra("kind", 7);
        View day = Robolectric.buildActivity(FunTestDetailActivity.class, daily).setup().get().getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(day, "今日运势")));
        // The condition is negated, so it holds once the loading text is gone. With no replies to
        // load, the footer must still leave its loading state.
        assertTrue("footer settles", TestUsers.tick(() -> !TestUsers.shows(day, "正在加载...")));

        Intent weekly = new Intent(RuntimeEnvironment.getApplication(), FunTestDetailActivity.class);
        weekly.putExtra("kind", 8);
        // Kind 8 needs a period and a type as well as the kind. The heading 本周财运 shows that both
        // extras reached the screen.
        weekly.putExtra("fortuneTimeType", 2);
        weekly.putExtra("fortuneType", 3);
        View week = Robolectric.buildActivity(FunTestDetailActivity.class, weekly).setup().get().getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(week, "本周财运")));
    }

    /** Opened by kind and id alone, a share from the menu earns the test's share points. */
    @Test
    public void menuShareOfATestOpenedByIdEarnsThePoints() throws Exception {
        TestApp.start();
        TestUsers.login();
        // Storage read access is granted to the shadow application before the share starts, so the
        // share flow runs with the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunTestDetailActivity.class);
        intent.putExtra("kind", 11);
        intent.putExtra("stId", 3302);
        Activity screen = Robolectric.buildActivity(FunTestDetailActivity.class, intent).setup().get();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(screen.getWindow().getDecorView(), "周末你更愿意怎样度过？")));

        // The toolbar's right button opens a PopupWindow. Its share entry is reached through the
        // latest popup that the shadow application recorded.
        screen.findViewById(R.id.toolbar_right_ib).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_share).performClick();
        // One-element array, because the lambda can only capture effectively final locals; it lets
        // the scan hand the found view back out.
        final View[] sina = new View[1];
        assertTrue(TestUsers.tick(() -> {
            // Each pass rescans the latest dialog's touchable views. If several TextViews read
            // 新浪微博, the last one in the list is kept.
            for (View v : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
                if (v instanceof TextView && "新浪微博".equals(((TextView) v).getText().toString())) {
                    sina[0] = v;
                }
            }
            return sina[0] != null;
        }));
        sina[0].performClick();
        // The points toast is checked through its view's text, and both null checks let tick fail
        // cleanly while no toast, or no toast view, exists yet.
        assertTrue(TestUsers.tick(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && TestUsers.shows(ShadowToast.getLatestToast().getView(), "分享获得5积分")));
    }
}
