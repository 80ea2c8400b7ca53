/*
 * A ready-made lazy list fragment that inflates fragment_base_list and finds its RecyclerView and
 * pull-to-refresh layout. It registers the refresh layout together with an AppBarLayout when one
 * was supplied. On first visibility it calls loadDataFromCacheAndNet, which does nothing here, and
 * loadData is empty as well.
 */
package com.galbedex.base.views.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galbedex.base.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 默认实现一个listView并展示的Fragment
 */

public class SimpleLazyListFragment extends BaseLazyListFragment {

    private RecyclerView listRv;
    private PtrFrameLayout refreshLayout;
    //传递如收缩的AppBarLayout
    private AppBarLayout appBarLayout;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        listRv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.refresh_layout);
        // setAppBarLayout must be called before the views are initialised, or the single-argument
        // registration is used instead.
        if (appBarLayout != null) {
            setPtrFrameLayout(refreshLayout, appBarLayout);
        } else {
            setPtrFrameLayout(refreshLayout);
        }
    }

    @Override
    protected void loadData(int page) {
    }

    @Override
    protected void onFirstUserVisible() {
        loadDataFromCacheAndNet();
    }

    protected void loadDataFromCacheAndNet() {
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Sets a white background on each call; listRv is null until initViewsAndEvents has run.
        listRv.setBackgroundResource(android.R.color.white);
        return listRv;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }
}
