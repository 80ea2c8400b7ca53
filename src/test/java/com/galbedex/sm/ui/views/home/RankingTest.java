/*
 * Robolectric test of the main screen's ranking tab. It fetches the week and total income rankings
 * straight from the server, then opens tab 3 of the bottom bar and finds RankingFragment among the
 * support fragments. For each of the two pager pages it checks the rows against the fetched lists,
 * in order. It ends by sending a real touch to the 申请 button to prove that no view covers it.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ranking tab of the main screen: the week and total income lists as the server ranks the masters; 申请 opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class RankingTest {

    /**
     * The server lists are fetched first, so the expected order comes from the same source the
     * screen reads.
     */
    @Test
    public void weekAndTotalListsShowTheServersRanking() throws Exception {
        Activity main = StartApp.launch();
        final List<TotalRank> week = new ArrayList<>();
        final List<TotalRank> total = new ArrayList<>();
        NetManagers.getModeImpl().getWeekRankings(collect(week));
        NetManagers.getModeImpl().getTotalRankings(collect(total));
        // More than one entry in each list is required, so the order check compares at least two
        // rows.
        assertTrue(TestApp.waitFor(() -> week.size() > 1 && total.size() > 1));

        ((BottomNavigationBar) main.findViewById(R.id.main_button_rg)).selectTab(3);
        final RankingFragment[] found = new RankingFragment[1];
        // The fragment is found by polling, because selecting the tab attaches it asynchronously;
        // it counts only once its view exists.
        assertTrue(TestApp.waitFor(() -> {
            for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
                if (f instanceof RankingFragment && f.getView() != null) found[0] = (RankingFragment) f;
            }
            return found[0] != null;
        }));
        final RankingFragment ranking = found[0];
        ViewPager pager = (ViewPager) ranking.getView().findViewById(R.id.viewPager);
        assertEquals("收入周榜", pager.getAdapter().getPageTitle(0).toString());

        for (int page = 0; page < 2; page++) {
            final List<TotalRank> ranks = page == 0 ? week : total;
            pager.setCurrentItem(page);
            // The child fragment for each page is identified by the ranking type in its arguments,
            // not by its position in the fragment manager.
            final int type = page == 0 ? RankingFragment2.TYPE_WEEKLY : RankingFragment2.TYPE_TOTAL;
            final Fragment[] tab = new Fragment[1];
            assertTrue(TestApp.waitFor(() -> {
                for (Fragment f : ranking.getChildFragmentManager().getFragments()) {
                    if (f.getView() != null && f.getArguments().getInt(RankingFragment2.RANKING_TYPE_KEY) == type) {
                        tab[0] = f;
                    }
                }
                return tab[0] != null;
            }));
            final View list = tab[0].getView().findViewById(R.id.rv_ranking_list);
            // The adapter must hold at least as many items as the server sent before the rows are
            // read.
            assertTrue(TestApp.waitFor(() -> ((RecyclerView) list).getAdapter() != null
                    && ((RecyclerView) list).getAdapter().getItemCount() >= ranks.size()));
            RecyclerView rv = (RecyclerView) list;
            // A fixed 480 by 4000 measure and layout makes the RecyclerView create rows down the
            // list, so findViewByPosition can return them. Without it the unmeasured list would
            // have no children.
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            for (int i = 0; i < ranks.size(); i++) {
                View row = rv.getLayoutManager().findViewByPosition(i);
                assertEquals(ranks.get(i).getFirstname(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
                // The rank badge is position plus one, so the first row must read "1".
                assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.ttv_ranking_no)).getText().toString());
            }
        }

        // Nothing lies over the loaded tab: a finger on 申请 opens the application form.
        shadowOf(main).getNextStartedActivity();
        // The intent taken from the queue just before clears any earlier launch, so the next
        // assertion sees only an activity started by this tap.
        tap(main, ranking.getView().findViewById(R.id.btn_applying_for_certificate));
        assertNotNull("申请 took no tap", shadowOf(main).getNextStartedActivity());
    }

    /** A finger down and up on the middle of the view, through the window as a touch arrives. */
    private static void tap(Activity a, View v) {
        // The centre is computed in window coordinates, because the event goes to the decor view.
        // For example, a view at (20, 600) that is 100 wide and 40 high gets x = 70, y = 620.
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f;
        float y = xy[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart pass through the whole view tree as a real touch would, so
        // a view lying on top of the button would take the events instead.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // View runs the click from the up event through a posted runnable, so the main looper is
        // idled for the click to happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only onNext is overridden: each batch the server returns is appended to the given list,
     * which the test polls.
     */
    private static SimpleSubscriber<List<TotalRank>> collect(final List<TotalRank> into) {
        return new SimpleSubscriber<List<TotalRank>>() {
            @Override
            public void onNext(List<TotalRank> ranks) {
                into.addAll(ranks);
            }
        };
    }
}
