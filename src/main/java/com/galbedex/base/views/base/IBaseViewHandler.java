/*
 * Tracks the loading, empty, no-network and error states for list screens on behalf of a fragment
 * or activity. The owner supplies a scroll listener, one of two adapter kinds, a pull-to-refresh
 * layout and a loading-view manager, and then reports load outcomes here. onGetDataListFailed
 * splits failures into IOException, treated as no network, and other errors. For whichever
 * adapters are set it chooses a footer state, and it changes the loading view only while that view
 * is showing. It also lazily fetches a single presenter from PresenterManager and pads status-bar
 * views.
 */
package com.galbedex.base.views.base;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.SmApplication;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.impl.IBaseListViewImpl;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.galbedex.base.views.widget.loading.DefaultLoadingViewManager;
import com.galbedex.base.views.widget.loading.ILoadingView;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.simplelistener.AutoLoadMoreScrollListener;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.lib_widget.NotNetworkReceiver;
import com.orhanobut.logger.Logger;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;

/**
 * 通过委托模式分离加载数据相关逻辑
 */
public class IBaseViewHandler implements IBaseListViewImpl, IBaseViewImpl
{

    /**
     * Set by the owner through setNowPage; compared with DEFAULT_PAGE_ONE to tell a first-page
     * failure from a later page.
     */
    private int nowPage;
    private ILoadingView iLoadingView;
    private RecyclerViewVLayoutAdapter viewVLayoutAdapter;
    private BaseRVAdapter adapter;
    private PtrFrameLayout ptrFrameLayout;
    private BasePresenter mPresenter;
    /**
     * Its load-over and loading flags are set here on failure, on no network and on completion.
     */
    private AutoLoadMoreScrollListener onScrollListener;

    //默认首页页数
    private int DEFAULT_PAGE_ONE;

    public IBaseViewHandler()
    {
        // Starts as a manager with no container so iLoadingView is never null at first.
        // setloadingManager may later set it to null, so each use checks it.
        iLoadingView = new DefaultLoadingViewManager(null);
    }

    /**
     * Must be updated before a failure is reported, because onGetDataListFailed reads it.
     */
    public void setNowPage(int nowPage)
    {
        this.nowPage = nowPage;
    }

    /**
     * Each overload sets only its own adapter field, so the other adapter kind keeps whatever
     * value it had before.
     */
    public void setListViewDependency(AutoLoadMoreScrollListener onScrollListener, BaseRVAdapter adapter, int DEFAULT_PAGE_ONE)
    {
        this.adapter = adapter;
        this.DEFAULT_PAGE_ONE = DEFAULT_PAGE_ONE;
        this.onScrollListener = onScrollListener;
    }

    /**
     * @param onScrollListener
     * @param adapter             支持多类型布局
     * @param DEFAULT_PAGE_ONE
     */
    public void setListViewDependency(AutoLoadMoreScrollListener onScrollListener, RecyclerViewVLayoutAdapter adapter, int DEFAULT_PAGE_ONE)
    {
        this.viewVLayoutAdapter = adapter;
        this.DEFAULT_PAGE_ONE = DEFAULT_PAGE_ONE;
        this.onScrollListener = onScrollListener;
    }

    public void setPtrFrameLayout(PtrFrameLayout ptrFrameLayout)
    {
        this.ptrFrameLayout = ptrFrameLayout;
    }

    @Override
    public void onGetDataListFailed(Throwable ex)
    {
        String msg = ex.getLocalizedMessage();
        // Empty first page: with DEFAULT_PAGE_ONE 1, nowPage 1 and a ReturnJsonCodeException whose
        // message contains "没有", both adapters are cleared, while nowPage 2 keeps the existing
        // items; either way execution continues into the branches below.
        if (nowPage <= DEFAULT_PAGE_ONE && ex instanceof ReturnJsonCodeException
                && !TextUtils.isEmpty(msg) && msg.contains("没有"))
        {
            if (adapter != null)
            {
                adapter.cleanData();
            }

            if (viewVLayoutAdapter != null)
            {
                viewVLayoutAdapter.clearData();
            }

            //首次加载数据，无数据时显示空布局
            if (getLoadingViewManager() != null && getLoadingViewManager().isLoadingViewShow())
            {
                getLoadingViewManager().loading_empty();
            }
        }

        // An IOException takes the no-network path; any other error is reported through
        // onLoadDataFailed.
        if (ex instanceof IOException)
        {
            showNoNetWork();

            if (viewVLayoutAdapter != null)
            {
                viewVLayoutAdapter.notifyFooterStateChanged(103);  //无网络
            }

            if (adapter != null)
            {
                adapter.showFooterNoNetWork();
            }

        } else
        {
            // Passes getMessage, whereas the checks in this method use the localized message held
            // in msg.
            onLoadDataFailed(ex.getMessage());

            // A message containing "没有" selects an end-of-data footer: 105 when the main data list
            // has items and 102 when it is empty; the VLayout footer changes only while it is
            // shown.
            if (!TextUtils.isEmpty(msg) && msg.contains("没有"))
            {
                if (viewVLayoutAdapter != null && viewVLayoutAdapter.isShowFooter())
                    if (!viewVLayoutAdapter.getMainDataAdapter().getData().isEmpty()) //有数据
                        viewVLayoutAdapter.notifyFooterStateChanged(105);
                    else//无数据
                        viewVLayoutAdapter.notifyFooterStateChanged(102);


                if (adapter != null)
                {
                    if (!adapter.getData().isEmpty())      //有数据
                    {
                        adapter.showFooterLoadCompleted();
                    } else
                        adapter.showFooterNoData();        //无数据
                }

            } else
            {
                // Any other failure puts the error footer on both adapters.
                if (viewVLayoutAdapter != null)
                {
                    viewVLayoutAdapter.notifyFooterStateChanged(104);  //加载出错
                }

                if (adapter != null)
                {
                    adapter.showFooterError();
                }
            }
        }
    }

    @Override
    public void showNoNetWork()
    {
        // The network broadcast is always sent, before any view state changes.
        NotNetworkReceiver.sendNetworkBroadcast(SmApplication.getInstance());

        // When at least one adapter is unset, a showing loading view switches to no-network; for
        // example, with only adapter set, viewVLayoutAdapter is null, so loading_noNet runs. With
        // both adapters set, the loading view is dismissed instead.
        if (adapter == null || viewVLayoutAdapter == null)
        {
            if (iLoadingView != null && iLoadingView.isLoadingViewShow())
                iLoadingView.loading_noNet();
        } else
        {
            if (iLoadingView != null)
                iLoadingView.dismiss();
        }

        if (onScrollListener != null)
            onScrollListener.setDataHasBeanLoadOver(true);
    }

    @Override
    public void onLoadDataCompleted()
    {
        // refreshComplete is called only while a refresh is in progress.
        if (ptrFrameLayout != null && ptrFrameLayout.isRefreshing())
        {
            ptrFrameLayout.refreshComplete();
        }

        if (onScrollListener != null)
        {
            onScrollListener.setLoadingData(false);
        }

        //数据加载成功，退出加载动画
        if (iLoadingView != null && iLoadingView.isLoadingViewShow() && isAdapterHasData())
            iLoadingView.dismiss();

    }

    @Override
    public void onLoadDataFailed(String msg)
    {
        // Every reported failure sets the listener's load-over flag.
        if (onScrollListener != null)
        {
            onScrollListener.setDataHasBeanLoadOver(true);
        }

        // Changed only while showing: a message containing "没有" shows the empty state; anything
        // else, including an empty message, shows the failed state with that message.
        if (iLoadingView != null && iLoadingView.isLoadingViewShow())
        {
            if (!TextUtils.isEmpty(msg) && msg.contains("没有"))
                iLoadingView.loading_empty();
            else
                iLoadingView.loading_failed(msg);
        }
    }

    /**
     * A cache hit dismisses the loading view without checking whether the adapters hold data.
     */
    @Override
    public void onLoadCacheSuccess()
    {
        if (iLoadingView != null)
            iLoadingView.dismiss();
    }

    /**
     * 判断适配器中是否有数据（adapter或VlayoutAdapter任一有数据即可）
     *
     * @return 任一适配器有数据时返回true
     */
    private boolean isAdapterHasData()
    {
        // Despite its name, this flag becomes true when an adapter holds at least one item; the
        // result is the OR over both adapters, and a null adapter or null list counts as no data.
        boolean isEmpty = false;
        if (adapter != null && adapter.getData() != null && !adapter.getData().isEmpty())
        {
            isEmpty = true;
        }

        if (viewVLayoutAdapter != null)
        {
            BaseVLayoutAdapter vLayoutAdapter = viewVLayoutAdapter.getMainDataAdapter();
            boolean flag = vLayoutAdapter != null && vLayoutAdapter.getData() != null && !vLayoutAdapter.getData().isEmpty();
            isEmpty = isEmpty || flag;
        }
        return isEmpty;
    }

    /**
     * The first call with a non-null class caches the presenter from PresenterManager, and later
     * calls return that same instance whatever class is passed; a null class returns null and
     * leaves the cache empty.
     */
    public <T> T getPresenter(Class<?> clazz)
    {
        if (mPresenter == null)
            mPresenter = instancePresenter(clazz);
        return (T) mPresenter;
    }


    private <T> T instancePresenter(Class<?> clazz)
    {
        return clazz != null ? (T) PresenterManager.getInstance().getPresenter(clazz) : null;
    }

    public void setStatusBarPadding(View statusBar)
    {
        // Null views are ignored; from KITKAT up, the top padding becomes the status bar height
        // and the other three sides are set to 0.
        if (statusBar == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            statusBar.setPadding(0, DensityUtil.getStatusBarHeight(statusBar.getContext()), 0, 0);
        }
    }

    /**
     * Looks the view up by id; if the id is not found, the result is null and the overload above
     * ignores it.
     */
    public void setStatusBarPadding(View parentView, int layoutId)
    {
        if (parentView != null)
            setStatusBarPadding(parentView.findViewById(layoutId));
    }

    /**
     * Replaces the current manager; null leaves none. Otherwise its layout view is added to the
     * root view of decorView unless it is already a direct child of decorView, which must be a
     * ViewGroup.
     */
    public void setloadingManager(View decorView, ILoadingView loadingManager)
    {
        iLoadingView = loadingManager;
        if (iLoadingView == null)
            return;

        View view = loadingManager.getLayoutView();
        if (view != null)
        {
            boolean isContain = false;
            ViewGroup viewGroup = (ViewGroup) decorView;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++)
            {
                if (view == viewGroup.getChildAt(i))
                {
                    isContain = true;
                    break;
                }
            }
            if (!isContain)
                ((ViewGroup) decorView.getRootView()).addView(view);
        }
    }

    public ILoadingView getLoadingViewManager()
    {
        return iLoadingView;
    }

    /**
     * Replaces any earlier manager with a default one built on the container; the click listener
     * is attached only when that manager produced a layout view.
     */
    public void setLoadingView(ViewGroup container, final View.OnClickListener listener)
    {
        iLoadingView = new DefaultLoadingViewManager(container);
        if (iLoadingView.getLayoutView() == null)
        {
            Logger.d("LoadingLayout: loadLayout is null. ");
            return;
        } else
        {
            Logger.d("LoadingLayout: loadLayoutManager is Builed. ");
        }
        iLoadingView.setOnRefreshClickListener(listener);
    }

}
