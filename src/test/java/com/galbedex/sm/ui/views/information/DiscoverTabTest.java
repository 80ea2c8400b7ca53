/*
 * Drives the discover page in Robolectric and checks what it lists and which screen each tap
 * starts. Two tests build SocialUsers.DiscoverHost directly after TestApp.start(). The other
 * launches the whole app with StartApp.launch() and reaches the page through the bottom bar. Rows
 * are found by their visible text through SocialUsers, waits go through TestApp.waitFor, and each
 * started screen is read back from the host's shadow as an Intent. Posts made over NetManagers
 * carry a System.nanoTime() suffix, so a match can only be the post this run made.
 */
package com.galbedex.sm.ui.views.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.sm.R;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.login.LoginActivity;
import com.galbedex.sm.ui.views.test.FunTestDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab: fun tests, the fortune column and the social feed, each opening its item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DiscoverTabTest {

    @Test
    public void discoverTabListsTestsArticlesAndPostsAndOpensThem() throws Exception {
        TestApp.start();
        UserSystem me = SocialUsers.login("discover");
        // The nanoTime suffix makes the text unique, so finding it later proves this run's post is
        // listed and not an older one with the same words.
        final String post = "今日宜出行" + System.nanoTime();
        // A one-element array lets the anonymous callback set a flag that the waiting lambda
        // reads, since captured locals must be effectively final.
        final boolean[] posted = {false};
        NetManagers.getPostModelImpl().addSocialAsk(me.getUserId(), post, "", "", 0L, "开运", new ResultUICallback<ReturnJson>() {
            @Override
            public void onNext(ReturnJson result) {
                // Only a result code of 1 counts as posted; any other code leaves the flag false
                // and the wait below fails.
                posted[0] = result.getCode() == 1;
            }
        });
        assertTrue(TestApp.waitFor(() -> posted[0]));
        // setup() runs the host through create, start and resume, so its pages begin loading
        // before the first wait.
        final Activity host = Robolectric.buildActivity(SocialUsers.DiscoverHost.class).setup().get();
        final View root = host.getWindow().getDecorView();

        // 趣味测试 is the first page: the server's fun tests, a tap opens the test.
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(root, "塔罗三张牌：看清当下") != null));
        SocialUsers.clickRow(root, "塔罗三张牌：看清当下");
        // getNextStartedActivity takes and removes the next unread Intent in start order, so each
        // check reads the Intent from the tap just before it.
        Intent test = shadowOf(host).getNextStartedActivity();
        assertEquals(FunTestDetailActivity.class.getName(), test.getComponent().getClassName());
        // The default of 0 makes a missing stId extra fail the comparison instead of throwing.
        assertEquals(3301, test.getIntExtra("stId", 0));

        // 命理专栏: the articles; a tap opens the article screen with its id.
        SocialUsers.find(root, "命理专栏").performClick();
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(root, "冬至习俗知多少") != null));
        SocialUsers.clickRow(root, "冬至习俗知多少");
        Intent article = shadowOf(host).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3101, article.getIntExtra("smAskQuestionId", 0));

        // 社交动态: the topics above the posts; a post opens its detail, a topic its topic page.
        SocialUsers.find(root, "社交动态").performClick();
        // Waits until the post made above is among the feed's texts; the topic row is checked only
        // after the feed has loaded.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(root).toString().contains(post)));
        assertTrue(SocialUsers.texts(root).contains("开运"));
        SocialUsers.clickRow(root, "开运");
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(SocialTopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("开运", topic.getStringExtra("data"));
    }

    /** On the main screen, tapping the discover tab again reloads the page shown: a post made since appears. */
    @Test
    public void reselectingTheTabReloadsThePageShown() throws Exception {
        Activity main = StartApp.launch();
        BottomNavigationBar bar = main.findViewById(R.id.main_button_rg);
        // selectTab(1) picks the second tab by zero-based index, the discover page on this bar.
        bar.selectTab(1);
        final View root = main.getWindow().getDecorView();
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(root, "社交动态") != null));
        SocialUsers.find(root, "社交动态").performClick();
        // Waiting for 每日一签 makes sure the feed has loaded once before the new post exists, so the
        // post's later appearance can only come from a reload.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(root).contains("每日一签")));
        final String post = "今日宜纳财" + System.nanoTime();
        final boolean[] posted = {false};
        // Posted as the user the app session already holds, not through a SocialUsers login.
        NetManagers.getPostModelImpl().addSocialAsk(UserSessionManager.getInstance().getUserSystem().getUserId(), post, "", "", 0L, "开运",
                new ResultUICallback<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson result) {
                        posted[0] = result.getCode() == 1;
                    }
                });
        assertTrue(TestApp.waitFor(() -> posted[0]));

        // A tap on the tab shown (selectTab would report a fresh selection, not a reselection).
        ((ViewGroup) bar.findViewById(R.id.bottom_navigation_bar_item_container)).getChildAt(1).performClick();
        // The pull-down animation reposts itself until the clock moves: one task a frame.
        long end = System.currentTimeMillis() + 20000;
        // The loop stops as soon as the post shows or after 20 seconds of real time; the assert
        // after it then tells which happened.
        while (!SocialUsers.texts(root).toString().contains(post) && System.currentTimeMillis() < end) {
            // When the main looper has nothing queued, a 5 ms real sleep gives background work
            // time to post its result; otherwise one queued task runs per pass.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Each pass moves the shadow clock by 16 ms, about one frame at 60 Hz, so the
            // reposting animation sees time pass and can end.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        }
        assertTrue(SocialUsers.texts(root).toString().contains(post));
    }

    @Test
    public void feedWithoutLoginStillLoadsAndPostingAsksToLogIn() throws Exception {
        TestApp.start();
        // No login is made in this test before the host is built.
        final Activity host = Robolectric.buildActivity(SocialUsers.DiscoverHost.class).setup().get();
        final View root = host.getWindow().getDecorView();
        assertTrue(TestApp.waitFor(() -> SocialUsers.find(root, "社交动态") != null));
        SocialUsers.find(root, "社交动态").performClick();
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(root).contains("每日一签")));
        // With no logged-in user, the floating button starts LoginActivity.
        host.findViewById(R.id.social_fab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
