/*
 * Fragment version of paged list loading for a single plain RecyclerView. Subclasses supply the
 * adapter, the view and loadData(page); this class keeps the page counter, attaches an auto-load
 * scroll listener and a footer click handler, and drives the adapter's footer. Pull-to-refresh and
 * the loading view's retry button both go through refreshData, which restarts at the first page.
 * Results arrive through onLoadDataCompleted, which sets the footer at once when all data is
 * loaded, and onGetDataListFailed, which rolls the page back and shows a footer error for
 * IOException.
 */
package com.galbedex.base.views.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.impl.IBaseListViewImpl;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.simplelistener.AutoLoadMoreScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;

/**
 * 列表画面专用抽象类
 */
public abstract class BaseListFragment<T extends BasePresenter> extends BaseFragment<T> implements IBaseListViewImpl {

    private RecyclerView mRecyclerView;
    private BaseRVAdapter adapter;
    /**
     * Created in initRecyclerView. refreshData and onLoadDataCompleted skip it while it is null,
     * but the footer click handler expects it to be set.
     */
    private AutoLoadMoreScrollListener loadMoreScrollListener;
    private int DEFAULT_PAGE_ONE = 0;
    private int nowPage = DEFAULT_PAGE_ONE;

    /**
     * Shifts nowPage only while it still equals the old first page; a page that has already
     * advanced is kept.
     */
    public void setDefaultPageOne(int defaultPageOne){
        if(nowPage == DEFAULT_PAGE_ONE){
            nowPage=defaultPageOne;
        }
        DEFAULT_PAGE_ONE = defaultPageOne;
    }

    public int getDefaultPageOne(){
        return this.DEFAULT_PAGE_ONE;
    }

    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    /************************************************************************************/
    //==================================展示数据===============================================
    protected abstract void loadData(int page);

    //==================================初始化===============================================
    public abstract BaseRVAdapter initAdapter();
    public abstract RecyclerView getRecyclerView();

    private void refreshData() {
        // Resets to the first page and clears the load-over flag before requesting that page.
        nowPage = DEFAULT_PAGE_ONE;
        if(loadMoreScrollListener != null){
            loadMoreScrollListener.setDataHasBeanLoadOver(false);
        }
        if (mRecyclerView == null) {
            if(getLoadingViewManager() != null) {
                getLoadingViewManager().loading();
            }
            loadData(nowPage);
        }else{
            if(getLoadingViewManager() != null && getLoadingViewManager().isLoadingViewShow()){
                getLoadingViewManager().loading();
            }
            loadData(nowPage);
            // mRecyclerView is set only in initRecyclerView, which assigns adapter first, so
            // adapter is available on this branch.
            adapter.showFooterLoading();
        }
    }

    /*******************************刷新控件配置项************************************************************/
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        setPtrFrameLayout(ptrFrameLayout,0);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, final int headViewoffset) {
        setPtrFrameLayout(ptrFrameLayout, null, headViewoffset);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout, final int headViewoffset) {
        mIBaseViewHandler.setPtrFrameLayout(ptrFrameLayout);

        CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, appBarLayout, headViewoffset, new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }


    @Override
    protected void initLoadingView(ViewGroup mRootView) {
        super.initLoadingView(mRootView);

        if(getLoadingViewManager() != null){
            getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshData();
                    if(getLoadingViewManager() != null){
                        getLoadingViewManager().loading();
                    }
                }
            });
        }
    }

    public BaseRVAdapter getAdapter(){
        return this.adapter;
    }
    /*******************************加载首页************************************************************/
    protected void initRecyclerView() {
        adapter = initAdapter();

        // A RecyclerView already obtained is kept, but initAdapter runs on every call, so a second
        // call puts in a new adapter.
        if (mRecyclerView == null) {
            mRecyclerView = getRecyclerView();
        }



        // A footer tap loads the next page only when no load is in progress. The flag is set
        // first, so repeated taps during the request are ignored.
        adapter.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loadMoreScrollListener.isLoadingData()) {
                    loadMoreScrollListener.setLoadingData(true);
                    loadData(++nowPage);
                    adapter.showFooterLoading();

                    if(loadMoreScrollListener != null){
                        loadMoreScrollListener.setDataHasBeanLoadOver(false);
                    }
                }
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Built with the host activity; loadMoreData pre-increments nowPage, so page 0 is followed
        // by a request for page 1.
        loadMoreScrollListener = new AutoLoadMoreScrollListener(getActivity()){
            @Override
            protected void loadMoreData() {
                adapter.showFooterLoading();
                loadData(++nowPage);
            }
        };
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mRecyclerView.addOnScrollListener(loadMoreScrollListener);
        mRecyclerView.setAdapter(adapter);

        // Called last, so the handler receives the listener and adapter assigned above.
        mIBaseViewHandler.setListViewDependency(loadMoreScrollListener,adapter,getDefaultPageOne());

    }

    /*******************************数据加载************************************************************/
    //加载完成
    @Override
    public void onLoadDataCompleted() {
        mIBaseViewHandler.onLoadDataCompleted();

        // The footer is set immediately and only in the all-loaded case: no-data for an empty
        // adapter, load-completed otherwise.
        if (loadMoreScrollListener != null) {
            if (loadMoreScrollListener.isDataHasBeanLoadOver()) {
                if(adapter != null){
                    if(adapter.getData().isEmpty()){
                        adapter.showFooterNoData();
                    }else{
                        adapter.showFooterLoadCompleted();
                    }
                }
            }
        }
    }

    @Override
    public void onLoadDataFailed(String message) {
        mIBaseViewHandler.onLoadDataFailed(message);
    }

    @Override
    public void onGetDataListFailed(Throwable e) {
        // The handler gets the failed page, and nowPage is then rolled back. With first page 0, a
        // failed page 2 leaves nowPage at 1, so the next request retries page 2.
        mIBaseViewHandler.setNowPage(nowPage);
        mIBaseViewHandler.onGetDataListFailed(e);

        if(this.nowPage > DEFAULT_PAGE_ONE){
            nowPage--;
        }
        // Only an IOException switches the footer to its error state.
        if(e instanceof IOException){
            if(adapter != null){
                adapter.showFooterError();
            }

        }
    }

    //网络异常处理
    @Override
    public void showNoNetWork() {
        mIBaseViewHandler.showNoNetWork();
    }
}
