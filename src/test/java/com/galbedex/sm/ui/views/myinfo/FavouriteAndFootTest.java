package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TestState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and footprints of a seeded question. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteAndFootTest {
    private static final int QUESTION = 3001;
    private static final String TITLE = "明年换工作合适吗";

    /**
     * The screen has its title bar; a favourite question is listed under "提问"; another user sees the list without the remove
     * button; "取消收藏" removes it, also on the server, so the list opened again is empty.
     */
    @Test
    public void favouriteIsListedAndRemoved() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        favourite(me.getUserId(), QUESTION);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("uid", me.getUserId());
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        assertTrue(MeUsers.texts(screen.getWindow().getDecorView()).contains("我的收藏"));
        final View first = FollowTest.fragment(screen, FavoriteFragment.class).getView();
        assertTrue("favourites: " + MeUsers.texts(first), TestApp.waitFor(() -> String.valueOf(MeUsers.texts(first)).contains(TITLE)));
        RecyclerView list = (RecyclerView) first.findViewById(R.id.recycler_view);

        MeUsers.login();
        FavoriteActivity theirs = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        final View others = FollowTest.fragment(theirs, FavoriteFragment.class).getView();
        // the footer's 没有更多了 ends their network load, whose list with the favourite is then cached
        assertTrue(TestApp.waitFor(() -> String.valueOf(MeUsers.texts(others)).contains(TITLE) && MeUsers.texts(others).contains("没有更多了")));
        assertEquals(View.GONE, ((RecyclerView) others.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.favorite_more).getVisibility());
        com.galbedex.base.UserSessionManager.getInstance().saveUserSystem(me);

        removeFavourite(list.getChildAt(0));
        assertTrue(TestApp.waitFor(() -> !String.valueOf(MeUsers.texts(first)).contains(TITLE)));

        // opened again, the cached row gives way to the empty answer; the server holds that
        // answer back until the cached row has shown, so the answer cannot come first
        final View emptied = TestState.whileServerWaits(() -> {
            FavoriteActivity again = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
            View page = FollowTest.fragment(again, FavoriteFragment.class).getView();
            assertTrue(TestApp.waitFor(() -> String.valueOf(MeUsers.texts(page)).contains(TITLE)));
            return page;
        });
        final RecyclerView rows = (RecyclerView) emptied.findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() == 1 && !String.valueOf(MeUsers.texts(emptied)).contains(TITLE)));
    }

    /** In "资讯", 取消收藏 on the first row and then on the last (all on screen) takes just those two off the list and the server. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void removingTheFirstThenTheLastFavouriteKeepsTheMiddleOne() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        for (int article : new int[]{3101, 3102, 3103}) {
            favourite(me.getUserId(), article);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("uid", me.getUserId());
        FavoriteActivity screen = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        ((TabLayout) screen.findViewById(R.id.favorite_tab_layout)).getTabAt(2).select();
        final View page = FollowTest.fragment(screen, FavoriteFragment.class).getView();
        // newest first: 家居风水小常识 (3103), 十二星座的冬季开运指南 (3102), 冬至习俗知多少 (3101)
        assertTrue(TestApp.waitFor(() -> MeUsers.texts(page).contains("没有更多了") && String.valueOf(MeUsers.texts(page)).contains("冬至习俗知多少")));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);

        removeFavourite(list.getChildAt(0));
        assertTrue(TestApp.waitFor(() -> !String.valueOf(MeUsers.texts(page)).contains("家居风水小常识")));
        View last = list.getChildAt(1);
        assertTrue(String.valueOf(MeUsers.texts(last)).contains("冬至习俗知多少"));
        removeFavourite(last);
        assertTrue(TestApp.waitFor(() -> !String.valueOf(MeUsers.texts(page)).contains("冬至习俗知多少")));
        assertTrue(String.valueOf(MeUsers.texts(page)).contains("十二星座的冬季开运指南"));

        final List<Integer> kept = new ArrayList<>();
        NetManagers.getPostModelImpl().getMyFavorites(me.getUserId(), 2, 0, new ResultListUICallback<List<SmAskQuestionJson>>() {
            @Override
            public void onNext(List<SmAskQuestionJson> data) {
                for (SmAskQuestionJson q : data) kept.add(q.getSmAskQuestionId());
            }
        });
        assertTrue(TestApp.waitFor(() -> !kept.isEmpty()));
        assertEquals(Collections.singletonList(3102), kept);
    }

    /** Adds the question to the user's favourites on the server and waits for the answer. */
    private static void favourite(int uid, int question) throws Exception {
        final String[] added = new String[1];
        NetManagers.getPostModelImpl().addStarsignTarotFavorite(uid, question, new ResultUICallback<String>() {
            @Override
            public void onNext(String s) {
                added[0] = s;
            }
        });
        assertTrue(TestApp.waitFor(() -> added[0] != null));
    }

    /** Taps the row's menu and its first entry, 取消收藏. */
    private static void removeFavourite(View row) {
        row.findViewById(R.id.favorite_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /** A question the user looked at is in "浏览记录" and opens its detail again. */
    @Test
    public void footprintsListWhatWasViewed() throws Exception {
        TestApp.start();
        UserSystem me = MeUsers.login();
        final Object[] seen = new Object[1];
        NetManagers.getModeImpl().getStarsignTarotDetailAndReply(me.getUserId(), QUESTION, new SimpleSubscriber<SmAskQuestionJson>() {
            @Override
            public void onNext(SmAskQuestionJson q) {
                seen[0] = q;
            }
        });
        assertTrue(TestApp.waitFor(() -> seen[0] != null));

        final MyFootActivity screen = Robolectric.buildActivity(MyFootActivity.class).setup().get();
        final View root = screen.getWindow().getDecorView();
        assertTrue("footprints: " + MeUsers.texts(root), TestApp.waitFor(() -> MeUsers.texts(root).contains(TITLE)));
        assertTrue(MeUsers.texts(root).contains("悬赏提问"));
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
    }
}
