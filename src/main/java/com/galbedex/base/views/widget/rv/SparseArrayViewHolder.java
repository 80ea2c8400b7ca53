/*
 * Caches an item's child views by id so repeated binds skip findViewById. getView fills the cache
 * lazily, and setText builds on it and returns the holder for chained calls.
 */
package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用 ViewHolder：按 id 查找子 View 并缓存，免去为每种条目写 ViewHolder
 */
public class SparseArrayViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public SparseArrayViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 按 id 取子 View，找到后缓存；找不到时返回 null
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        // Only hits are cached; an absent id is searched again on every call and yields null.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is assigned.
        return (T) view;
    }

    /**
     * 给 id 对应的 TextView 设置文字
     */
    public SparseArrayViewHolder setText(int id, CharSequence text) {
        // The id must name a TextView in this item, since the result is used without a null check.
        TextView textView = getView(id);
        textView.setText(text);
        return this;
    }
}
