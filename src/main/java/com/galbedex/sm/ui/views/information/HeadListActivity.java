/*
 * Base for detail screens whose RecyclerView shows one head item above a paged list; both are
 * VLayout sub-adapters under a pull-to-refresh frame. initList stores the views and adapters,
 * builds the layout and asks for page one. createVLayoutSubAdapters adds the head first and the
 * rows second, so the head stays on top. Subclasses turn loaded data into screen content through
 * showHead and showPage.
 */
package com.galbedex.sm.ui.views.information;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 详情页的列表：上面一条头（动态或话题），下面分页的列表（评论或动态），下拉刷新重读第一页。
 * 子类在 initViewsAndEvents 里调用 initList，在 loadData 里用 showHead / showPage 放入数据。
 */
abstract class HeadListActivity<H> extends BaseListActivity {

    private RecyclerView recyclerView;
    private RowAdapter<H> headAdapter;
    private BaseVLayoutAdapter listAdapter;
    private String noDataMsg;

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** Ties the pull-to-refresh and the list (the head above the paged rows), then asks for page one. */
    void initList(int refreshId, int listId, RowAdapter<H> head, BaseVLayoutAdapter list, String noDataMsg) {
        recyclerView = (RecyclerView) findViewById(listId);
        setPtrFrameLayout((PtrFrameLayout) findViewById(refreshId));
        headAdapter = head;
        listAdapter = list;
        this.noDataMsg = noDataMsg;
        // This runs after the fields are set because createVLayoutSubAdapters reads headAdapter,
        // listAdapter and noDataMsg.
        initRecyclerViewWithVLayout();
        loadData(getDefaultPageOne());
    }

    @Override
    protected void createVLayoutSubAdapters(List listAdapters) {
        // The order of adding is the order on screen: the head, then the rows.
        listAdapters.add(headAdapter);
        listAdapters.add(listAdapter);
        vLayoutAdater.setNoDataMsg(noDataMsg);
    }

    void showHead(H head) {
        // Cleared first, so only the latest head is shown.
        headAdapter.cleanData();
        headAdapter.addData(head);
        headAdapter.notifyDataSetChanged();
    }

    /** Page one replaces the rows; later pages only append. */
    void showPage(int page, List rows) {
        if (page == getDefaultPageOne()) {
            listAdapter.cleanData();
        }
        // A null page adds nothing but still refreshes the list, so a null page one leaves the
        // list empty.
        if (rows != null) {
            listAdapter.addDataList(rows);
        }
        listAdapter.notifyDataSetChanged();
    }

    /** A one-column list whose rows share one layout. */
    abstract static class RowAdapter<T> extends BaseVLayoutAdapter<T> {

        private final int layoutId;

        RowAdapter(int layoutId) {
            this.layoutId = layoutId;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            // Every view type maps to the one layout given to the constructor.
            return layoutId;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Casts the holder and passes the item at this position to the subclass's bind.
            bind((SparseArrayViewHolder) viewHolder, getData().get(position));
        }

        abstract void bind(SparseArrayViewHolder holder, T item);
    }
}
