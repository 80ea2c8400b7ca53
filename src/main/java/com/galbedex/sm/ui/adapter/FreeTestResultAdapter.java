/*
 * Lists the sections of a free test result, loaded once in the constructor from the result's data
 * list. Each row binds a title, a tips line that is hidden when empty, and content rendered as
 * HTML through StringUtils.loadHtml.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestValue;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

/**
 * 免费测试结果的分段列表：每段有标题、提示和内容（内容为 HTML）。
 */
public class FreeTestResultAdapter extends BaseRVAdapter<SmPayTestValue> {

    private final Activity activity;

    public FreeTestResultAdapter(Activity activity, SmPayTestResult result) {
        this.activity = activity;
        // A null result, or one with no data, leaves the list empty instead of failing.
        if (result != null && result.getData() != null) {
            addDataList(result.getData());
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_free_test_result, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        SmPayTestValue value = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        viewHolder.setText(R.id.free_result_item_title, value.getTitle());
        TextView tipsView = (TextView) viewHolder.getView(R.id.free_result_item_tips);
        // Visibility is set in both branches because a recycled row may still carry the other
        // state from a previous item.
        if (TextUtils.isEmpty(value.getTips())) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(value.getTips());
        }
        StringUtils.loadHtml((TextView) viewHolder.getView(R.id.free_result_item_content), value.getContent());
    }
}
