/*
 * Robolectric tests that run the personal-info screens against the test server that TestApp.start
 * launches: my replies, the gold records' paging, cash-out records, the personal fortune and the
 * about page. Each test first starts the server and logs a user in through MeUsers, because the
 * later network calls and screens act for that session. Most tests then seed data through
 * NetManagers callbacks and block on TestApp.waitFor until those callbacks answer. Only then do
 * they build an activity and check its visible texts, the next started activity or service, the
 * latest dialog or the latest toast.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.TestServer;
import com.galbedex.sm.ui.views.information.InformationActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My replies, cash-out records, the personal fortune and the about page. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndAboutTest {

    /**
     * "我的回复" lists the user's replies to questions (text or voice; a tap opens the question)
     * under 提问回复 and those to articles (a tap opens the article) under 资讯回复.
     */
    @Test
    public void myRepliesListTheReply() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        final String text = "我觉得明年春天换工作比较好" + me.getUserId();
        final String onArticle = "冬至要吃饺子" + me.getUserId();
        // Anonymous callbacks can only write into an effectively final local, so each reply's
        // callback fills its own slot, and the wait below holds until all three posts have
        // answered.
        final Object[] answer = new Object[3];
        // The test expects this text reply and the voice reply, which also passes 3001, on the
        // first tab; the reply posted with 3101 must stay off that tab.
        NetManagers.getPostModelImpl().addStarsignTarotReply(text, me.getUserId(), 0, null, 3001, 201, new SimpleSubscriber<ReturnJson>() {
            @Override
            public void onNext(ReturnJson r) {
                answer[0] = r;
            }
        });
        NetManagers.getPostModelImpl().addStarsignTarotReply(onArticle, me.getUserId(), 0, null, 3101, 0, new SimpleSubscriber<ReturnJson>() {
            @Override
            public void onNext(ReturnJson r) {
                answer[1] = r;
            }
        });
        // The voice payload is just three bytes in Base64; the list shows the placeholder "[语音回复]"
        // instead of the content, and the wait below looks for that placeholder.
        NetManagers.getPostModelImpl().postVoiceReply(me.getUserId(), 0, 201, 3, Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT),
                3001, -1, new SimpleSubscriber<ReturnJson>() {
                    @Override
                    public void onNext(ReturnJson r) {
                        answer[2] = r;
                    }
                });
        // waitFor's boolean is asserted, so a reply that never comes back fails the test here
        // rather than at a later list check.
        assertTrue(TestApp.waitFor(() -> answer[0] != null && answer[1] != null && answer[2] != null));

        // The screen reads whose replies to list from the "UserSystem" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyReplyActivity.class).putExtra("UserSystem", me);
        final MyReplyActivity screen = Robolectric.buildActivity(MyReplyActivity.class, open).setup().get();
        final View root = screen.getWindow().getDecorView();
        // String.valueOf on the text list gives its joined toString, so contains is a substring
        // match across all texts; the failure message carries the texts so a miss shows what was
        // listed.
        assertTrue("replies: " + MeUsers.texts(root), TestApp.waitFor(() -> String.valueOf(MeUsers.texts(root)).contains(text)
                && String.valueOf(MeUsers.texts(root)).contains("[语音回复]")));
        // Here contains runs on the list itself, so the title must be one whole text element.
        assertTrue(MeUsers.texts(root).contains("我的回复"));
        // The article reply must not be on the first tab.
        assertFalse(String.valueOf(MeUsers.texts(root)).contains(onArticle));
        // row climbs from the matching text to the list row, so the click lands on the item view
        // that handles it.
        row(root, "[语音回复]").performClick();
        // getNextStartedActivity removes the intent it returns, so the later check on the second
        // tab sees only the article's intent.
        assertEquals(QuestionDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) screen.findViewById(R.id.vp_ask)).setCurrentItem(1);
        // the second tab loads under a pull-to-refresh header that reposts itself while the clock stands
        for (int n = 0; n < 2000 && !String.valueOf(MeUsers.texts(root)).contains(onArticle); n++) {
            // Each round moves the shadow clock 10 ms and runs at most 100 main-looper tasks, so
            // the reposting header cannot keep the round going forever; the 5 ms sleep gives the
            // network threads time to deliver. The 2000 rounds allow 20 s of shadow clock and at
            // least 10 s of real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int t = 0; t < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); t++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(5);
        }
        // The loop can end by its count as well, so the article reply is asserted again here.
        assertTrue("replies: " + MeUsers.texts(root), String.valueOf(MeUsers.texts(root)).contains(onArticle));
        row(root, onArticle).performClick();
        assertEquals(InformationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list row whose text holds the given text. */
    private static View row(View v, String text) {
        // Depth-first search that returns the first shown TextView holding the text. It then walks
        // up the parents until the next parent is a RecyclerView, so the result is the row itself;
        // the match must sit inside a RecyclerView.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        View found = null;
        // The loop stops at the first non-null result, so an earlier child wins over later ones;
        // null comes back when nothing matches.
        if (v instanceof ViewGroup) for (int i = 0; found == null && i < ((ViewGroup) v).getChildCount(); i++) found = row(((ViewGroup) v).getChildAt(i), text);
        return found;
    }

    /** Scrolled to the end of the gold records again and again, the list asks for the next page once and stops when it comes back empty. */
    @Test
    @Config(qualifiers = "h200dp")
    public void goldRecordsAskForTheNextPageOnce() throws Exception {
        // The h200dp qualifier makes the screen short, so even a few records overflow the scroll
        // view and the end can be reached by scrolling.
        TestApp.start();
        // The check-in adds the "每日签到奖励" record that the screen must show before scrolling starts.
        TestApp.checkin(MeUsers.login());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPublicRecordActivity.class).putExtra("type", 1);
        final MyPublicRecordActivity screen = Robolectric.buildActivity(MyPublicRecordActivity.class, open).setup().get();
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(screen.getWindow().getDecorView()).contains("每日签到奖励")));
        NestedScrollView scroll = (NestedScrollView) screen.findViewById(R.id.record_scrollview);
        // The largest scroll offset is the content height less the viewport height; for example,
        // 900 px of content in a 300 px view gives 600. It must be above 1 so that the step to
        // bottom - 1 is a real move away from the end.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        assertTrue("scrolls: " + bottom, bottom > 1);
        // Each pair steps one pixel off the end and back, so the listener sees two fresh arrivals
        // at the bottom while the next page may still be loading.
        for (int i = 0; i < 2; i++) {
            scroll.scrollTo(0, bottom - 1);
            scroll.scrollTo(0, bottom);
        }
        // The wait ends once the listener reports through isDataHasBeanLoadOver that the empty
        // page has come back.
        assertTrue(TestApp.waitFor(() -> screen.getOnScrollListener().isDataHasBeanLoadOver()));
        // One more arrival at the end after the empty page; the page count must still be the
        // asserted 1, so neither this arrival nor the repeated ones asked again.
        scroll.scrollTo(0, bottom - 1);
        scroll.scrollTo(0, bottom);
        assertEquals(1, screen.getNowPage());
    }

    /** The cash-out records of a user who has withdrawn nothing show this month's total as 0. */
    @Test
    public void cashOutRecordsShowTheMonthTotal() throws Exception {
        TestApp.start();
        MeUsers.login();
        // No extras are passed; the screen works from the session that login set up.
        final MentionRecordActivity screen = Robolectric.buildActivity(MentionRecordActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        // The user has withdrawn nothing, so this month's total must read 0.
        assertTrue("records: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains("本月已提现：0金币")));
        assertTrue(MeUsers.texts(root).contains("提现记录"));
    }

    /** The personal fortune shows the server's reading for the user, and the week's when asked. */
    @Test
    public void personalFortuneShowsTheReading() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        final String[] body = new String[1];
        // The reading is fetched with a raw okhttp callback and then handed to the screen, so the
        // screen's own request is not involved in the first check.
        NetManagers.getCustomFortuneManager().requestWithThreeIds(RuntimeEnvironment.getApplication(), me.getUserId(), 1, 1, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                // A failure stores an empty body so that the wait below still ends instead of
                // running out.
                body[0] = "";
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws java.io.IOException {
                // The response body is read whole, once, on the callback's thread.
                body[0] = response.body().string();
            }
        });
        assertTrue(TestApp.waitFor(() -> body[0] != null));
        // The fetched JSON is parsed with the app's Gson instance into a CustomFortuneJson and
        // passed in EXTRA_FORTUNE.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPersonalFortuneActivity.class).putExtra(MyPersonalFortuneActivity.EXTRA_FORTUNE,
                com.galbedex.base.util.GsonSingleton.getInstance().fromJson(body[0], com.galbedex.base.dao.entity.CustomFortuneJson.class));
        MyPersonalFortuneActivity screen = Robolectric.buildActivity(MyPersonalFortuneActivity.class, open).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue(String.valueOf(MeUsers.texts(root)).contains("亲爱的" + me.getUserName() + "（女）"));
        assertTrue(String.valueOf(MeUsers.texts(root)).contains("综合运势："));
        // The week button loads the week's reading; after that it is hidden, which the GONE check
        // confirms.
        screen.findViewById(R.id.tv_week_fortune).performClick();
        assertTrue("fortune: " + MeUsers.texts(root), TestApp.waitFor(() -> String.valueOf(MeUsers.texts(root)).contains("本周综合运势：")));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_week_fortune).getVisibility());
    }

    /**
     * The about page shows the version and its two rows (no badge text); "官方微博" without the Weibo
     * app says so in a dialog. 检查新版本 asks the server: none at the app's own version; a newer
     * stored one is offered with its log, and 立即更新 has the app's downloader fetch its package.
     */
    @Test
    public void aboutShowsVersionAndWeibo() throws Exception {
        // start returns the server's base URL, which is used at the end to build the expected
        // download URL.
        String server = TestApp.start();
        MeUsers.login();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        final View root = about.getWindow().getDecorView();
        assertTrue("about: " + MeUsers.texts(root), String.valueOf(MeUsers.texts(root)).contains("当前版本："));
        assertTrue(MeUsers.texts(root).contains("检查新版本"));
        ListView list = (ListView) about.findViewById(R.id.about_list);
        // The list's texts must be exactly these two in this order, so no extra text such as a
        // badge may appear in either row.
        assertEquals(java.util.Arrays.asList("检查新版本", "官方微博"), MeUsers.texts(list));
        // The arguments are the row view, its position and its id; position 1 is the second row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is closed so that the later getLatestDialog checks wait for the update
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        list.performItemClick(list.getChildAt(0), 0, 0);
        // With the server's latest version equal to the app's own, the check ends in this toast.
        assertTrue(TestApp.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // A newer version, 58 named "5.8", is stored on the test server, so the next check must
        // offer it.
        TestServer.setLatestVersion(58, "5.8", false);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The wait holds only once the latest dialog is an AlertDialog whose texts include the
        // version title; the log text is checked after that.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && MeUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("新版本(5.8)")));
        assertTrue(String.valueOf(MeUsers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())).contains("修复了已知问题"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued tasks lets the download request reach the recorded
        // started services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (download != null && download.getStringExtra("downUrl") == null) download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The package URL is the server base plus "upload/apk/", the version name and ".apk", so
        // "5.8" gives server + "upload/apk/5.8.apk".
        assertEquals(server + "upload/apk/5.8.apk", download.getStringExtra("downUrl"));
    }
}
