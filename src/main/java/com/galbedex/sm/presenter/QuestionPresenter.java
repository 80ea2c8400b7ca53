/*
 * Loads the home screen's questions and ads for a HomeListView. reloadQuestionAndAd first asks
 * SmDataProvider for stored data with null params; when that stream completes it schedules
 * loadQuestionAndAd on a BackgroundTask2 200 ms later, so the network result replaces what was
 * shown first. loadQuestionAndAd sends the common params plus filter fields to getQuestionAndAd,
 * and loadQuestionList fetches one page of questions. Results reach the view only when getView()
 * is non-null, since the view may be gone before a response arrives.
 */
package com.galbedex.sm.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.sm.ui.view.HomeListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class QuestionPresenter extends BasePresenter<HomeListView> {

    /**
     * Each int is sent as a decimal string; type 0 and kind 1 are fixed for this request.
     */
    public void loadQuestionAndAd(final int appUserId, final int size, final int isVip, final int sortType, final int status) {
        Map<String, String> params = HttpHelper.buildCommonParams();
        params.put("appuserId", String.valueOf(appUserId));
        params.put("type", String.valueOf(0));
        params.put("kind", String.valueOf(1));
        params.put("size", String.valueOf(size));
        params.put("isvip", String.valueOf(isVip));
        params.put("sorttype", String.valueOf(sortType));
        params.put("status", String.valueOf(status));
        NetManagers.getModeImpl().getQuestionAndAd(params, 0, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleQuestionAndAd((HomeQuesAndAdJson) data);
            }

            public void handleQuestionAndAd(HomeQuesAndAdJson data) {
                // Both lists must be present and the question list non-empty; e.g. ads with an
                // empty question list are routed to onError, so the view gets onGetDataListFailed
                // instead of an empty screen.
                if (data.getList() != null && data.getQuesList() != null && data.getQuesList().size() > 0) {
                    if (QuestionPresenter.this.getView() != null) {
                        QuestionPresenter.this.getView().showHomeQuesAndAd(data);
                    }
                } else {
                    onError(new ReturnJsonCodeException("加载失败"));
                }
            }

            // Both network errors and the empty-data case above end here. The toast needs a
            // Context, taken from the view when it is an Activity or from getContext() when it is
            // a support Fragment; any other view type gets no toast.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (QuestionPresenter.this.getView() instanceof Activity)
                    SmToast.showToast((Context) QuestionPresenter.this.getView(), e.getMessage());
                else if (QuestionPresenter.this.getView() instanceof Fragment)
                    SmToast.showToast(((Fragment) QuestionPresenter.this.getView()).getContext(), e.getMessage());
                if (QuestionPresenter.this.getView() != null) {
                    QuestionPresenter.this.getView().onGetDataListFailed(e);
                }
            }
        }.unShowDefaultMessage());

    }


    public void loadQuestionList(int appUserId, int size, int isVip, int sortType, int status, int page) {
        // Arguments are positional: page comes second and a fixed 1 third, before size and the
        // filters.
        NetManagers.getModeImpl().getQuestion(appUserId, page, 1, size, isVip, sortType, status, new ResultListUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleQuestionList((List<SmAskQuestionJson>) data);
            }

            public void handleQuestionList(List<SmAskQuestionJson> data) {

                // A null or empty page is ignored, leaving the view's current list as it is.
                if (data != null && data.size() > 0) {
                    if (QuestionPresenter.this.getView() != null) {
                        QuestionPresenter.this.getView().showAskQuestions(data);
                    }
                }
            }

        });
    }

    public void reloadQuestionAndAd(final int appUserId, final int size, final int isVip, final int sortType, final int status) {
        SmDataProvider.getInstance().getQuestionAndAd(null, 0, new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleHomeAd((HomeQuesAndAdJson) data);

            }

            public void handleHomeAd(HomeQuesAndAdJson data) {
                // Only the question list is checked here, not the ad list, and the data goes to
                // showHomeAd rather than showHomeQuesAndAd.
                if (data.getQuesList() != null && data.getQuesList().size() > 0) {
                    if (QuestionPresenter.this.getView() != null) {
                        QuestionPresenter.this.getView().showHomeAd(data);
                    }
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Refresh from the network shortly after the cached data is shown
                new BackgroundTask2(200, TimeUnit.MILLISECONDS, QuestionPresenter.this.getView()) {
                    @Override
                    public Object doSomethingBackground() {
                        return runInBackground();
                    }

                    public Integer runInBackground() {
                        // The captured filter arguments are reused, so the network refresh
                        // requests the same data the caller asked for.
                        loadQuestionAndAd(appUserId, size, isVip, sortType, status);
                        return 0;
                    }
                }.execute();
            }

        });
    }

}
