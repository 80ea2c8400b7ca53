/*
 * Drives RingDetailActivity, opened by the "qid" extra, through answering an arena, sharing it to
 * Sina, and opening it again. An answer is given by checking its RadioButton. Each answer must
 * bring up the next topic's header, and the last answer submits with 提交成功. The reopened screen is
 * a new activity built from the same Intent, so the graded rows it shows come from the server and
 * not from the first screen's state. The helpers find options by label, collect the source
 * drawables of the visible right-or-wrong icons, press dialog entries by text, and run the share.
 */
package com.galbedex.sm.ui.views.test;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 擂台: answer the arena's topics one by one; the graded rows come back, the right answers stay hidden. */
@RunWith(RobolectricTestRunner.class)
public class RingDetailTest {

    /**
     * Arena used by the open-arena test and the logged-out test; the ended arena is opened with
     * its own id.
     */
    private static final int ARENA = 3401;

    /**
     * Same depth-first label search as in the fun-test tests: the first RadioButton whose text
     * matches exactly, or null.
     */
    private static RadioButton option(View root, String text) {
        if (root instanceof RadioButton && ((RadioButton) root).getText().toString().equals(text)) {
            return (RadioButton) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RadioButton found = option(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The ✓/✗ icons shown under the view, as the drawables they were made from. */
    private static java.util.List<Integer> icons(View root, java.util.List<Integer> out) {
        // Only visible icons with this id are counted, and each is recorded by the resource id its
        // drawable was created from. Children are visited in order, so the list follows the rows
        // in depth-first order.
        if (root.getId() == R.id.ring_ques_item_ques_right_or_wrong && root.getVisibility() == View.VISIBLE) {
            out.add(shadowOf(((android.widget.ImageView) root).getDrawable()).getCreatedFromResId());
        }
        // The loop condition also guards the cast: a view that is not a ViewGroup never enters the
        // loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            icons(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Presses the first touchable TextView whose text is an exact match, then stops. If none
     * matches, an AssertionError carrying the text fails the test at once.
     */
    private static void click(Dialog dialog, String text) {
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Shared to Sina as the answer's dialog offers: the server counts the share (and its points). */
    private static void shareToSina() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(ShadowDialog.getLatestDialog(), "分享");
        click(ShadowDialog.getLatestDialog(), "新浪微博");
        // showedToast matches any toast shown so far, not only the latest one, so a toast shown
        // afterwards does not hide the share's success.
        assertTrue(TestUsers.tick(() -> ShadowToast.showedToast("分享成功")));
    }

    private static void answer(Activity screen, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        assertTrue(text, TestUsers.tick(() -> option(root, text) != null));
        // The answer is checked with setChecked(true) rather than clicked, so the screen has to
        // react to the checked change.
        option(root, text).setChecked(true);
    }

    @Test
    public void answerTheArenaAndSeeTheGradedRows() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingDetailActivity.class);
        intent.putExtra("qid", ARENA);
        Activity screen = Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "十二生肖中排在第一位的是？")));
        assertTrue(TestUsers.shows(root, "擂题1:"));

        // Each answer is followed by a wait for the next topic's header, because option() only
        // finds labels that are on screen. The third answer is the one that submits.
        answer(screen, "鼠");
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "擂题2:")));
        answer(screen, "春季");
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "擂题3:")));
        answer(screen, "南方");
        assertTrue(TestUsers.tick(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "你的答案：") && TestUsers.shows(root, "春季")));
        assertEquals("right answers stay hidden until shared and ended", View.GONE,
                screen.findViewById(R.id.ring_ques_item_ques_right_answer_layout).getVisibility());

        shareToSina();

        // The server keeps the answers: the arena opens again on the graded rows, with no options.
        Activity again = Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
        View root2 = again.getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root2, "你的答案：") && TestUsers.shows(root2, "鼠")));
        // 牛 is another choice of topic 1, and its absence shows that the graded rows replaced the
        // options.
        assertNull(option(root2, "牛"));
        // Shared, the rows say the right answers come when the arena ends.
        assertTrue(TestUsers.shows(root2, "擂台结束后公布答案"));
    }

    /** An ended arena (往期回顾) is answered for its published answers: shared, each row shows the right answer and ✓ or ✗. */
    @Test
    public void endedArenaShowsTheRightAnswersOnceShared() throws Exception {
        TestApp.start();
        TestUsers.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingDetailActivity.class).putExtra("qid", 3402);
        Activity screen = Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        answer(screen, "二十四个");
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "擂题2:")));
        answer(screen, "冬至");
        assertTrue(TestUsers.tick(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        shareToSina();

        Activity again = Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
        View root2 = again.getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root2, "夏至")));
        assertTrue(TestUsers.shows(root2, "二十四个"));
        // The icons are collected in row order: right for 二十四个, then wrong for 冬至, while 夏至
        // appears as the published answer.
        assertEquals(java.util.Arrays.asList(R.drawable.icon_choice_ring_right, R.drawable.icon_choice_ring_wrong),
                icons(root2, new java.util.ArrayList<>()));
    }

    /** Logged out, 分享查看答案 still shares the arena: the share completes without a login. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void loggedOutShareOfTheArenaCompletes() throws Exception {
        // No login here, so the share must complete for a visitor.
        TestApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingDetailActivity.class).putExtra("qid", ARENA);
        Activity screen = Robolectric.buildActivity(RingDetailActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        assertTrue(TestUsers.tick(() -> TestUsers.shows(root, "分享查看答案")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_share).performClick();
        click(ShadowDialog.getLatestDialog(), "新浪微博");
        // The share must also close the dialog, and not just show 分享成功.
        assertTrue(TestUsers.tick(() -> ShadowToast.showedToast("分享成功") && !ShadowDialog.getLatestDialog().isShowing()));
    }
}
