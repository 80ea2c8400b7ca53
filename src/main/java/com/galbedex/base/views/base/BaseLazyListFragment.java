/*
 * Adds paged list loading over a RecyclerView to the lazy fragment. nowPage starts at the
 * first-page value; refreshData resets it and calls the subclass loadData, scroll-triggered or
 * footer-click load-more increments it, and onGetDataListFailed steps it back by one. Either a
 * plain BaseRVAdapter (the deprecated path) or a vlayout RecyclerViewVLayoutAdapter is wired to an
 * AutoLoadMoreScrollListener and registered with the view handler. After each completed load, a
 * task given 500 milliseconds recomputes the footer state from the listener's load-over flag and
 * the last fully visible position.
 */
package com.galbedex.base.views.base;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.impl.IBaseListViewImpl;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.simplelistener.AutoLoadMoreScrollListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseLazyListFragment<T extends BasePresenter> extends BaseLazyFragment<T>
        implements IBaseListViewImpl {
    /**
     * Index of the first page, 0 unless setDefaultPageOne changes it; refreshData resets nowPage
     * to it, and failure handling never steps nowPage below it.
     */
    private int DEFAULT_PAGE_ONE = 0;
    /**
     * The page most recently passed to loadData; it is shared by refresh, both load-more paths and
     * the failure rollback.
     */
    private int nowPage = DEFAULT_PAGE_ONE;
    /**
     * May be injected before the init methods run; they create their own listener only when this
     * is still null.
     */
    private AutoLoadMoreScrollListener loadMoreScrollListener;
    public void setLoadMoreScrollListener(AutoLoadMoreScrollListener loadMoreScrollListener) {
        this.loadMoreScrollListener = loadMoreScrollListener;
    }

    private BaseRVAdapter adapter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Assigning the layout immediately applies the main color and makes a swipe call refreshData.
     */
    public void setSwipeRefreshLayout(
            SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        initSwipeRefreshLayout();
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(com.galbedex.base.R.color.baseproject_app_main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        setPtrFrameLayout(ptrFrameLayout,null,0);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout) {
        setPtrFrameLayout(ptrFrameLayout,appBarLayout,0);
    }
    public AutoLoadMoreScrollListener getLoadMoreScrollListener() {
        return loadMoreScrollListener;
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, int headerViewLayoutResId) {
        setPtrFrameLayout(ptrFrameLayout, null, headerViewLayoutResId);
    }

    /**
     * Registers the layout with the view handler and sets up pull-to-refresh so that a pull calls
     * refreshData, with an optional app bar and header layout id.
     */
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout , int headerViewLayoutResId) {
        mIBaseViewHandler.setPtrFrameLayout(ptrFrameLayout);
        CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, appBarLayout,headerViewLayoutResId, new Runnable() {

            @Override
            public void run() {
                refreshData();
            }
        });
    }

    /**
     * A refresh clears the listener's load-over flag and puts both footer kinds back into their
     * loading state (code 101 for the vlayout adapter) before the first page is requested.
     */
    public void refreshData() {
        nowPage = DEFAULT_PAGE_ONE;
        if(loadMoreScrollListener!=null){
            loadMoreScrollListener.setDataHasBeanLoadOver(false);
        }
        if(vLayoutAdapter !=null){
            vLayoutAdapter.notifyFooterStateChanged(101);
        }
        if(adapter!=null){
            adapter.showFooterLoading();
        }
        // Without a recycler view the loading view is always shown; with one it is shown again
        // only if it is already loading, so content already on screen is not covered during
        // pull-to-refresh. Both branches then load nowPage.
        if (mRecyclerView == null) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().loading();
            }
            loadData(nowPage);
        } else {
            if (getLoadingViewManager() != null
                    && getLoadingViewManager().isLoading()) {
                getLoadingViewManager().loading();
            }
            loadData(nowPage);
        }
    }

    public abstract RecyclerView getRecyclerView();

    protected abstract void loadData(int page);

    @Override
    protected void initLoadingView(ViewGroup layoutRoot) {
        super.initLoadingView(layoutRoot);
        // The loading view's retry button runs a full refresh and then asks the loading manager
        // for its loading state again.
        setOnLoadingViewButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshData();
                if (getLoadingViewManager() != null) {
                    getLoadingViewManager().loading();
                }
            }
        });
    }

    @Deprecated
    public BaseRVAdapter initAdapter(){
        return null;
    }

    @Deprecated
    public BaseRVAdapter getAdapter() {
        return adapter;
    }

    @Deprecated
    protected void initRecyclerView() {
        // initAdapter must be overridden to return a non-null adapter, because the base version
        // returns null and the footer listener is set on the result straight away.
        adapter = initAdapter();
        if(mRecyclerView==null){
            mRecyclerView = getRecyclerView();
        }
        // The isLoadingData check stops a footer click from requesting another page while one is
        // loading; the flag is set before the page is bumped. This path expects
        // loadMoreScrollListener to be non-null.
        adapter.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!loadMoreScrollListener.isLoadingData()) {
                    loadMoreScrollListener.setLoadingData(true);
                    nowPage += 1;
                    loadData(nowPage);
                    if(adapter!=null){
                        adapter.showFooterLoading();
                    }
                }
            }
        });
        mRecyclerView.setHasFixedSize(true);
        if(mRecyclerView.getItemAnimator()==null){
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // setupListFooter's position check depends on this layout manager being a
        // LinearLayoutManager.
        mRecyclerView.setLayoutManager(new LinearLayoutManager( getContext()));
        if (loadMoreScrollListener == null) {
            loadMoreScrollListener = new AutoLoadMoreScrollListener(
                    getActivity()) {

                @Override
                protected void loadMoreData() {
                    // Posting defers the footer update, page bump and load to a later pass of the
                    // main loop instead of running them inside the scroll callback.
                    mRecyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            if(adapter!=null){
                                adapter.showFooterLoading();
                            }
                            nowPage += 1;
                            if (loadMoreScrollListener != null) {
                                loadMoreScrollListener.setDataHasBeanLoadOver(false);
                            }
                            loadData(nowPage);
                        }
                    });
                }
            };
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(loadMoreScrollListener);
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mRecyclerView.setAdapter(adapter);
        // Gives the handler the listener, adapter and first page so it can update list state on
        // load results.
        mIBaseViewHandler.setListViewDependency(loadMoreScrollListener, adapter, getDefaultPageOne());
    }

    RecyclerViewVLayoutAdapter vLayoutAdapter;
    protected void initRecyclerViewWithVLayout() {
        if(mRecyclerView==null){
            mRecyclerView = getRecyclerView();
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(getContext());
        mRecyclerView.setLayoutManager(virtualLayoutManager);
        vLayoutAdapter = new RecyclerViewVLayoutAdapter(virtualLayoutManager);
        // init adapters
        List<DelegateAdapter.Adapter> adapters = initVLayoutDataAdapters();
        if(adapters==null){
            adapters = new ArrayList<DelegateAdapter.Adapter>();
            createVLayoutSubAdapters(adapters);
        }
        vLayoutAdapter.setAdapters(adapters);
        // The main data adapter is the last BaseVLayoutAdapter in the list and may be null when
        // there is none.
        vLayoutAdapter.setMainDataAdapter(getVLayoutMainSubAdapter(adapters));
        mRecyclerView.setAdapter(vLayoutAdapter);
        vLayoutAdapter.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the plain path, this click handler checks for a null listener; it marks
                // loading, sets footer code 101 and requests the next page.
                if (loadMoreScrollListener!=null&&!loadMoreScrollListener.isLoadingData()) {
                    loadMoreScrollListener.setLoadingData(true);
                    vLayoutAdapter.notifyFooterStateChanged(101);
                    nowPage += 1;
                    loadData(nowPage);
                    loadMoreScrollListener.setDataHasBeanLoadOver(false);
                }
            }
        });
        if(mRecyclerView.getItemAnimator()==null){
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        // The scroll listener is added to the RecyclerView only when it is created here; this
        // method does not add an injected listener.
        if (loadMoreScrollListener == null) {
            loadMoreScrollListener = new AutoLoadMoreScrollListener(
                    getActivity()) {

                @Override
                protected void loadMoreData() {
                    vLayoutAdapter.notifyFooterStateChanged(101);
                    mRecyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            nowPage += 1;
                            loadData(nowPage);
                        }
                    });
                }
            };
            mRecyclerView.addOnScrollListener(loadMoreScrollListener);
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mIBaseViewHandler.setListViewDependency(loadMoreScrollListener, vLayoutAdapter,getDefaultPageOne());
    }

    public RecyclerViewVLayoutAdapter getVLayoutAdapter() {
        return vLayoutAdapter;
    }

    protected void createVLayoutSubAdapters(List<DelegateAdapter.Adapter> adapters){
    }

    /**
     * Scans from the end of the list. Example: for [header, A, B], where A and B are both
     * BaseVLayoutAdapter, B is returned. The result is null for a null list or when no entry
     * matches.
     */
    protected BaseVLayoutAdapter getVLayoutMainSubAdapter(List<DelegateAdapter.Adapter> adapters){
        if(adapters!=null){
            for(int i=adapters.size()-1;i>=0;i--){
                DelegateAdapter.Adapter adapter = adapters.get(i);
                if(adapter instanceof BaseVLayoutAdapter){
                    return (BaseVLayoutAdapter) adapter;
                }
            }
            return null;
        }
        return null;
    }

    @Deprecated
    protected List<DelegateAdapter.Adapter> initVLayoutDataAdapters(){
        return null;
    }

    @Override
    public void onLoadDataFailed(String msg) {
        mIBaseViewHandler.onLoadDataFailed(msg);
    }

    @Override
    public void onGetDataListFailed(Throwable throwable) {
        // The handler receives the failed page before it is stepped back.
        mIBaseViewHandler.setNowPage(nowPage);
        mIBaseViewHandler.onGetDataListFailed(throwable);
        // Stepping back lets the next load-more retry the same page. Example: page 3 fails,
        // nowPage becomes 2, and the next load-more increments it back to 3. The first page is
        // never decremented.
        if (nowPage > DEFAULT_PAGE_ONE) {
            nowPage--;
        }
        // Only an IOException puts the footers into their error states (showFooterError, code
        // 103); other throwables leave the footers unchanged.
        if (throwable instanceof IOException) {
            if (adapter != null) {
                adapter.showFooterError();
            }
            if (this.vLayoutAdapter != null) {
                this.vLayoutAdapter
                        .notifyFooterStateChanged(103);
            }
        }
    }

    @Override
    public void showNoNetWork() {
        mIBaseViewHandler.showNoNetWork();
    }
    public int getNowPage() {
        return nowPage;
    }

    public void setNowPage(int nowPage) {
        this.nowPage = nowPage;
    }

    public int getDefaultPageOne() {
        return DEFAULT_PAGE_ONE;
    }

    /**
     * nowPage follows the new first page only while it still equals the old one. Example: default
     * 0 and nowPage 0, then setDefaultPageOne(1) makes both 1; if nowPage were 2 it would stay 2.
     */
    public void setDefaultPageOne(int nowPage) {
        if(this.nowPage == DEFAULT_PAGE_ONE){
            this.nowPage = nowPage;
        }
        this.DEFAULT_PAGE_ONE = nowPage;
    }
    @Override
    public void onLoadDataCompleted() {
        mIBaseViewHandler.onLoadDataCompleted();
        // The footer update runs in the task's onNext, which is given 500 milliseconds and this
        // fragment.
        new BackgroundTask2<Integer>(500,
                TimeUnit.MILLISECONDS,BaseLazyListFragment.this) {

            @Override
            public Integer doSomethingBackground() {
                return 1;
            }

            @Override
            public void onNext(Integer b) {
                setupListFooter();
            }
        }.execute();
    }

    /**
     * Chooses footer states from the listener's load-over flag; without a listener nothing
     * changes.
     */
    private void setupListFooter() {
        if (loadMoreScrollListener != null) {

            // When the data is marked as fully loaded, the plain adapter shows no-data for an
            // empty list or load-completed otherwise; the vlayout footer is touched only if it is
            // currently loading.
            if (loadMoreScrollListener.isDataHasBeanLoadOver() == true) {
                // 当没有获取到新数据时，设置提示语
                if (this.adapter != null) {
                    if (adapter.getData().isEmpty()) {// 当返回为空时，初始化UI
                        adapter.showFooterNoData();
                    } else {
                        adapter.showFooterLoadCompleted();
                    }
                }
                if (this.vLayoutAdapter != null && this.vLayoutAdapter.isFooterLoading()) {
                    if (this.vLayoutAdapter.getMainDataAdapter() != null
                            && this.vLayoutAdapter.getMainDataAdapter().getItemCount() > 0) {
                        this.vLayoutAdapter
                                .notifyFooterStateChanged(105);
                        loadMoreScrollListener.setDataHasBeanLoadOver(true);
                    } else if (this.vLayoutAdapter.getMainDataAdapter() == null
                            || this.vLayoutAdapter.getMainDataAdapter().getItemCount() <= 0) {
                        this.vLayoutAdapter
                                .notifyFooterStateChanged(102);
                    } else {
                        this.vLayoutAdapter
                                .notifyFooterStateChanged(104);
                    }
                }

            } else {
                // While more data may remain, this branch runs only when the layout manager is a
                // LinearLayoutManager, comparing the last fully visible position with the item
                // count.
                if (this.mRecyclerView != null
                        && this.mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int lastVisiblePosition = ((LinearLayoutManager) this.mRecyclerView
                            .getLayoutManager()).findLastCompletelyVisibleItemPosition();// 获取最后一个完全可见view的位置
                    if (this.adapter != null) {
                        if (adapter.getData().isEmpty()) {// 当返回为空时，初始化UI
                            adapter.showFooterNoData();
                        } else {
                            // The 0-based position plus one is compared with the item count. With
                            // 10 items and position 9 fully visible, 10 is not below 10, so
                            // load-completed is shown.
                            if (lastVisiblePosition + 1 >= this.adapter.getItemCount()) {
                                adapter.showFooterLoadCompleted();
                            } else {
                                adapter.showFooterLoading();
                            }
                        }
                    }
                    if (this.vLayoutAdapter != null && this.vLayoutAdapter.isFooterLoading()) {
                        if (this.vLayoutAdapter.getMainDataAdapter() == null
                                || this.vLayoutAdapter.getMainDataAdapter().getItemCount() <= 0) {
                            this.vLayoutAdapter
                                    .notifyFooterStateChanged(102);
                        } else {
                            // findLastCompletelyVisibleItemPosition gives -1 when no item is fully
                            // visible, which becomes 0 here. Example: with 21 items, a last fully
                            // visible position of 19 gives 20, which is below 21, so the footer
                            // gets 101; a position of 20 gives 21, so the footer gets 105 and the
                            // data is marked loaded over.
                            lastVisiblePosition++;// position从0开始，加1后与adapter的item数比较
                            if (lastVisiblePosition < this.vLayoutAdapter.getItemCount()) {
                                this.vLayoutAdapter
                                        .notifyFooterStateChanged(101);
                            } else {
                                this.vLayoutAdapter
                                        .notifyFooterStateChanged(105);
                                loadMoreScrollListener.setDataHasBeanLoadOver(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
