/*
 * Robolectric tests of the user-info page, the follow and fans lists and the review screens, run
 * against the backend that TestApp starts. Each test starts the app, makes fresh accounts through
 * MeUsers and logs one in, then builds activities and polls with TestApp.waitFor until the
 * expected texts appear. The fragment helper picks a list fragment out of an activity once its
 * view exists, so a test can read the rows it loads.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page, following and fans. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /**
     * On another user's page "关注+" follows them (fan count and their fans list show it) and
     * "已关注" unfollows; one's own page says "本人".
     */
    @Test
    public void userPageFollowsAnotherUser() throws Exception {
        // Each test begins with TestApp.start, before any account is made.
        TestApp.start();
        UserSystem other = MeUsers.account();
        // me is logged in and is the session user, so the follow button below acts as me towards
        // other.
        UserSystem me = MeUsers.login();

        Intent page = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(UserInfoActivity.EXTRA_OTHER_USER_ID, other.getUserId());
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, page).setup().get();
        // The failure message prints every text the page shows, so a failing wait reports what was
        // on screen instead.
        assertTrue("page: " + MeUsers.texts(info.getWindow().getDecorView()),
                TestApp.waitFor(() -> MeUsers.texts(info.getWindow().getDecorView()).contains("关注+")));
        assertTrue(MeUsers.texts(info.getWindow().getDecorView()).contains(other.getUserName()));
        // their empty 提问回复, 未采纳, 已采纳 and 资讯回复 tabs say, once loaded, that they have nothing
        ViewPager tabs = (ViewPager) info.findViewById(R.id.master_info_normal_view_pager);
        // Expected empty texts by tab index 0 to 3; only the second tab, 未采纳, uses its own
        // wording.
        String[] none = {"暂无数据", "暂时没有待解答提问", "暂无数据", "暂无数据"};
        for (int tab = 0; tab < none.length; tab++) {
            tabs.setCurrentItem(tab);
            // instantiateItem gives the pager's fragment for that position, and its view is where
            // the tab's rows and empty text appear.
            View list = ((Fragment) tabs.getAdapter().instantiateItem(tabs, tab)).getView();
            boolean said = false;
            // the clock runs as on a phone, until the pull header that 资讯回复 opens with has closed again
            for (int n = 0, shown = 0; n < 3000 && shown < 200; n++, shown += said ? 1 : 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                // At most 100 main-looper tasks per step, so a task that keeps reposting itself
                // cannot hold the inner loop forever.
                for (int k = 0; k < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); k++) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                // The tab counts as done only while no loading text is left beside the empty text.
                said = MeUsers.texts(list).contains(none[tab]) && !MeUsers.texts(list).contains("正在加载...");
                // The real sleep gives other threads time between steps, since the virtual clock
                // alone does not move them.
                Thread.sleep(5);
            }
            // Only the value from the last step is checked, so the empty text must still be shown
            // when the loop ends.
            assertTrue("tab " + tab + ": " + MeUsers.texts(list), said);
        }
        final TextView follow = (TextView) info.findViewById(R.id.item_master_follow_btn);
        follow.performClick();
        assertTrue(TestApp.waitFor(() -> "已关注".equals(follow.getText().toString())));
        // other is a fresh account whose only fan is me, so the count reads 1.
        assertEquals("粉丝数：1", ((TextView) info.findViewById(R.id.item_master_follow_tv)).getText().toString());

        // other goes in as the "UserSystem" extra so the lists are theirs; followListUnfollows
        // passes null and gets the session user's own lists.
        Intent theirs = new Intent(RuntimeEnvironment.getApplication(), FollowAndFansActivity.class).putExtra("UserSystem", other);
        // Built with the running clock so the list's pull header can finish its refresh.
        FollowAndFansActivity lists = MeUsers.setupWithRunningClock(FollowAndFansActivity.class, theirs);
        final View fans = fragment(lists, FansFragment.class).getView();
        // The follow must also be on the server: other's fans list, loaded fresh, names me.
        assertTrue("fans: " + MeUsers.texts(fans), TestApp.waitFor(() -> MeUsers.texts(fans).contains(me.getUserName())));

        // A second click on the same button unfollows, and the count falls back to 0.
        follow.performClick();
        assertTrue(TestApp.waitFor(() -> "关注+".equals(follow.getText().toString())));
        assertEquals("粉丝数：0", ((TextView) info.findViewById(R.id.item_master_follow_tv)).getText().toString());

        Intent own = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(UserInfoActivity.EXTRA_OTHER_USER_ID, me.getUserId());
        final UserInfoActivity mine = Robolectric.buildActivity(UserInfoActivity.class, own).setup().get();
        // Opening the page of the session user's own id shows 本人.
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(mine.getWindow().getDecorView()).contains("本人")));
    }

    /**
     * A master's page lists its reviews (reviewer, text, time) and its question and article reply
     * counts, and 查看更多 opens the 评价 screen, whose empty 中评 tab says so; its head shows the
     * master's picture, which opens in the picture viewer.
     */
    @Test
    public void masterPageShowsItsReviews() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        // A one-slot array carries the server's answer out of the callback; the test waits until
        // it is non-null.
        final String[] done = new String[1];
        // Posts a review through the app's network layer as me, so the master page below has a
        // review to list.
        com.galbedex.base.net.NetManagers.getPostModelImpl().addMasterAppraise(5, "解答细致，很有帮助", 3001, 101, 4001, me.getUserId(), 0,
                new com.galbedex.base.net.retrofit.callback.SimpleSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        done[0] = s;
                    }
                });
        assertTrue(TestApp.waitFor(() -> done[0] != null));

        Intent page = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra(UserInfoActivity.EXTRA_OTHER_USER_ID, 101);
        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, page).setup().get();
        final View root = info.getWindow().getDecorView();
        assertTrue("page: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains("解答细致，很有帮助")));
        // The reply counts come from the server, and the reviewer's name is me's.
        assertTrue(MeUsers.texts(root).containsAll(java.util.Arrays.asList(me.getUserName(), "提问回复(1)", "资讯回复(0)")));
        String time = ((TextView) info.findViewById(R.id.item_master_time_tv)).getText().toString();
        // The review was just posted, so its time must begin with today's date in two-digit-year
        // form.
        assertTrue(time, time.startsWith(new java.text.SimpleDateFormat("yy-MM-dd").format(new java.util.Date())));

        info.findViewById(R.id.item_master_more_tv).performClick();
        // The click only records an intent; building the screen from that intent opens the
        // reviews.
        EvaluationActivity reviews = Robolectric.buildActivity(EvaluationActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ViewPager tabs = (ViewPager) reviews.findViewById(R.id.activity_evalution_vp);
        tabs.setCurrentItem(2);
        View neutral = ((Fragment) tabs.getAdapter().instantiateItem(tabs, 2)).getView();
        // Tab 2 is 中评; the wait holds until the empty text is up and the loading text is gone.
        assertTrue("中评: " + MeUsers.texts(neutral), TestApp.waitFor(() -> MeUsers.texts(neutral).contains("没有相关的评价信息")
                && !MeUsers.texts(neutral).contains("加载中...")));

        final android.widget.ImageView head = info.findViewById(R.id.item_master_head_iv);
        // The head counts as loaded only once its drawable is no longer the default head resource.
        assertTrue(TestApp.waitFor(() -> head.getDrawable() != null
                && shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_head_circle_default));
        head.performClick();
        Intent viewer = shadowOf(info).getNextStartedActivity();
        assertEquals(com.galbedex.base.views.ImageShowerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from the intent the head click recorded, and its pager must hold
        // exactly one image that is not the default.
        final android.view.ViewGroup pager = Robolectric.buildActivity(com.galbedex.base.views.ImageShowerActivity.class, viewer)
                .setup().get().findViewById(R.id.image_pager);
        assertTrue(TestApp.waitFor(() -> pager.getChildCount() == 1 && ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null
                && shadowOf(((android.widget.ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId() != R.drawable.icon_default));
    }

    /** The follow list shows whom I follow; "取消关注" after confirming removes them, also on the server. */
    @Test
    public void followListUnfollows() throws Exception {
        TestApp.start();
        UserSystem other = MeUsers.account();
        UserSystem me = MeUsers.login();
        // me follows other on the server before the list is opened.
        TestApp.follow(me, other);

        // A null intent opens the session user's own lists, here the ones me follows.
        FollowAndFansActivity lists = MeUsers.setupWithRunningClock(FollowAndFansActivity.class, null);
        final View follows = fragment(lists, FriendsFragment.class).getView();
        assertTrue("follows: " + MeUsers.texts(follows), TestApp.waitFor(() -> MeUsers.texts(follows).contains(other.getUserName())));
        final ListView list = (ListView) follows.findViewById(R.id.news_list);
        // The first row is other, the only account me follows.
        list.getChildAt(0).findViewById(R.id.public_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(MeUsers.texts(confirm.getWindow().getDecorView()).contains("确定取消关注吗？"));
        // Confirming is what sends the unfollow; the toast below marks the server's answer.
        confirm.findViewById(R.id.sm_dialog_positive).performClick();
        assertTrue(TestApp.waitFor(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast())));
        // The row is already gone from the adapter once the toast shows.
        assertEquals(0, list.getAdapter().getCount());

        // A new activity loads the list again from the server, so an empty list here shows the
        // unfollow was stored there.
        FollowAndFansActivity again = MeUsers.setupWithRunningClock(FollowAndFansActivity.class, null);
        final View after = fragment(again, FriendsFragment.class).getView();
        assertTrue("follows: " + MeUsers.texts(after), TestApp.waitFor(() -> MeUsers.texts(after).contains("暂无数据")));
        assertEquals(0, ((ListView) after.findViewById(R.id.news_list)).getAdapter().getCount());
    }

    /** The shown fragment of the type (the visible page when there are several). */
    static Fragment fragment(FragmentActivity activity, Class<?> type) throws Exception {
        // Keeps the first match with a view, and a later match replaces it only if it is
        // user-visible. With several visible matches the last one wins, and with none visible the
        // first is kept.
        final Fragment[] found = new Fragment[1];
        assertTrue(TestApp.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null && (found[0] == null || f.getUserVisibleHint())) found[0] = f;
            }
            return found[0] != null;
        }));
        return found[0];
    }
}
