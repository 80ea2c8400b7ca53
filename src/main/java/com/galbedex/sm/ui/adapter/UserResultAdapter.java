/*
 * Binds user search results into rows with an avatar, a user name and a sign. The avatar URL goes
 * through HttpStringUtil.getImageRealUrl before ImageLoader loads it against the fragment. A blank
 * sign is replaced by a placeholder sentence whose pronoun depends on the user's sex value. A null
 * user is skipped and its row keeps earlier content.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.Locale;

public class UserResultAdapter extends BaseRVAdapter<UserSystem>{

    /**
     * Passed to ImageLoader.load when binding the avatar.
     */
    private Fragment fragment;

    public UserResultAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_result, parent, false);
        return new SparseArrayViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
        UserSystem userSystem = getData().get(position);
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
        if (userSystem != null) {
            String url = userSystem.getUserHeadUrl();
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(url),  (ImageView) holder.getView(R.id.user_head));

            // A null name is set as empty text, so a recycled row does not keep the previous
            // user's name.
            if (userSystem.getUserName() != null) {
                holder.setText(R.id.item_user_name, userSystem.getUserName());
            } else {
                holder.setText(R.id.item_user_name, "");
            }
            String mind = userSystem.getFrameOfMind();
            // Trimming is used only to test for blankness. A sign with text is shown untrimmed,
            // spaces included.
            if (mind != null && mind.trim().length() > 0) {
                holder.setText(R.id.item_userdes_txt, mind);
            } else {
                // A sex value of 1 selects "他", and any other value selects "她". %1s inserts it
                // into the placeholder sentence.
                boolean sex = userSystem.getSex() == 1;
                String sign = String.format(Locale.CHINESE, "个性签名: %1s太懒了，还没更新自己的状态！", sex ? "他" : "她");
                holder.setText(R.id.item_userdes_txt, sign);
            }
        }

    }

}
