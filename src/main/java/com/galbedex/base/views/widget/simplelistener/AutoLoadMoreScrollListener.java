/*
 * Triggers paging and throttles image loading for a list. onScrolled calls loadMoreData once the
 * last adapter item becomes visible while scrolling toward the end, and marks loading so later
 * scroll events don't call it again. The caller must clear that flag with setLoadingData(false)
 * when the page arrives, and set the load-over flag when no pages remain. onScrollStateChanged
 * pauses Glide requests during a fling and resumes them once scrolling stops.
 */
package com.galbedex.base.views.widget.simplelistener;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * 列表滑到底部时自动加载下一页：向下滑动且最后一项（通常是 footer）可见时调用 loadMoreData。
 * 正在加载（isLoadingData）或数据已全部加载（isDataHasBeanLoadOver）时不再触发。
 * 快速滑动期间暂停图片加载，停下后恢复。
 */
public abstract class AutoLoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final Context context;
    private boolean isLoadingData = false;
    private boolean isDataHasBeanLoadOver = false;

    public AutoLoadMoreScrollListener(Context context) {
        this.context = context;
    }

    /** 加载下一页 */
    protected abstract void loadMoreData();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (context == null) {
            return;
        }
        // SETTLING is the fling after the finger lifts; DRAGGING leaves requests unchanged.
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            Glide.with(context).pauseRequests();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(context).resumeRequests();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means content moves toward later items; upward scrolls and zero-distance
        // callbacks are ignored.
        if (dy <= 0 || isLoadingData || isDataHasBeanLoadOver) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and passes this check; staggered grids do
        // not, and they never trigger loading.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // Example: with 21 items, a last visible position of 20 triggers loading; an empty adapter
        // never does.
        if (itemCount > 0 && lastVisible >= itemCount - 1) {
            // The flag is set before the call so scroll events arriving while the page loads are
            // ignored.
            isLoadingData = true;
            loadMoreData();
        }
    }

    public boolean isLoadingData() {
        return isLoadingData;
    }

    public void setLoadingData(boolean loadingData) {
        isLoadingData = loadingData;
    }

    public boolean isDataHasBeanLoadOver() {
        return isDataHasBeanLoadOver;
    }

    public void setDataHasBeanLoadOver(boolean dataHasBeanLoadOver) {
        isDataHasBeanLoadOver = dataHasBeanLoadOver;
    }
}
