/*
 * Shows a capped list of comments in the comment-item layout. getItemCount limits how many rows
 * the base adapter asks for, and onBindItemViewHolder uses that capped count to decide which row
 * gets the "more" link. Each bound row formats the comment's creation time, fills the rating bar
 * and loads the commenter's avatar. The activity and user passed to the constructor are kept for
 * inflating views, loading images and the "more" link's intent.
 */
package com.galbedex.qince.master;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.MasterAppraisedJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.qince.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MasterAppraisedAdapter extends BaseRVAdapter<MasterAppraisedJson> {
    private BaseActivity activity;
    private UserSystem user;

    private final static int MAX_VISIBLE_COUNT = 5;

    public MasterAppraisedAdapter(BaseActivity activity, UserSystem user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_master_info_comment_item, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        // Hidden first because a recycled holder may have been the last row before; only the row
        // that is currently last turns it back on.
        viewHolder.getView(R.id.item_master_more_layout).setVisibility(View.GONE);
        // Uses the capped count, so with 8 comments the link appears on row index 4 rather than 7.
        // The link opens EvaluationActivity with the user passed to the constructor as the "user"
        // extra.
        if (position == getItemCount() - 1) {
            viewHolder.getView(R.id.item_master_more_layout).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.item_master_more_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SmApplication.ACTION_HEADER+".EvaluationActivity");
                    intent.putExtra("user",user);
                    activity.startActivity(intent);
                }
            });
        }
        MasterAppraisedJson commentJson = getData().get(position);
        // createtime is parsed as a decimal string of epoch milliseconds. A null or non-numeric
        // value makes Long.valueOf throw while the row is being bound.
        long millis=Long.valueOf(commentJson.getCreatetime()).longValue();
        Date date = new Date(millis);
        SimpleDateFormat sdf = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
        // Two-digit year, so a time in 2023 is shown as "23-..." followed by a 24-hour clock time.
        sdf.applyPattern("yy-MM-dd HH:mm:ss");
        viewHolder.setText(R.id.item_master_username_tv, commentJson.getUsername())
                .setText(R.id.item_master_type_tv, commentJson.getStname())
                .setText(R.id.item_master_content_tv, commentJson.getMaContent())
                .setText(R.id.item_master_time_tv, sdf.format(date));
        RatingBar ratingBar = (RatingBar) viewHolder.getView(R.id.ratingBar);
        // A comment with no level is shown with 4 stars, not 0.
        if(commentJson.getMaLevel()==null){
        	ratingBar.setRating(4);
        }else{
        	ratingBar.setRating(commentJson.getMaLevel());
        }
        ImageView headIv = (ImageView) viewHolder.getView(R.id.item_master_head_iv);
        String url = HttpStringUtil.getImageRealUrl(commentJson.getUserhead());
        ImageLoader.getInstance().loadCircle(activity, url, headIv);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Show at most MAX_VISIBLE_COUNT comments
        if (getData().size() > MAX_VISIBLE_COUNT) {
            // Only the surplus data rows are taken off, so any extra rows that super counts stay.
            // With 8 comments and no extra rows the count is 8 - 8 + 5 = 5.
            count = count - getData().size() + MAX_VISIBLE_COUNT;
        }
        return count;
    }
}
