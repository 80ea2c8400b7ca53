/*
 * Binds one row for each category in a combined search result, titling it with the category name
 * looked up from its kind. The name is wrapped in quotes, and the second text is always 查看全部.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.dao.json.bean.OverallSituation;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

/**
 * 综合搜索的结果概况：每行是一个有结果的分类（按 kind：1 用户名、2 大师、3 资讯、4 自测、5 悬赏），
 * 点击后切换到该分类的结果。
 */
public class OverallSituationAdapter extends BaseRVAdapter<OverallSituation> {

    /**
     * Indexed directly by kind, so index 0 is 全部 and 1 to 5 match the kinds; e.g. kind 3 gives 资讯.
     */
    private static final String[] KIND_NAMES = {"全部", "用户名", "大师", "资讯", "自测", "悬赏"};

    private final Fragment fragment;

    public OverallSituationAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_overall_situation, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        OverallSituation situation = getData().get(position);
        int kind = situation.getKind();
        // A kind below 0 or above 5 shows 其它 instead of throwing.
        String name = kind >= 0 && kind < KIND_NAMES.length ? KIND_NAMES[kind] : "其它";
        ((SparseArrayViewHolder) holder).setText(R.id.overall_situation_title, "“" + name + "”相关结果")
                .setText(R.id.overall_situation_more, "查看全部");
    }
}
