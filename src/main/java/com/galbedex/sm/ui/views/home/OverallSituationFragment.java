/*
 * Runs a site-wide search for the keyword in the "key" argument and lists one summary row per
 * result category that came back. loadData sends the logged-in user's id, the page, a page size of
 * 20, the keyword and kind 0 to publicSearch. The response string is parsed by parseSituations
 * inside a BackgroundTask bound to this fragment, and showSituations then fills the adapter or
 * reports a failure. Page 1 replaces the list and later pages append to it. Tapping a row asks a
 * hosting SearchActivity to switch to that row's kind.
 */
package com.galbedex.sm.ui.views.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.dao.json.bean.OverallSituation;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.OverallSituationAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全站搜索 - 扩展自BaseListFragment，见父类定义
 */
public class OverallSituationFragment extends BaseListFragment {

  /**
   * Bound in initViewsAndEvents; the base class reaches it through getRecyclerView.
   */
  RecyclerView recyclerView;
  PtrFrameLayout refreshLayout;
  /**
   * Created in initAdapter and shared by the click listener and the response handler, which calls
   * initRecyclerView first if it is still null.
   */
  OverallSituationAdapter adapter;

  private String searchKeyword; // 搜索的关键词
  /**
   * Sent as the page size with every request and never changed in this class.
   */
  private int pageSize = 20; // 每页显示的数据

  /**
   * This value is sent with every request. It stays at 0, and a tap on a row does not change it.
   */
  private int kind = 0;


  public OverallSituationFragment() {
  }

  @Override
  public int getLayoutID() {
    return R.layout.fragment_base_list;
  }

  @Override
  protected void initViewsAndEvents(View rootView) {
    refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_layout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // Registers the pull-to-refresh layout with BaseListFragment before the first load starts.
    setPtrFrameLayout(refreshLayout);

    // Requires arguments to have been set; getArguments() returns null otherwise and this call
    // throws, while a missing "key" entry leaves the keyword null.
    searchKeyword = getArguments().getString("key");
    // Pages are numbered from 1, and the handlers below compare page with getDefaultPageOne() to
    // spot a first load, so this must be set before loadData runs.
    setDefaultPageOne(1);
    loadData(getDefaultPageOne());
    if (getLoadingViewManager() != null)
      getLoadingViewManager().setDefaultMessage("\u6ca1\u6709\u627e\u5230\u76f8\u5173\u4fe1\u606f");
  }

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  public BaseRVAdapter initAdapter() {
    adapter = new OverallSituationAdapter(this);
    adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
      @Override
      public void onClick(RecyclerView.ViewHolder vh, int position) {
        // position indexes the adapter's data, which holds only OverallSituation items added by
        // showSituations.
        OverallSituation ranking = (OverallSituation) adapter.getData().get(position);
        // A tap switches the host search screen to the row's kind. If the host is not a
        // SearchActivity, the tap does nothing.
        int rowKind = ranking.getKind();
        if (getActivity() instanceof SearchActivity) {
          SearchActivity sa = (SearchActivity) getActivity();
          sa.setSearchType(rowKind);
        }
      }
    });
    return adapter;
  }


  @Override
  protected void loadData(final int page) {
    // Without a logged-in user no request is sent; only the failure message is shown, and only if
    // a loading view manager exists.
    if (getLoginUser() == null) {
      if (getLoadingViewManager() != null) {
        getLoadingViewManager()
                .loading_failed("\u60a8\u672a\u767b\u5f55\uff0c\u8bf7\u5148\u767b\u5f55\u540e\u518d\u641c\u7d22");
      }
    } else {

      // kind is 0 here, while the per-category search fragments send their own fixed kind of 3, 5
      // or 2.
      NetManagers.getModeImpl().publicSearch(getLoginUser().getUserId(), page, pageSize, searchKeyword, kind,
              new ResultUICallback(this) {
                @Override
                public void onNext(Object o) {
                  handleResponse((String) o);
                }

                public void handleResponse(final String response) {
                  // An empty or missing response is reported through onError with a
                  // ReturnJsonCodeException and is not parsed.
                  if (!StringUtils.hasDatas(response)) {
                    onError(new ReturnJsonCodeException("\u6ca1\u6709\u6570\u636e"));
                  } else {
                    // doSomethingBackground returns the parsed list, and onNext casts its data
                    // back to a List before showing it.
                    new BackgroundTask(OverallSituationFragment.this) {

                      @Override
                      public Object doSomethingBackground() {
                        return loadSituations();
                      }

                      @Override
                      public void onNext(Object data) {
                        showSituations((List) data);
                      }

                      private List<OverallSituation> loadSituations() {
                        return parseSituations(response);
                      }

                      private void showSituations(List<OverallSituation> situations) {
                        // A null list (no data) or an empty one (no category had data) counts as a
                        // failure, with a different message for the first page than for later
                        // pages.
                        if (situations != null && !situations.isEmpty()) {
                          if (adapter == null) {
                            initRecyclerView();
                          }

                          // On the first page the old rows are cleared, so a new search or refresh
                          // replaces the list; later pages append.
                          if (page == getDefaultPageOne())
                            adapter.cleanData();
                          adapter.addDataList(situations);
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
   * 解析全站搜索的数据
   */
  private List<OverallSituation> parseSituations(String response) {
    // Starts as an empty list, so invalid JSON yields an empty list, while a response with no data
    // yields null.
    List<OverallSituation> situations = new ArrayList<OverallSituation>();
    if (!StringUtils.HasData(response)) {
      situations = null;
    } else {
      JSONObject mJsonObj = null;
      try {
        mJsonObj = new JSONObject(response);
      } catch (JSONException e) {
        e.printStackTrace();
        // Unparsable JSON is logged and the still-empty list is returned at once.
        return situations;
      }
      try {
        // Keys "1" to "5" are checked in that order, so rows always come out in ascending kind
        // order; a null or missing key is skipped, as is a value with no data. Example: a response
        // with only "2" and "5" filled gives two rows, kind 2 then kind 5.
        if (!mJsonObj.isNull("1")) {
          // The value is cast to String, so each category arrives as a JSON string and is kept
          // unparsed in the row through setJson.
          String tempJson = (String) mJsonObj.get("1");
          if (StringUtils.HasData(tempJson)) {
            OverallSituation situation = new OverallSituation();
            situation.setKind(1);
            situation.setJson(tempJson);
            situations.add(situation);
          }
        }
        if (!mJsonObj.isNull("2")) {
          String tempJson = (String) mJsonObj.get("2");
          if (StringUtils.HasData(tempJson)) {
            OverallSituation situation = new OverallSituation();
            situation.setKind(2);
            situation.setJson(tempJson);
            situations.add(situation);
          }
        }
        if (!mJsonObj.isNull("3")) {
          String tempJson = (String) mJsonObj.get("3");
          if (StringUtils.HasData(tempJson)) {
            OverallSituation situation = new OverallSituation();
            situation.setKind(3);
            situation.setJson(tempJson);
            situations.add(situation);
          }
        }
        if (!mJsonObj.isNull("4")) {
          String tempJson = (String) mJsonObj.get("4");
          if (StringUtils.HasData(tempJson)) {
            OverallSituation situation = new OverallSituation();
            situation.setKind(4);
            situation.setJson(tempJson);
            situations.add(situation);
          }
        }
        if (!mJsonObj.isNull("5")) {
          String tempJson = (String) mJsonObj.get("5");
          if (StringUtils.HasData(tempJson)) {
            OverallSituation situation = new OverallSituation();
            situation.setKind(5);
            situation.setJson(tempJson);
            situations.add(situation);
          }
        }
      } catch (JSONException e) {
        // A JSONException here is only logged and the rows already added are kept, so a partial
        // list can be returned.
        e.printStackTrace();
      }
    }
    return situations;
  }

}
