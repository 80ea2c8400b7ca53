/*
 * Checks two content screens under Robolectric: a video article built from a hand-made question
 * item, and the in-app web page reached through ActivityRoute. Each test calls TestApp.start,
 * builds the activity from an Intent and uses TestApp.waitFor for text that shows up only on later
 * looper turns. The class runs on a 2000dp-tall screen configuration.
 */
package com.galbedex.sm.ui.views.information;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.widget.SMVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video article screen and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VideoAndWebTest {

    @Test
    public void videoArticleSetsUpThePlayerAboveTheArticle() throws Exception {
        TestApp.start();
        SocialUsers.login("video");
        // As the fortune column passes a video item: its id and the item itself.
        SmAskQuestionJson item = new SmAskQuestionJson();
        item.setSmAskQuestionId(3101);
        item.setKind(13);
        item.setAppuserId(101);
        item.setIsShowImg(0);
        item.setAskTitle("冬至习俗知多少");
        item.setQueDes("冬至是二十四节气中最早被制定的一个");
        item.setVideoUrl("media/dongzhi.mp4");
        // The Intent carries both the id under "smAskQuestionId" and the whole item under "data".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
        intent.putExtra("smAskQuestionId", 3101);
        intent.putExtra("data", item);
        ActivityController<VideoDetailActivity> c = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        final Activity a = c.get();
        SMVideoPlayer player = a.findViewById(R.id.video_detail_player);
        // Only the suffix is checked, so the test passes whatever the screen puts in front of the
        // relative "media/dongzhi.mp4" path.
        assertTrue(player.url.endsWith("media/dongzhi.mp4"));
        assertEquals("冬至习俗知多少", player.titleTextView.getText().toString());
        // This text is not in the item, so it can only come from a later load; waitFor keeps
        // polling until it is among the shown texts.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a).contains("原来冬至还有这么多讲究！")));
        // Pausing the activity must put the player back to CURRENT_STATE_NORMAL.
        c.pause();
        assertEquals(SMVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }

    @Test
    public void webPageRouteOpensTheLinkAndRefusesAnEmptyOne() throws Exception {
        TestApp.start();
        Activity from = Robolectric.buildActivity(SocialUsers.DiscoverHost.class).setup().get();
        // The seven-argument route is called with empty strings for the third and fourth values;
        // the 3 and -1 are passed through as given.
        ActivityRoute.startWebViewActivity(from, "积分商城", "http://mall.example/index.html", "", "", 3, -1);
        // getNextStartedActivity removes the intent it returns, so the call at the second route
        // sees only the second start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        assertTrue(SocialUsers.texts(web).contains("积分商城"));
        assertTrue(SocialUsers.texts(web).contains("分享"));
        // The WebView shadow records the last URL loaded, which must be exactly the one passed to
        // the route.
        assertEquals("http://mall.example/index.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The four-argument overload with an empty link.
        ActivityRoute.startWebViewActivity(from, "空链接", "", -1);
        Activity empty = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // With an empty link, setup alone shows the "链接地址为空" toast and finishes the web screen.
        assertTrue(ShadowToast.showedToast("链接地址为空"));
        assertTrue(empty.isFinishing());
    }
}
