/*
 * Opens the article screen, InformationActivity, with an Intent the way other screens do. It
 * checks the screen's text, replies, menu actions and share payload, and it also covers the
 * separate reply screen. article(id) starts the screen by id alone, while one test hands over a
 * listed SmAskQuestionJson instead; both routes must yield the same share content and link. Values
 * the screen keeps privately are read by reflection through field(), and toasts, popups and
 * dialogs through Robolectric's shadows. Each test starts TestApp and logs in a SocialUsers user
 * first, and typed replies carry a nanoTime suffix so only this run's entry can match.
 */
package com.galbedex.sm.ui.views.information;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.home.OtherSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article, replying to it (inline panel and the reply screen), sharing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InformationTest {

    /**
     * Builds InformationActivity with only the smAskQuestionId extra and runs it through setup(),
     * so loading starts before the caller waits.
     */
    private static Activity article(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("smAskQuestionId", id);
        return Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
    }

    /** The article text as its web view shows it. */
    private static String body(Activity a) {
        WebView view = a.findViewById(R.id.wv_content);
        // Returns an empty string while the view is absent or nothing has been loaded into it, so
        // waitFor keeps polling with contains instead of failing on null.
        return view == null || shadowOf(view).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void articleShowsItsTextAndRepliesAndTakesAReply() throws Exception {
        TestApp.start();
        SocialUsers.login("read");
        final Activity a = article(3101);
        // The body is matched in the web view's loaded HTML data, while title and replies are
        // plain view texts.
        assertTrue(TestApp.waitFor(() -> body(a).contains("冬至大如年")));
        assertTrue(SocialUsers.texts(a).contains("原来冬至还有这么多讲究！"));
        assertTrue(SocialUsers.texts(a).contains("冬至习俗知多少"));

        // An empty reply is refused on the spot.
        a.findViewById(R.id.pop_reply_send_btn).performClick();
        // The toast is read straight after the click with no wait, so the click handler itself
        // must raise it.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());

        final String text = "北方吃饺子" + System.nanoTime();
        ((EditText) a.findViewById(R.id.pop_reply_et)).setText(text);
        a.findViewById(R.id.pop_reply_send_btn).performClick();
        // The reply must show inside the reply list itself, not just somewhere on the screen.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a.findViewById(R.id.rv_information_detail_reply_list)).contains(text)));
        // Read once the list holds the reply, so 回复成功 must be the latest toast by then.
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    /** The menu's 赞 and 收藏 as the server keeps them, once each, and still shown when the article is reopened; the article shares its own text, handed over or opened by id. */
    @Test
    public void likeAndFavouriteStayWithTheArticleAndItSharesItsOwnText() throws Exception {
        TestApp.start();
        UserSystem me = SocialUsers.login("like");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Opened from the column's list, which hands the article over as it lists it.
        final SmAskQuestionJson[] row = new SmAskQuestionJson[1];
        // Fetches the column list as the logged-in user and keeps the entry with id 3102; if that
        // entry is not listed, row stays null and the wait fails.
        NetManagers.getModeImpl().getMainInfoList(me.getUserId(), 0, new SimpleSubscriber<List<SmAskQuestionJson>>() {
            @Override
            public void onNext(List<SmAskQuestionJson> list) {
                for (SmAskQuestionJson q : list) {
                    if (q.getSmAskQuestionId() == 3102) row[0] = q;
                }
            }
        });
        assertTrue(TestApp.waitFor(() -> row[0] != null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // The listed object itself goes in the data extra, with no smAskQuestionId.
        intent.putExtra("data", row[0]);
        final Activity a = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertTrue(TestApp.waitFor(() -> body(a).contains("火象星座")));
        // Walks three private fields by reflection, so renaming sharePopup, shareDialog or smShare
        // breaks this lookup.
        SmShare share = (SmShare) field(field(field(a, "sharePopup"), "shareDialog"), "smShare");
        assertEquals("十二星座的冬季开运指南", share.getTitle());
        assertEquals("冬季各星座开运，看看你的星座该怎么做", share.getContent());
        // Fetches the share link. The \A delimiter makes next() return the whole page as one
        // token, which must carry the article title as an h3 heading, and the URL serves as the
        // failure message.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(share.getUrl()).openStream(), "UTF-8")) {
            assertTrue(share.getUrl(), in.useDelimiter("\\A").next().contains("<h3>十二星座的冬季开运指南</h3>"));
        }

        // Each tap on the toolbar button opens a new popup, so the latest popup window is fetched
        // again every time.
        a.findViewById(R.id.toolbar_right_ib).performClick();
        app.getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_zan).performClick();
        // Like and favourite are confirmed by their toasts, which are waited for rather than read
        // at once.
        assertTrue(TestApp.waitFor(() -> "赞成功!".equals(ShadowToast.getTextOfLatestToast())));
        a.findViewById(R.id.toolbar_right_ib).performClick();
        app.getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_soucang).performClick();
        assertTrue(TestApp.waitFor(() -> "已收藏!".equals(ShadowToast.getTextOfLatestToast())));

        // Reopened by id alone, the menu state must come from what the server kept, not from the
        // first activity.
        final Activity again = article(3102);
        again.findViewById(R.id.toolbar_right_ib).performClick();
        final View menu = app.getLatestPopupWindow().getContentView();
        // The favourite box is waited for because it is set once loading ends; the like label is
        // then compared at once.
        assertTrue(TestApp.waitFor(() -> ((CheckBox) menu.findViewById(R.id.popup_menu_soucang)).isChecked()));
        assertEquals("已赞", ((TextView) menu.findViewById(R.id.popup_menu_zan)).getText().toString());
        menu.findViewById(R.id.popup_menu_zan).performClick();
        // No wait here, so the second like is refused from state already loaded.
        assertEquals("您已赞过!", ShadowToast.getTextOfLatestToast());
        // Opened by id alone, it shares the loaded article's own text and link too.
        SmShare byId = (SmShare) field(field(field(again, "sharePopup"), "shareDialog"), "smShare");
        // The title is not compared; content and link must match the share built from the
        // handed-over object.
        assertEquals(share.getContent(), byId.getContent());
        assertEquals(share.getUrl(), byId.getUrl());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        // setAccessible is what allows a private field to be read.
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void replyScreenSendsTheReplyAndRefusesAnEmptyOne() throws Exception {
        TestApp.start();
        UserSystem me = SocialUsers.login("reply");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuesAndInformationReplyActivity.class);
        intent.putExtra(QuesAndInformationReplyActivity.ST_ID, 3103);
        // The user id is narrowed to int for this extra, so an id beyond the int range would wrap.
        intent.putExtra(QuesAndInformationReplyActivity.APP_USER_ID, (int) me.getUserId());
        // With a parent id of 0, the screen heads the reply as 回复 "楼主", checked next.
        intent.putExtra(QuesAndInformationReplyActivity.PARENTS_ID, 0);
        final Activity reply = Robolectric.buildActivity(QuesAndInformationReplyActivity.class, intent).setup().get();
        assertTrue(SocialUsers.texts(reply).contains("回复 \"楼主\""));

        reply.findViewById(R.id.btn_reply).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // An empty send leaves the screen open.
        assertFalse(reply.isFinishing());

        final String text = "风水讲究多" + System.nanoTime();
        ((EditText) reply.findViewById(R.id.et_reply)).setText(text);
        reply.findViewById(R.id.btn_reply).performClick();
        // The screen finishes some time after the click, hence the wait instead of a direct check.
        assertTrue(TestApp.waitFor(reply::isFinishing));
        // 22 is compared as a plain result code set when the reply is accepted.
        assertEquals(22, shadowOf(reply).getResultCode());

        final Activity a = article(3103);
        // Reopening article 3103 shows the reply was stored, not just displayed.
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a).contains(text)));
    }

    @Test
    public void sharingCompletesOnSinaAndTheShareActivityRewardsOnce() throws Exception {
        TestApp.start();
        SocialUsers.login("share");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Storage read permission is granted before any share is tried.
        app.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Gold is read before any share, so the later checks compare against this baseline.
        long gold = SocialUsers.gold();
        final Activity a = article(3101);
        assertTrue(TestApp.waitFor(() -> SocialUsers.texts(a).contains("冬至习俗知多少")));

        a.findViewById(R.id.toolbar_right_ib).performClick();
        PopupWindow popup = app.getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.popup_menu_share).performClick();
        // The share menu item opens a dialog, taken as the latest one Robolectric has recorded.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        SocialUsers.settle(1500);
        assertTrue(dialog.isShowing());
        assertNotNull(SocialUsers.find(dialog.getWindow().getDecorView(), "微信"));

        SocialUsers.find(dialog.getWindow().getDecorView(), "微信").performClick();
        // The wait's result is ignored; the assertEquals below is what fails if the toast never
        // comes.
        TestApp.waitFor(() -> "您手机未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您手机未安装微信客户端", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.toolbar_right_ib).performClick();
        app.getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_share).performClick();
        // The share dialog is opened again from the menu and fetched anew as the latest dialog.
        final Dialog again = ShadowDialog.getLatestDialog();
        SocialUsers.settle(1500);
        SocialUsers.find(again.getWindow().getDecorView(), "新浪微博").performClick();
        SocialUsers.settle(1500);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // The article's share is no share activity: no gold.
        assertEquals(gold, SocialUsers.gold());

        // The app's share from the settings is one: its gold comes once a day, by the server's rule.
        final Activity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
        // Two shares in a row: the first must add 2 gold and the second none, so with a baseline
        // of 100 both passes expect 102.
        for (int i = 0; i < 2; i++) {
            SocialUsers.settle(1500);
            settings.findViewById(R.id.ll_share).performClick();
            // Each pass opens the share dialog from the settings row and picks 新浪微博 in the newest
            // dialog.
            SocialUsers.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新浪微博").performClick();
            SocialUsers.settle(1500);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertEquals(gold + 2, SocialUsers.gold());
        }
    }
}
