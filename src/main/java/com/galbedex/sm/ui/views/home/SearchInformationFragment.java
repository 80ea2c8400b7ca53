/*
 * Searches site-wide for the "key" argument in category 3 and lists the matching SmAskQuestionJson
 * items; tapping one opens InformationActivity with that item's smAskQuestionId. loadData sends
 * the user id, page, a page size of 20, the keyword and kind 3 to publicSearch. The response is
 * parsed by parseInformations directly in the callback, without a BackgroundTask, and the result
 * fills the adapter. Page 1 replaces the list and later pages append, while an empty result shows
 * a failure message.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.InformationResultAdapter;
import com.galbedex.sm.ui.views.information.InformationActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全站搜索 - 扩展自BaseListFragment，见父类定义
 */
public class SearchInformationFragment extends BaseListFragment {

  RecyclerView recyclerView;
  PtrFrameLayout refreshLayout;
  InformationResultAdapter adapter;

  private String searchKeyword; // 搜索的关键词
  private int pageSize = 20; // 每页显示的数据
  /**
   * Category sent to publicSearch; it matches the key "3" that parseInformations reads from the
   * response.
   */
  private int kind = 3;

  @Override
  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  @Override
  public BaseRVAdapter initAdapter() {
    adapter = new InformationResultAdapter(this);
    adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
      @Override
      public void onClick(RecyclerView.ViewHolder vh, int position) {
        SmAskQuestionJson info = (SmAskQuestionJson) adapter.getData().get(position);
        Intent intent = new Intent(getContext(), InformationActivity.class);
        // Only the id is passed, so InformationActivity gets no other field of the item.
        intent.putExtra("smAskQuestionId", info.getSmAskQuestionId());
        startActivity(intent);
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
    // 配置PtrFrameLayout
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

                public void handleResponse(String response) {
                  List<SmAskQuestionJson> infos = parseInformations(response);
                  // null covers an empty response, a missing or empty "3" entry and any JSON
                  // error, and all of them fall to the failure branch.
                  if (infos != null && !infos.isEmpty()) {
                    if (adapter == null) {
                      initRecyclerView();
                    }
                    // The first page clears previous rows, so a new search or refresh replaces the
                    // list.
                    if (page == getDefaultPageOne())
                      adapter.cleanData();
                    adapter.addDataList(infos);
                  } else {
                    String msg = page == getDefaultPageOne() ?
                            "\u6ca1\u6709\u67e5\u8be2\u5230\u76f8\u5173\u4fe1\u606f" :
                            "\u6ca1\u6709\u6570\u636e";
                    onLoadDataFailed(msg);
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
   * 解析全站搜索的资讯
   */
  private List<SmAskQuestionJson> parseInformations(String response) {
    // Returns null unless the "3" entry holds a non-empty string, which Gson reads as a JSON array
    // of SmAskQuestionJson.
    List<SmAskQuestionJson> informations = null;
    if (!StringUtils.HasData(response)) {
      informations = null;
    } else {
      try {
        JSONObject obj = new JSONObject(response);
        // get throws JSONException when key "3" is absent, which the catch turns into a null
        // result.
        String questionJson = (String) obj.get("3");
        if (StringUtils.HasData(questionJson)) {
          informations = GsonSingleton.getInstance()
                  .fromJson(questionJson, new TypeToken<List<SmAskQuestionJson>>() {
                  }.getType());
        }
      } catch (JSONException e) {
        // Errors are only logged, and null is returned.
        e.printStackTrace();
      }
    }
    return informations;
  }
}
