/*
 * Shows one ranking list, total or weekly, chosen by the ranking_type argument; RankingPresenter
 * loads the data and hands results back through the RankView method showRanks. newInstance puts
 * the type and user into the arguments and keeps the AppBarLayout on a field, which
 * initViewsAndEvents passes on to setPtrFrameLayout. Only the first page triggers a fetch, and
 * later pages just finish loading. A scroll listener tells a parent RankingFragment to toggle its
 * visibility state, and refresh scrolls to the top and starts a pull-to-refresh.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.RankingPresenter;
import com.galbedex.sm.ui.adapter.RankAdapter;
import com.galbedex.sm.ui.view.RankView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

@Presenter(RankingPresenter.class)
public class RankingFragment2 extends BaseListFragment<RankingPresenter>
        implements Handler.Callback, RankView, Refreshable {
    /**
     * Argument key for the ranking type; the value is TYPE_TOTAL or TYPE_WEEKLY, and any other
     * value loads nothing.
     */
    public static final String RANKING_TYPE_KEY = "ranking_type";
    public static final String USER_KEY = "mUser";
    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_WEEKLY = 1;
    private RecyclerView recyclerView;
    private RankAdapter adapter;
    /**
     * Stored in onAttach and used both to build the adapter and to open user pages on tap, so
     * initAdapter must run after attach.
     */
    private Activity activity;

    private int rankingType;
    private PtrFrameLayout refreshLayout;
    private AppBarLayout appBarLayout;

    /**
     * Reports every message as handled without reading it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }


    public static RankingFragment2 newInstance(
            int rankingType, UserSystem mUser, AppBarLayout appBarLayout) {
        RankingFragment2 fragment = new RankingFragment2();
        Bundle args = new Bundle();
        args.putInt(RANKING_TYPE_KEY, rankingType);
        args.putSerializable(USER_KEY, mUser);
        fragment.setArguments(args);
        // A View cannot be stored in a Bundle, so the AppBarLayout is kept on a field of this
        // instance.
        fragment.setAppBarLayout(appBarLayout);
        return fragment;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // Falls back to TYPE_TOTAL when the argument is missing.
        rankingType = getArguments().getInt(RANKING_TYPE_KEY, 0);

        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.srl_ranking);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_ranking_list);
        // The app bar layout and 0 go to the base class's pull-to-refresh setup; appBarLayout
        // stays null if the fragment was not built with newInstance.
        setPtrFrameLayout(refreshLayout, appBarLayout, 0);

        // The first load goes through loadTotalRankings or loadWeekRankings, whereas loadData uses
        // the fetch methods.
        if (rankingType == TYPE_TOTAL) {
            getPresenter().loadTotalRankings();
        } else if (rankingType == TYPE_WEEKLY) {
            getPresenter().loadWeekRankings();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new RankAdapter(activity);
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder vh, int position) {
                // Items are TotalRank entries added by showRanks; a tap opens the profile for that
                // entry's app user id.
                TotalRank rs = (TotalRank) adapter.getData().get(position);
                ActivityRoute.startUserInfoActivity(activity, rs.getAppuserId());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastFirstPosition;
            private LinearLayoutManager layoutManager;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The layout manager is looked up once and cached; the cast requires the list to
                // use a LinearLayoutManager.
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != lastFirstPosition) {
                    lastFirstPosition = firstVisibleItemPosition;
                }
                // Scrolling up near the top or down past it toggles the parent page's state
                if (dy < 0 && firstVisibleItemPosition <= 1) {
                    // Example: dy = -5 at position 0 sends true, dy = 30 at position 4 sends
                    // false, and dy = 10 at position 4 sends nothing, since downward scrolls of 20
                    // pixels or less are ignored.
                    Fragment fragment = getParentFragment();
                    // Nothing happens unless the parent fragment is a RankingFragment.
                    if (fragment instanceof RankingFragment) {
                        RankingFragment rf = (RankingFragment) fragment;
                        rf.onVisibilityChanged(true);
                    }
                } else if (dy > 20 && firstVisibleItemPosition > 1) {
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof RankingFragment) {
                        RankingFragment rf = (RankingFragment) fragment;
                        rf.onVisibilityChanged(false);
                    }
                }

            }
        });
        return adapter;
    }

    @Override
    protected void loadData(int currentPage) {
        // Only the first page requests data; a load for any later page reports completion at once,
        // so paging never adds rows.
        if (currentPage == getDefaultPageOne()) {
            if (rankingType == TYPE_TOTAL) {
                getPresenter().fetchTotalRankings();
            } else if (rankingType == TYPE_WEEKLY) {
                getPresenter().fetchWeekRankings();
            }
        } else {
            onLoadDataCompleted();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_ranking_main_or_weekly_list;
    }

    @Override
    public void showRanks(List<TotalRank> ranks) {
        // An empty result shows a failure message on the loading view and leaves the adapter as it
        // is; ranks must not be null.
        if (ranks.size() == 0) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().loading_failed("\u91cd\u65b0\u52a0\u8f7d");
            }
        } else {
            if (adapter == null) {
                initRecyclerView();
            }
            // Uses the base class's current page instead of a parameter; on page one the existing
            // rows are cleared before adding.
            if (getNowPage() == getDefaultPageOne()) {
                adapter.cleanData();
            }
            adapter.addDataList(ranks);
        }
    }

    @Override
    public void onLoadDataCompleted() {
        super.onLoadDataCompleted();
        // After the base class finishes, the footer shows the load-completed state only when the
        // list already has rows.
        if (adapter != null && !adapter.getData().isEmpty()) {
            adapter.showFooterLoadCompleted();
        }
    }

    @Override
    public void refresh() {
        // Jumps to the top before starting an automatic pull-to-refresh; both views must already
        // be bound by initViewsAndEvents.
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

}
