/*
 * Binds gold-check ad rows, each with a title, a message, a count text and an icon, and colours
 * the texts and the title background per item. The colour starts as the red resource and is
 * replaced by the item's own colour string when one is set. It is swapped for the grey line colour
 * when the adapter is disabled or the item is not open. setEnabled flips that state for every row
 * by rebinding the whole list.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.CheckGoldAdJson;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

public class CheckGoldAdAdapter extends BaseRVAdapter<CheckGoldAdJson> {
    /**
     * Taken from the first parent in onCreateItemViewHolder. Binding relies on it, which works
     * because RecyclerView creates a holder before binding it.
     */
    private Context context;
    private boolean enabled = true;

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        return new SparseArrayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_include_check_gold_ad, parent, false));
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        CheckGoldAdJson json = getData().get(position);
        String s = json.getColor();
        int color = 0;
        // Default to red when no color is configured
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            color = context.getColor(R.color.btn_red);
        }else {
            color = context.getResources().getColor(R.color.btn_red);
        }
        if (!TextUtils.isEmpty(s)) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such
            // as "ff0000" without a leading #.
            color = Color.parseColor(s);
        }
        SparseArrayViewHolder arrayViewHolder = (SparseArrayViewHolder) holder;
        TextView itemCheckGoldTitle = (TextView) arrayViewHolder.getView(R.id.item_check_gold_title);
        TextView itemCheckGoldTips1 = (TextView) arrayViewHolder.getView(R.id.item_check_gold_tips1);
        TextView itemCheckGoldTips2 = (TextView) arrayViewHolder.getView(R.id.item_check_gold_tips2);
        TextView itemCheckGoldCount = (TextView) arrayViewHolder.getView(R.id.item_check_gold_count);
        ImageView itemCheckGoldIv = (ImageView) arrayViewHolder.getView(R.id.item_check_gold_iv);
        // The icon shows only when the adapter is enabled and the item's open value equals 1;
        // every other case falls to the grey colour.
        if (enabled && json.getOpen() == 1) {
            itemCheckGoldIv.setVisibility(View.VISIBLE);
            if (color != 0) {
                itemCheckGoldTips1.setTextColor(color);
                itemCheckGoldTips2.setTextColor(color);
                itemCheckGoldCount.setTextColor(color);
                arrayViewHolder.getView(R.id.item_check_gold_title_bg).setBackgroundColor(color);
            }
        } else {
            itemCheckGoldIv.setVisibility(View.GONE);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                color = context.getColor(R.color.line_dd);
            }else{
                color = context.getResources().getColor(R.color.line_dd);
            }
        }
        // Applies whichever colour was chosen above. A configured fully transparent colour parses
        // to 0 and is skipped, so those views keep the colours of whatever item this holder showed
        // before.
        if (color != 0) {
            itemCheckGoldTips1.setTextColor(color);
            itemCheckGoldTips2.setTextColor(color);
            itemCheckGoldCount.setTextColor(color);
            arrayViewHolder.getView(R.id.item_check_gold_title_bg).setBackgroundColor(color);
        }
        itemCheckGoldTitle.setText(json.getTitle());
        itemCheckGoldTips1.setText(json.getMessage());
        itemCheckGoldCount.setText(json.getTime());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }
}
