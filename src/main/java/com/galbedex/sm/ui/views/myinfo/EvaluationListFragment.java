/*
 * Shows a paged list of MasterEvaluation records in a RecyclerView inside a pull-to-refresh
 * layout, and loads only when the fragment first becomes visible to the user. initViewsAndEvents
 * reads the "key" and "uid" arguments and sets page numbering to start at 0. loadData sends those
 * values and the page to getMasterAppraise. Its callback clears the shared adapter for the first
 * page and appends rows for later pages.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.dao.entity.MasterEvaluation;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.views.base.BaseLazyListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.EvaluationAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * @des 评价列表fragment
 */
public class EvaluationListFragment extends BaseLazyListFragment {

    PtrFrameLayout refreshLayout;

    RecyclerView recyclerView;

    /**
     * Read from the "uid" argument and sent with every page request.
     */
    private int userId;
    private int listKey;//列表key
    private EvaluationAdapter adapter;

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // The adapter is kept in a field because the load callback in loadData appends to this
        // same instance.
        adapter = new EvaluationAdapter(this);
        adapter.setNoDataMsg("没有评价");
        adapter.unShowFooterView();
        return adapter;
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initViewsAndEvents(View root) {
        refreshLayout = (PtrFrameLayout) root.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The fragment must be created with an arguments bundle, and a missing key reads as 0.
        listKey = getArguments().getInt("key");
        userId = getArguments().getInt("uid");

        if(getLoadingViewManager() != null) {
            getLoadingViewManager().setDefaultMessage("没有相关的评价信息");
        }

        // Pages start at 0, so loadData(0) fetches the first page, and the page <= 0 check in the
        // callback treats it as a reload.
        setDefaultPageOne(0);
        setPtrFrameLayout(refreshLayout);
    }

    @Override
    protected void onFirstUserVisible() {
        loadData(getDefaultPageOne());
    }

    @Override
    protected void loadData(int page) {
        NetManagers.getModeImpl()
                .getMasterAppraise(page, userId, listKey, new ResultListUICallback(this) {
                    @Override
                    public void onNext(Object o) {
                        // The callback receives an untyped result, which is cast to a
                        // MasterEvaluation list here.
                        showEvaluations((List<MasterEvaluation>) o);
                    }

                    public void showEvaluations(List<MasterEvaluation> list) {
                        if (adapter == null) {
                            initRecyclerView();
                        }
                        // With first page 0, page 0 (the first visible load or a pull-to-refresh)
                        // replaces the old rows, while pages 1, 2 and later are appended.
                        if(page <=getDefaultPageOne()){
                            adapter.cleanData();
                        }
                        adapter.addDataList(list);
                    }
                }.unShowDefaultMessage());
    }
}
