/*
 * Binds a master's evaluations from BaseRVAdapter's data. The level drives both the star rating
 * and a good, neutral or bad label, and the text falls back to fixed messages. Rows are inflated
 * with the hosting fragment's context.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.galbedex.base.dao.entity.MasterEvaluation;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

/**
 * 大师收到的评价：星级（1-5）、好/中/差评和评价内容；系统默认的五星评价（isDefault 为 -1）注明“默认好评”。
 */
public class EvaluationAdapter extends BaseRVAdapter<MasterEvaluation> {

    private final Fragment fragment;

    public EvaluationAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_master_evaluation, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        MasterEvaluation evaluation = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        int level = evaluation.getMa_level();
        ((RatingBar) viewHolder.getView(R.id.evaluation_rating)).setRating(level);
        String levelText;
        // Level 4 or higher is good, 3 is neutral, and anything else, including 0 or negative
        // values, is bad; e.g. level 2 shows 差评.
        if (level >= 4) {
            levelText = "好评";
        } else if (level == 3) {
            levelText = "中评";
        } else {
            levelText = "差评";
        }
        viewHolder.setText(R.id.evaluation_level, levelText);
        String content = evaluation.getMa_content();
        // A default evaluation always shows 默认好评 whatever its stored content; only non-default
        // ones with empty content get the placeholder text.
        if (evaluation.getIsDefault() == -1) {
            content = "默认好评";
        } else if (TextUtils.isEmpty(content)) {
            content = "用户没有填写评价内容";
        }
        viewHolder.setText(R.id.evaluation_content, content);
    }
}
