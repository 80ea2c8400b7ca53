/*
 * Fills each row of the comment-item layout with blank text, a hidden "more" row and a zero
 * rating, so the list shows the layout's shape without any comment data. Nothing from the data
 * list ends up in the views.
 */
package com.galbedex.qince.master;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.qince.R;

public class EmptyAppraisedAdapter extends BaseRVAdapter {

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View examView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_master_info_comment_item, parent, false);
        return new SparseArrayViewHolder(examView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        // Holders are recycled, so the "more" row is hidden and every field is reset on each bind
        // instead of relying on the layout's defaults.
        viewHolder.getView(R.id.item_master_more_layout).setVisibility(View.GONE);
        getData().get(position);
        viewHolder.setText(R.id.item_master_username_tv, "")
                .setText(R.id.item_master_type_tv, "")
                .setText(R.id.item_master_content_tv, "")
                .setText(R.id.item_master_time_tv, "");
        RatingBar ratingBar = (RatingBar) viewHolder.getView(R.id.ratingBar);
        ratingBar.setRating(0);
    }

}
