/*
 * Shows paged search results for questions matching the keyword passed in the fragment's "key"
 * argument, and opens InformationActivity with the question id when a row is tapped. Loading
 * starts at page 1 as soon as the views are bound, and nothing is requested unless a user is
 * logged in. Each page is fetched with publicSearch; the reply is a JSON object whose "4" field
 * holds the result list as a JSON string, which is parsed a second time with Gson. Page 1 replaces
 * the rows on screen and later pages are appended to them.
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
import com.galbedex.sm.ui.adapter.SelfTestingResultAdapter;
import com.galbedex.sm.ui.views.information.InformationActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionSearchFragment extends BaseListFragment {

    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;

    private int pageSize = 20;
    /**
     * Sent to publicSearch; parseQuestions reads the answer back under the same number as a string
     * key, "4".
     */
    private int searchType = 4;
    private String keyword;
    SelfTestingResultAdapter adapter;


    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new SelfTestingResultAdapter(this);
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                // The adapter only ever receives lists built by parseQuestions, so each element
                // can be cast to SmAskQuestionJson.
                SmAskQuestionJson qs = (SmAskQuestionJson) adapter.getData().get(position);
                Intent intent = new Intent(getContext(), InformationActivity.class);
                intent.putExtra("smAskQuestionId", qs.getSmAskQuestionId());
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
    protected void initViewsAndEvents(View view) {
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        setPtrFrameLayout(refreshLayout);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle that carries "key".
        keyword = getArguments().getString("key");
        // The first page must be set before loadData runs, because handleResult compares pageNo
        // with getDefaultPageOne() to choose between clearing and appending.
        setDefaultPageOne(1);
        loadData(getDefaultPageOne());

        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setDefaultMessage("没有找到相关信息");
        }
    }

    @Override
    protected void loadData(final int pageNo) {
        // With no logged-in user the search is not sent and the loading view shows the login
        // prompt instead.
        if (getLoginUser() == null) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().loading_failed("您未登录，请先登录后再搜索");
            }
            return;
        }

        NetManagers.getModeImpl().publicSearch(getLoginUser().getUserId(),
                pageNo, pageSize, keyword, searchType, new ResultUICallback(this) {
                    @Override
                    public void onNext(Object o) {
                        handleResult((String) o);
                    }

                    public void handleResult(String result) {
                        List<SmAskQuestionJson> list = parseQuestions(result);
                        if (list == null || list.isEmpty()) {
                            // An empty first page means no match at all; an empty later page, for
                            // example page 3, means the results have simply run out, so a
                            // different message is passed to onLoadDataFailed.
                            String msg = pageNo == getDefaultPageOne() ? "没有查询到相关信息" : "没有数据";
                            onLoadDataFailed(msg);

                        } else {
                            // adapter is assigned only in initAdapter, so a null adapter means the
                            // list has not been set up yet, and it must be before cleanData and
                            // addDataList are called on it.
                            if (adapter == null) {
                                initRecyclerView();
                            }

                            // A refresh or first load clears old rows: page 1 holds at most 20
                            // rows, and page 2 adds up to 20 more below them.
                            if (pageNo == getDefaultPageOne()) {
                                adapter.cleanData();
                            }

                            adapter.addDataList(list);
                        }

                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                });

    }

    /**
     * Returns null when result is empty, is not JSON, has no "4" key, or "4" is empty; otherwise
     * "4" must hold a string such as "[{...}]", which Gson turns into the list.
     */
    private List<SmAskQuestionJson> parseQuestions(String result) {
        List<SmAskQuestionJson> list = null;
        if (StringUtils.HasData(result)) {
            try {
                JSONObject object = new JSONObject(result);
                Object users = object.get("4");
                String data = (String) users;
                if (StringUtils.HasData(data)) {
                    list = GsonSingleton.getInstance().fromJson(
                            data, new TypeToken<List<SmAskQuestionJson>>() {
                            }.getType());
                }


            } catch (JSONException e) {
                // A missing "4" key also ends here, because JSONObject.get throws; null is
                // returned and handled as an empty result.
                e.printStackTrace();
            }
        }
        return list;
    }
}
