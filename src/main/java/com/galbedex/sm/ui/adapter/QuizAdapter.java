/*
 * Binds question summaries into quiz_item rows, showing the ask date, a photo, the description,
 * the reward and the reply count. Rows are inflated with the inflater built once from the activity
 * in the constructor. Images are loaded through the shared ImageLoader using that same activity.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

public class QuizAdapter extends BaseRVAdapter<SmAskQuestionJson> {

    private Activity activity;
    private LayoutInflater inflater;

    public QuizAdapter(Activity activity) {
        this.activity = activity;
        // The inflater is created once here and reused for every row that onCreateItemViewHolder
        // makes.
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.quiz_item, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
        SmAskQuestionJson json = getData().get(position);
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;

        if(json.getAskTime() != null){
            // Only the text before the first space is shown, so a value of "A B" displays "A". A
            // value with no space is shown whole.
            holder.setText(R.id.quiz_time_txt, json.getAskTime().split(" ")[0] );
        }

        String imgUrl = json.getPhotoUrl();

        ImageView imageView = (ImageView) holder.getView(R.id.quiz_img);

        if(imgUrl != null && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://"))
            imgUrl = "http://test.media-server.example/sm/media/"+imgUrl;

        ImageLoader.getInstance().load(activity, imgUrl, imageView);

        TextView contentText = (TextView) holder.getView(R.id.quiz_content_txt);

        // Null or empty descriptions fall back to the default_mood string resource; any other
        // description is shown trimmed.
        if (json.getQueDes() != null && json.getQueDes().length() > 0) {
            contentText.setText(json.getQueDes().trim());
        }else {
            contentText.setText(R.string.default_mood);
        }

        TextView goldTxt = (TextView) holder.getView(R.id.quiz_gold_txt);

        // The reward is shown only when it is positive; otherwise the text is cleared.
        if (json.getPayPoint() > 0)
            goldTxt.setText(json.getPayPoint() + "");
        else
            goldTxt.setText("");

        // The reply count is appended after the fixed label that stays in front of it.
        holder.setText(R.id.quiz_replynum_txt, "回复 : " + json.getReplyCount());

    }
}
