/*
 * Searches site-wide for the "key" argument in category 2 and lists the matching users as
 * TotalRank entries; tapping one opens that user's info page through ActivityRoute. loadData sends
 * the user id, page, a page size of 20, the keyword and kind 2 to publicSearch. An empty response
 * goes to onError, and any other response is parsed by parseUserRanks inside a BackgroundTask
 * bound to this fragment before showUserRanks fills the adapter. Page 1 replaces the list and
 * later pages append, and only a non-empty result calls onLoadDataCompleted.
 */
package com.galbedex.sm.ui.views.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.RankingListAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全站搜索 - 扩展自BaseListFragment，见父类定义
 */
public class SearchUserFragment extends BaseListFragment {

  RecyclerView recyclerView;
  PtrFrameLayout refreshLayout;
  RankingListAdapter adapter;

  private String searchKeyword; // 搜索的关键词
  private int pageSize = 20; // 每页显示的数据
  /**
   * Category sent to publicSearch; it matches the key "2" that parseUserRanks reads from the
   * response.
   */
  private int kind = 2;

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  public BaseRVAdapter initAdapter() {
    adapter = new RankingListAdapter(this);
    adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
      @Override
      public void onClick(RecyclerView.ViewHolder vh, int position) {
        TotalRank ranking = (TotalRank) adapter.getData().get(position);
        // Uses the entry's app user id, so every item must be a TotalRank added by showUserRanks.
        ActivityRoute.startUserInfoActivity(getContext(), ranking.getAppuserId());
      }
    });
    return adapter;
  }

  @Override
  public int getLayoutID() {
    return R.layout.fragment_base_list;
  }

  @Override
  protected void initViewsAndEvents(View rootView) {
    refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_layout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // Registers the pull-to-refresh layout with the base class before the first load.
    setPtrFrameLayout(refreshLayout);

    searchKeyword = getArguments().getString("key");
    // Must be set before loadData, because page == getDefaultPageOne() marks the first page in the
    // handler.
    setDefaultPageOne(1);
    loadData(getDefaultPageOne());
    if (getLoadingViewManager() != null)
      getLoadingViewManager().setDefaultMessage("\u6ca1\u6709\u627e\u5230\u76f8\u5173\u4fe1\u606f");
  }

  @Override
  protected void loadData(final int page) {
    // No request is sent without a logged-in user; the failure message is shown only if a loading
    // view manager exists.
    if (getLoginUser() == null) {
      if (getLoadingViewManager() != null) {
        getLoadingViewManager()
                .loading_failed("\u60a8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55\u540e\u518d\u641c\u7d22");
      }
    } else {
      NetManagers.getModeImpl().publicSearch(getLoginUser().getUserId(), page, pageSize, searchKeyword, kind,
              new ResultUICallback(this) {
                @Override
                public void onNext(Object o) {
                  handleResponse((String) o);
                }

                public void handleResponse(final String response) {
                  // An empty or missing response is reported through onError with a
                  // ReturnJsonCodeException and is not parsed.
                  if (!StringUtils.HasData(response)) {
                    onError(new ReturnJsonCodeException("\u6ca1\u6709\u6570\u636e"));
                  } else {
                    // doSomethingBackground returns the parsed list, and onNext casts its data
                    // back to a List before showing it.
                    new BackgroundTask(SearchUserFragment.this) {

                      @Override
                      public Object doSomethingBackground() {
                        return loadUserRanks();
                      }

                      @Override
                      public void onNext(Object data) {
                        showUserRanks((List) data);
                      }

                      private List<TotalRank> loadUserRanks() {
                        return parseUserRanks(response);
                      }

                      private void showUserRanks(List<TotalRank> ranks) {
                        // A null list (no data, missing "2" entry or JSON error) or an empty one
                        // counts as a failure, with a different message for the first page than
                        // for later pages.
                        if (ranks != null && !ranks.isEmpty()) {
                          if (adapter == null) {
                            initRecyclerView();
                          }
                          // The first page clears previous rows, so a new search or refresh
                          // replaces the list; later pages append.
                          if (page == getDefaultPageOne())
                            adapter.cleanData();
                          adapter.addDataList(ranks);
                          // Only this success branch calls onLoadDataCompleted; the other branch
                          // calls onLoadDataFailed instead.
                          onLoadDataCompleted();
                        } else {
                          String msg = page == getDefaultPageOne() ?
                                  "\u6ca1\u6709\u67e5\u8be2\u5230\u76f8\u5173\u4fe1\u606f" :
                                  "\u6ca1\u6709\u6570\u636e";
                          onLoadDataFailed(msg);
                        }
                      }
                    }.execute();
                  }
                }

                @Override
                public void onComplete() {
                  super.onComplete();
                }
              }
      );
    }
  }

  /**
   * 解析全站搜索的用户
   */
  private List<TotalRank> parseUserRanks(String response) {
    // Returns null unless the "2" entry holds a non-empty string, which Gson reads as a JSON array
    // of TotalRank.
    List<TotalRank> userRanks = null;
    if (!StringUtils.HasData(response)) {
      userRanks = null;
    } else {
      try {
        JSONObject obj = new JSONObject(response);
        // get throws JSONException when key "2" is absent, which the catch turns into a null
        // result.
        String rankJson = (String) obj.get("2");
        if (StringUtils.HasData(rankJson)) {
          userRanks = GsonSingleton.getInstance()
                  .fromJson(rankJson, new TypeToken<List<TotalRank>>() {
                  }.getType());
        }
      } catch (JSONException e) {
        // Errors are only logged, and null is returned.
        e.printStackTrace();
      }
    }
    return userRanks;
  }
}
