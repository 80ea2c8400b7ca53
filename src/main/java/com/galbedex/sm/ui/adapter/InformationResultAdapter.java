/*
 * Binds each question item of a result list into the item_information_result layout as a photo, a
 * bracketed type label and a title. Items come from the base adapter's data list by position. The
 * photo URL is completed when it is relative, then loaded through ImageLoader with the fragment
 * and the item's image view. A null item is skipped, so its recycled views keep whatever they
 * showed before.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

public class InformationResultAdapter extends BaseRVAdapter<SmAskQuestionJson> {

    /**
     * Passed to every ImageLoader.load call made while binding.
     */
    private Fragment fragment;

    public InformationResultAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_result, parent, false);
        return new SparseArrayViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position,
                                        int viewType) {
        SmAskQuestionJson smAskQuestionJson = getData().get(position);
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
        if (smAskQuestionJson != null) {
            String url = smAskQuestionJson.getPhotoUrl();
            // A relative photo path gets the media host prefixed. A path starting with "http:" or
            // "https:" is used as it is, and a null or empty path reaches the loader unchanged.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "http://test.media.example/sm/media/" + url;
            }
            ImageLoader.getInstance().load(fragment, url,  (ImageView) holder.getView(R.id.item_infor_img));
            // A null or empty type name falls back to the fixed label 【资讯】. Any other name is
            // wrapped in the same full-width brackets, so a type "新闻" shows as 【新闻】.
            if (smAskQuestionJson.getTypeName() != null && smAskQuestionJson.getTypeName().length() > 0) {
                holder.setText(R.id.item_infor_type_txt, "【" + smAskQuestionJson.getTypeName() + "】");
            } else {
                holder.setText(R.id.item_infor_type_txt, "【资讯】");
            }
            // The title is cut just after its first full-width closing bracket, so "【tip】Rest
            // well" shows as "Rest well". A title without that bracket is shown whole.
            if (smAskQuestionJson.getAskTitle() != null && smAskQuestionJson.getAskTitle().contains("】")) {
                String text =smAskQuestionJson.getAskTitle();
                holder.setText(R.id.item_infor_title_txt,
                        text.substring(text.indexOf("】") + 1));
            } else {
                // Concatenating with "" turns a null title into the four-letter text "null"
                // instead of passing null to setText.
                holder.setText(R.id.item_infor_title_txt, smAskQuestionJson.getAskTitle() + "");

            }

        }
    }

}
