/*
 * Shows paged search results for users matching the keyword in the fragment's "key" argument, and
 * opens the user's profile through ActivityRoute when a row is tapped. It follows the same flow as
 * the question search: page 1 loads once the views are bound, and a login is required before
 * publicSearch is called. The results are read from the reply's "1" field, which holds a JSON
 * string, and decoded with Gson. Page 1 replaces the rows on screen and each later page appends up
 * to 20 more.
 */
package com.galbedex.sm.ui.views.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.UserResultAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchFragment extends BaseListFragment {

    PtrFrameLayout refreshLayout;
    RecyclerView recyclerView;

    private int pageSize = 20;
    /**
     * Sent to publicSearch; parseUsers reads the matching list under the string key "1".
     */
    private int searchType = 1;
    private String keyword;
    UserResultAdapter adapter;


    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new UserResultAdapter(this);
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                // Rows come only from parseUsers, so the cast to UserSystem holds for every
                // position.
                UserSystem userSystem = (UserSystem) adapter.getData().get(position);
                ActivityRoute.startUserInfoActivity(getContext(), userSystem.getUserId());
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
        // Reading "key" needs an arguments bundle to be set when the fragment is created,
        // otherwise getArguments() returns null.
        keyword = getArguments().getString("key");
        // This must come before the first loadData, since page-one checks in handleResult depend
        // on it.
        setDefaultPageOne(1);
        loadData(getDefaultPageOne());

        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setDefaultMessage("没有找到相关信息");
        }
    }

    @Override
    protected void loadData(final int pageNo) {
        // The request needs the user id, so without a login the loading view reports the failure
        // and returns early.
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
                        List<UserSystem> list = parseUsers(result);
                        if (list == null || list.isEmpty()) {
                            // The message depends on the page: nothing found on page 1, or no more
                            // data on later pages.
                            String msg = pageNo == getDefaultPageOne() ? "没有查询到相关信息" : "没有数据";
                            onLoadDataFailed(msg);

                        } else {
                            // A null adapter means initAdapter has not run yet, so the list is set
                            // up before rows are added.
                            if (adapter == null) {
                                initRecyclerView();
                            }

                            // Page 1 replaces the old rows; later pages append to them.
                            if (pageNo == getDefaultPageOne()) {
                                adapter.cleanData();
                            }

                            adapter.addDataList(list);
                        }

                    }
                });

    }

    /**
     * Yields null for an empty reply, invalid JSON, a missing or empty "1" field; the field's
     * string value, for example "[{...}]", is parsed again as a List<UserSystem>.
     */
    private List<UserSystem> parseUsers(String result) {
        List<UserSystem> users = null;
        if (StringUtils.HasData(result)) {
            try {
                JSONObject object = new JSONObject(result);
                Object users2 = object.get("1");
                String data = (String) users2;
                if (StringUtils.HasData(data)) {
                    users = GsonSingleton.getInstance().fromJson(
                            data, new TypeToken<List<UserSystem>>() {
                            }.getType());
                }


            } catch (JSONException e) {
                // A missing "1" key lands here too; the caller then treats the null list as no
                // results.
                e.printStackTrace();
            }
        }
        return users;
    }
}
