/* Stand-in for Alibaba's vlayout library (not served by any registry here): a small working
   replacement built on the support library's GridLayoutManager (itself a LinearLayoutManager).
   Each row is split into as many spans as the sub-adapters' LayoutHelpers need, so one-column,
   single and grid sections can follow one another in one vertical list. */
package com.alibaba.android.vlayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays out the items of a DelegateAdapter: each item takes the share of a row that its
 * sub-adapter's LayoutHelper asks for.
 */
public class VirtualLayoutManager extends GridLayoutManager {
    private DelegateAdapter delegateAdapter;
    private boolean decorationAdded;

    public VirtualLayoutManager(Context context) {
        super(context, 1);
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (delegateAdapter == null || position < 0 || position >= delegateAdapter.getItemCount()) {
                    return getSpanCount();
                }
                int helperSpans = delegateAdapter.getHelperSpanCount(position);
                return Math.max(1, getSpanCount() / helperSpans);
            }
        });
    }

    void setDelegateAdapter(DelegateAdapter delegateAdapter) {
        this.delegateAdapter = delegateAdapter;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (!decorationAdded) {
            decorationAdded = true;
            // The gap a LinearLayoutHelper asks for goes above every item after its section's first row.
            view.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getChildAdapterPosition(child);
                    if (delegateAdapter == null || parent.getAdapter() != delegateAdapter
                            || position == RecyclerView.NO_POSITION || position >= delegateAdapter.getItemCount()) {
                        outRect.set(0, 0, 0, 0);
                        return;
                    }
                    outRect.set(0, delegateAdapter.getItemGap(position), 0, 0);
                }
            });
        }
    }
}
