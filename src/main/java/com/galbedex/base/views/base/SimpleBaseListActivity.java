/*
 * Builds a list screen from the activity_simple_base_list layout. initViewsAndEvents binds the
 * RecyclerView and the pull-to-refresh frame, hands the frame to BaseListActivity, shows the
 * loading state and then starts the first load through loadDataFromCacheAndNet.
 */
package com.galbedex.base.views.base;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galbedex.base.R;

import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 默认实现一个标题栏加下拉刷新列表的 Activity：子类在 initViewsAndEvents 里设置标题等后调用 super，
 * 由这里接好下拉刷新并调用 loadDataFromCacheAndNet()；列表内容在 createVLayoutSubAdapters 中给出，
 * 分页数据在 loadData(page) 中请求。
 */
public abstract class SimpleBaseListActivity extends BaseListActivity {

    private RecyclerView listRv;
    private PtrFrameLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_base_list;
    }

    @Override
    protected void initViewsAndEvents() {
        listRv = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        setPtrFrameLayout(refreshLayout);
        // The loading manager can be null; the first request then runs without a loading
        // indicator.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().loading();
        }
        loadDataFromCacheAndNet();
    }

    /**
     * 先读缓存再请求网络的第一页；默认直接请求第一页
     */
    protected void loadDataFromCacheAndNet() {
        loadData(getDefaultPageOne());
    }

    @Override
    protected void createVLayoutSubAdapters(List listAdapters) {
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return listRv;
    }

    /**
     * Reads the title straight from the top bar view and returns null when the layout has no
     * tv_topbar_title.
     */
    public CharSequence getToolBarTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_topbar_title);
        return tvTitle == null ? null : tvTitle.getText();
    }
}
