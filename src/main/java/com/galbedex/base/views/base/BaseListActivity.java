/*
 * Adds paged list loading to the photo-capable base activity. A subclass supplies a RecyclerView
 * and loadData(page). This class tracks the current page and wires either a plain BaseRVAdapter on
 * a LinearLayoutManager or a VLayout adapter built from ordered sub-adapters, then keeps the list
 * footer in step. Pages are requested through the auto-load scroll listener, a footer click or
 * pull-to-refresh, and all three end in loadData. Results come back through onLoadDataCompleted,
 * which sets the footer after a delay, or onGetDataListFailed, which rolls the page back; nowPage
 * and the scroll listener's flags are the state these paths share.
 */
package com.galbedex.base.views.base;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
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

/**
 * 列表画面专用抽象类
 */
public abstract class BaseListActivity<T extends BasePresenter> extends BaseTakePhotoActivity<T> implements IBaseListViewImpl {

    private RecyclerView mRecyclerView;
    private BaseRVAdapter adapter;
    /**
     * First page number, 0 unless setDefaultPageOne changes it; refreshData resets to it, and
     * failure rollback never takes nowPage below it.
     */
    private int DEFAULT_PAGE_ONE = 0;
    /**
     * Page most recently requested; it is incremented before each load-more call and decremented
     * again when that load fails.
     */
    private int nowPage = DEFAULT_PAGE_ONE;

    public AutoLoadMoreScrollListener onScrollListener;

    /**
     * Moves nowPage only if it still sits on the old first page, so a list already paged forward
     * keeps its position: with default 0 and nowPage 0, setDefaultPageOne(1) gives nowPage 1, but
     * with nowPage 3 it stays 3.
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

    public AutoLoadMoreScrollListener getOnScrollListener(){
        return onScrollListener;
    }

    /************************************************************************************/
    //==================================展示数据===============================================

    protected abstract void loadData(int page);

    //==================================初始化Adapter===============================================
    public BaseRVAdapter initAdapter(){
        // Returns null unless overridden. A subclass using initRecyclerView must return a real
        // adapter, since the adapter is dereferenced as soon as getRecyclerView returns a view.
        return null;
    };
    public BaseRVAdapter getAdapter(){
        return this.adapter;
    }

    /************************************************************************************/
    protected abstract RecyclerView getRecyclerView();

    //下拉刷新
    public void refreshData(){
        // Refresh always restarts from the first page and clears the load-over flag, so later
        // pages can be loaded again.
        nowPage = DEFAULT_PAGE_ONE;
        if(onScrollListener != null){
            onScrollListener.setDataHasBeanLoadOver(false);
        }

        if(adapter != null){
            adapter.showFooterLoading();
        }

        // The VLayout footer gets state 101, the same code the VLayout load-more paths send when a
        // page request starts.
        if(vLayoutAdater != null){
            vLayoutAdater.notifyFooterStateChanged(101);
        }

        // Both branches request the same page and differ only in when loading() is called: always
        // when there is no list, and only while the loading view is already visible when there is
        // one.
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
        }
    }

    @Override
    protected void initLoadingView(ViewGroup mRootView) {
        super.initLoadingView(mRootView);

        if(getLoadingViewManager() != null){
            // The loading view's retry button restarts from the first page and then forces the
            // loading state, whatever refreshData decided.
            getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refreshData();
                    getLoadingViewManager().loading();
                }
            });
        }
    }

    /*******************************刷新控件配置项************************************************************/
    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout) {
        // Overloads default to no AppBarLayout and an offset of 0.
        setPtrFrameLayout(ptrFrameLayout,0);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, final int headViewoffset) {
        setPtrFrameLayout(ptrFrameLayout, null, headViewoffset);
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout, AppBarLayout appBarLayout, final int headViewoffset) {
        // The handler keeps the layout, and the Runnable given to CommentUISetUtil makes
        // refreshData the refresh action.
        mIBaseViewHandler.setPtrFrameLayout(ptrFrameLayout);

        CommentUISetUtil.initPtrFrameLayout(ptrFrameLayout, appBarLayout, headViewoffset, new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }
    /*******************************非VLayout区************************************************************/
    protected void initRecyclerView() {
        adapter = initAdapter();

        mRecyclerView = getRecyclerView();
        if (mRecyclerView != null) {

            // A footer tap loads the next page only when the scroll listener reports no load in
            // progress. The loading flag is set before the page is incremented, so a second tap
            // during the request is ignored.
            adapter.setFooterClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!onScrollListener.isLoadingData()) {
                        onScrollListener.setLoadingData(true);
                        nowPage++;
                        loadData(nowPage);
                        adapter.showFooterLoading();
                    }
                }
            });


            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // loadMoreData pre-increments nowPage, so starting from page 0 the first automatic
            // load requests page 1.
            onScrollListener = new AutoLoadMoreScrollListener(this){
                @Override
                protected void loadMoreData() {
                    adapter.showFooterLoading();
                    loadData(++nowPage);
                }
            };
            mRecyclerView.addOnScrollListener(onScrollListener);
            mRecyclerView.setVerticalScrollBarEnabled(true);
            mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mRecyclerView.setAdapter(adapter);

            // Runs after onScrollListener and adapter are assigned, so the handler receives the
            // instances this activity uses.
            mIBaseViewHandler.setListViewDependency(onScrollListener, adapter,getDefaultPageOne());

        }
    }
    /*******************************VLayout区************************************************************/
    protected RecyclerViewVLayoutAdapter vLayoutAdater;
    /**
     * Refilled by createVLayoutSubAdapters on each initRecyclerViewWithVLayout call; list order is
     * display order.
     */
    List<DelegateAdapter.Adapter> vLayoutSubAdapters = new ArrayList<>();


    /**
     * 创建自定义列表子Adapter列表
     * 由于创建顺序代表着显示顺序，所以请在重写本方法中按照由上而下的正确顺序创建各子Adapter
     *
     * @param listAdapters 装载子Adapter的集合
     */
    protected void createVLayoutSubAdapters(List<DelegateAdapter.Adapter> listAdapters) {

    }

    /**
     * 根据传入列表，获得主数据Adapter（传入列表应该是“createVLayoutSubAdapters”方法中传入的集合）
     * @param subs Adapter的集合
     * @return 列表中最后一个BaseVLayoutAdapter，没有则为null
     */
    protected BaseVLayoutAdapter getVLayoutMainSubAdapter(List<DelegateAdapter.Adapter> subs) {
        //从后向前遍历子Adapter，找到主数据 Adapter
        for (int i = subs.size() - 1; i >= 0; i--) {
            // Scanning from the end returns the last BaseVLayoutAdapter: with BaseVLayoutAdapter
            // instances at indexes 1 and 3, index 3 is returned. With none, null is returned and
            // becomes the main data adapter.
            DelegateAdapter.Adapter adapter = subs.get(i);
            if (adapter instanceof BaseVLayoutAdapter) {
                return (BaseVLayoutAdapter) adapter;
            }
        }
        return null;
    }

    /**
     * 使用VLayout初始化列表
     */
    public void initRecyclerViewWithVLayout() {

        // A RecyclerView already obtained by initRecyclerView is reused.
        if (mRecyclerView == null) {
            mRecyclerView = getRecyclerView();
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // The outer adapter is created once and reused on later calls. The sub-adapter list is
        // cleared, so each call rebuilds it without duplicates.
        if(vLayoutAdater == null){
            vLayoutAdater = new RecyclerViewVLayoutAdapter(layoutManager);
        }
        vLayoutSubAdapters.clear();
        //初始化VLayout自定义列表子Adapter集合
        createVLayoutSubAdapters(vLayoutSubAdapters);

        //装载所有子Adapter
        vLayoutAdater.setAdapters(vLayoutSubAdapters);
        //设置主数据Adapter
        vLayoutAdater.setMainDataAdapter(getVLayoutMainSubAdapter(vLayoutSubAdapters));

        mRecyclerView.setAdapter(vLayoutAdater);

        // A footer tap uses the same in-progress guard as the plain list. It also sends footer
        // state 101 and clears the load-over flag once the request has started.
        vLayoutAdater.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onScrollListener.isLoadingData()) {
                    onScrollListener.setLoadingData(true);
                    nowPage++;
                    vLayoutAdater.notifyFooterStateChanged(101);

                    loadData(nowPage);

                    if(onScrollListener != null){
                        onScrollListener.setDataHasBeanLoadOver(false);
                    }
                }

            }
        });

        if (mRecyclerView.getItemAnimator() == null) {
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // The scroll listener is created and attached only once, so repeated calls do not stack
        // scroll listeners on the RecyclerView.
        if(onScrollListener == null) {
            onScrollListener = new AutoLoadMoreScrollListener(this) {
                @Override
                protected void loadMoreData() {
                    vLayoutAdater.notifyFooterStateChanged(101);
                    // The increment and loadData are posted to the RecyclerView's message queue,
                    // so they run after the current scroll callback returns rather than inside it.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ++nowPage;
                            loadData(nowPage);
                        }
                    });
                }
            };


            mRecyclerView.addOnScrollListener(onScrollListener);
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setVerticalScrollBarEnabled(true);
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mIBaseViewHandler.setListViewDependency(onScrollListener, vLayoutAdater,getDefaultPageOne());
    }

    /*******************************数据加载************************************************************/
    //加载完成，延迟500毫秒后再设置列表尾部状态
    @Override
    public void onLoadDataCompleted() {
        mIBaseViewHandler.onLoadDataCompleted();
        // The value returned by doSomethingBackground is unused; onNext only calls setupListFooter
        // once the task completes.
        BackgroundTask2<Integer> task = new BackgroundTask2<Integer>(500, TimeUnit.MILLISECONDS, this) {


            @Override
            public Integer doSomethingBackground() {
                return 1;
            }

            @Override
            public void onNext(Integer t) {
                setupListFooter();
            }
        };
        task.execute();
    }

    private void setupListFooter() {
        // 没有初始化的时候，不需要设置
        if (onScrollListener == null){
            return;
        }

        // When all data is loaded, the plain adapter shows no-data for an empty list and
        // load-completed otherwise. The VLayout footer gets 105 when the main data adapter has
        // items, and 102 when it has none or is missing.
        if (onScrollListener.isDataHasBeanLoadOver()) {
            if (adapter != null) {
                if(adapter.getData().isEmpty()){
                    adapter.showFooterNoData();
                }else{
                    adapter.showFooterLoadCompleted();
                }
            }

            if (vLayoutAdater != null) {
                if (vLayoutAdater.isShowFooter()) {
                    if (vLayoutAdater.getMainDataAdapter() != null
                            && vLayoutAdater.getMainDataAdapter().getItemCount() > 0) {
                        vLayoutAdater.notifyFooterStateChanged(105);
                        onScrollListener.setDataHasBeanLoadOver(true);
                    } else {
                        vLayoutAdater.notifyFooterStateChanged(102);
                    }
                }
            }
        } else {
            // While more pages may exist, the footer depends on whether the last item is fully
            // visible, which is checked only for a LinearLayoutManager or a subclass of it.
            if (mRecyclerView != null) {
                if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                    int lastCompletelyVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    if (adapter != null) {
                        if(adapter.getData().isEmpty()){
                            adapter.showFooterNoData();
                        }else{
                            // With 10 items and position 9 fully visible, 9 + 1 >= 10 and the
                            // footer shows load-completed; if only position 6 is fully visible, it
                            // shows loading.
                            if (lastCompletelyVisibleItemPosition + 1 >= adapter.getItemCount()) {
                                adapter.showFooterLoadCompleted();
                            } else {
                                adapter.showFooterLoading();
                            }
                        }
                    }

                    if (vLayoutAdater != null) {
                        if (vLayoutAdater.isShowFooter()) {
                            if (vLayoutAdater.getMainDataAdapter() == null
                                    || vLayoutAdater.getMainDataAdapter().getItemCount() <= 0) {
                                vLayoutAdater.notifyFooterStateChanged(102);
                            } else {
                                if (lastCompletelyVisibleItemPosition + 1 < vLayoutAdater.getItemCount()) {
                                    vLayoutAdater.notifyFooterStateChanged(101);
                                } else {
                                    vLayoutAdater.notifyFooterStateChanged(105);

                                    // Setting the load-over flag here sends the next
                                    // setupListFooter call into the all-loaded branch.
                                    onScrollListener.setDataHasBeanLoadOver(true);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    //网络异常处理
    @Override
    public void showNoNetWork() {
        mIBaseViewHandler.showNoNetWork();
    }


    @Override
    public void onGetDataListFailed(Throwable e) {
        // The handler receives the failed page before the rollback below.
        mIBaseViewHandler.setNowPage(getNowPage());
        mIBaseViewHandler.onGetDataListFailed(e);

        // Rolls back so the next footer tap or scroll asks for the same page again. With first
        // page 1 and nowPage 3, the handler sees 3 and nowPage becomes 2, which the next increment
        // turns back into 3. A failed first page is not decremented.
        if(this.nowPage > DEFAULT_PAGE_ONE){
            nowPage--;
        }
        // Only an IOException switches the footers to the error state (103 for VLayout); other
        // errors leave the footer as it is.
        if(e instanceof IOException){
            if(adapter != null){
                adapter.showFooterError();
            }

            if(vLayoutAdater != null){
                vLayoutAdater.notifyFooterStateChanged(103);
            }
        }
    }

}
