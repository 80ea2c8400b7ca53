/*
 * Shows total or weekly rankings in a RankView, using the same two steps for each. A load method
 * reads from SmDataProvider with null params, and when that stream completes, a BackgroundTask2
 * scheduled 200 ms later calls the matching fetch method, which requests the same list through
 * NetManagers. Both steps pass a List<TotalRank> to showRanks, so the network result overwrites
 * what the first read showed. A null list or a missing view goes to onError instead of the view.
 */
package com.galbedex.sm.presenter;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.sm.ui.view.RankView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RankingPresenter extends BasePresenter<RankView> {
    public void loadTotalRankings() {
        // Unlike fetchTotalRankings, this callback is created without a view argument.
        SmDataProvider.getInstance().getTotalRankings(null, new ResultUICallback() {
            @Override
            public void onNext(Object data) {
                handleTotalRankings((List<TotalRank>) data);
            }

            public void handleTotalRankings(List<TotalRank> data) {
                // Null data and a missing view share the failure path; an empty list still goes to
                // showRanks.
                if (data == null || RankingPresenter.this.getView() == null) {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                    return;

                } else {
                    RankingPresenter.this.getView().showRanks(data);
                }

            }

            @Override
            public void onComplete() {
                // The delayed refresh starts only after the base completion handling, so the first
                // read has been handled before the network request is made.
                super.onComplete();
                // Refresh from the network shortly after the cached data is shown
                new BackgroundTask2(200, TimeUnit.MILLISECONDS, RankingPresenter.this.getView()) {
                    @Override
                    public Object doSomethingBackground() {
                        return runInBackground();
                    }

                    public Integer runInBackground() {
                        // fetchTotalRankings starts its own asynchronous request; the 0 returned
                        // here is just the task's result value.
                        fetchTotalRankings();
                        return 0;
                    }
                }.execute();
            }
        }.unShowDefaultMessage());
    }

    public void loadWeekRankings() {
        // Same flow as loadTotalRankings, for the weekly list.
        SmDataProvider.getInstance().getWeekRankings(null, new ResultUICallback() {
            @Override
            public void onNext(Object data) {
                handleWeekRankings((List<TotalRank>) data);
            }

            public void handleWeekRankings(List<TotalRank> data) {
                if (data == null || RankingPresenter.this.getView() == null) {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                    return;
                }

                RankingPresenter.this.getView().showRanks(data);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Same 200 ms delayed network refresh, pointed at fetchWeekRankings.
                new BackgroundTask2(200, TimeUnit.MILLISECONDS, RankingPresenter.this.getView()) {
                    @Override
                    public Object doSomethingBackground() {
                        return runInBackground();
                    }

                    public Integer runInBackground() {
                        fetchWeekRankings();
                        return 0;
                    }
                }.execute();
            }
        }.unShowDefaultMessage());
    }

    public void fetchTotalRankings() {
        // Network-only read that schedules no further refresh, so the load-then-fetch sequence
        // ends here.
        NetManagers.getModeImpl().getTotalRankings(new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleTotalRankings((List<TotalRank>) data);
            }

            public void handleTotalRankings(List<TotalRank> data) {
                if (data == null || RankingPresenter.this.getView() == null) {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                    return;
                }
                RankingPresenter.this.getView().showRanks(data);

            }
        }.unShowDefaultMessage());
    }

    public void fetchWeekRankings() {
        // Weekly counterpart of fetchTotalRankings, with the same null-data and missing-view
        // checks.
        NetManagers.getModeImpl().getWeekRankings(new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleWeekRankings((List<TotalRank>) data);
            }

            public void handleWeekRankings(List<TotalRank> data) {
                if (data == null || RankingPresenter.this.getView() == null) {
                    onError(new ReturnJsonCodeException("数据获取失败"));
                    return;

                }
                RankingPresenter.this.getView().showRanks(data);

            }
        }.unShowDefaultMessage());

    }

}
