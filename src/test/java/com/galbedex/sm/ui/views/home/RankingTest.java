package com.galbedex.sm.ui.views.home;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ranking tab: the week and total income lists as the server ranks the masters. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Test
    public void weekAndTotalListsShowTheServersRanking() throws Exception {
        TestApp.start();
        HomeUsers.login("rank");
        final List<TotalRank> week = new ArrayList<>();
        final List<TotalRank> total = new ArrayList<>();
        NetManagers.getModeImpl().getWeekRankings(collect(week));
        NetManagers.getModeImpl().getTotalRankings(collect(total));
        assertTrue(TestApp.waitFor(() -> week.size() > 1 && total.size() > 1));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final RankingFragment ranking = new RankingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranking).commitNow();
        ViewPager pager = (ViewPager) ranking.getView().findViewById(R.id.viewPager);
        assertEquals("收入周榜", pager.getAdapter().getPageTitle(0).toString());

        for (int page = 0; page < 2; page++) {
            final List<TotalRank> ranks = page == 0 ? week : total;
            pager.setCurrentItem(page);
            final int type = page == 0 ? RankingFragment2.TYPE_WEEKLY : RankingFragment2.TYPE_TOTAL;
            final android.support.v4.app.Fragment[] tab = new android.support.v4.app.Fragment[1];
            assertTrue(TestApp.waitFor(() -> {
                for (android.support.v4.app.Fragment f : ranking.getChildFragmentManager().getFragments()) {
                    if (f.getView() != null && f.getArguments().getInt(RankingFragment2.RANKING_TYPE_KEY) == type) {
                        tab[0] = f;
                    }
                }
                return tab[0] != null;
            }));
            final View list = tab[0].getView().findViewById(R.id.rv_ranking_list);
            assertTrue(TestApp.waitFor(() -> ((RecyclerView) list).getAdapter() != null
                    && ((RecyclerView) list).getAdapter().getItemCount() >= ranks.size()));
            RecyclerView rv = (RecyclerView) list;
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 480, 4000);
            for (int i = 0; i < ranks.size(); i++) {
                View row = rv.getLayoutManager().findViewByPosition(i);
                assertEquals(ranks.get(i).getFirstname(), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
                assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.ttv_ranking_no)).getText().toString());
            }
        }
    }

    private static SimpleSubscriber<List<TotalRank>> collect(final List<TotalRank> into) {
        return new SimpleSubscriber<List<TotalRank>>() {
            @Override
            public void onNext(List<TotalRank> ranks) {
                into.addAll(ranks);
            }
        };
    }
}
