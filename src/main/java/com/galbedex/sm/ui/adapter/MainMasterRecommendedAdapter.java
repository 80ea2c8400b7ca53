/*
 * Feeds a ticker of master recommendations that seems endless: it reports LOOP_COUNT items and
 * maps each position back onto the data with modulo. setData copies the list without notifying, so
 * the caller must refresh. getHeight turns 32 dp into pixels and sets it on each inflated row, so
 * scrolling by that amount moves exactly one row.
 */
package com.galbedex.sm.ui.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.dao.entity.SmFreeInfo;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费测试页顶部的大师推荐滚动条：每行一条推荐（大师名 + 内容），一次显示一行，
 * 行高为 getHeight()；条目循环排列，供定时向上滚动。
 */
public class MainMasterRecommendedAdapter extends RecyclerView.Adapter<SparseArrayViewHolder> {

    /** 每行高度（dp） */
    private static final int ROW_HEIGHT_DP = 32;
    /** 循环显示时的总行数上限 */
    private static final int LOOP_COUNT = 10000;

    private final List<SmFreeInfo> data = new ArrayList<>();

    public void setData(List<SmFreeInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    /**
     * 一行的高度（像素）
     */
    public int getHeight() {
        // Uses the system display density and adds 0.5 to round; e.g. density 3.0 gives 96 px.
        return (int) (ROW_HEIGHT_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public SparseArrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_recommended, parent, false);
        view.getLayoutParams().height = getHeight();
        return new SparseArrayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SparseArrayViewHolder holder, int position) {
        SmFreeInfo info = data.get(position % data.size());
        holder.setText(R.id.master_recommended_name, TextUtils.isEmpty(info.getUserName()) ? "" : info.getUserName())
                .setText(R.id.master_recommended_content, info.getContent());
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()) {
            return 0;
        }
        // A single item is not looped, and an empty list returns 0, so onBindViewHolder never
        // takes a modulo by zero.
        return data.size() == 1 ? 1 : LOOP_COUNT;
    }
}
