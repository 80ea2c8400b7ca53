/*
 * Binds ranking entries into rows that show an avatar, a name, a rank label, total gold, a
 * good-rating value and an accept count with their values colored, and a cleaned-up personal sign.
 * The avatar URL goes through HttpStringUtil.getImageRealUrl before ImageLoader loads it against
 * the fragment. The rank label is taken from the list position, so the data list must already be
 * in ranking order. A null entry is skipped and its row keeps earlier content.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RankingListAdapter extends BaseRVAdapter<TotalRank> {

    private Fragment fragment;

    public RankingListAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rankinglist_item_layout, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        TotalRank rank = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        if (rank != null) {
            String url = rank.getUserHeadUrl();
            ImageLoader.getInstance().load(fragment, HttpStringUtil.getImageRealUrl(url),  (ImageView) viewHolder.getView(R.id.user_head));
            // A null first name skips setText, so a recycled row keeps the name it showed before.
            if (rank.getFirstname() != null) {
                viewHolder.setText(R.id.ranking_name, rank.getFirstname());
            }
            // Ranks are 1-based: position 0 shows "NO.1".
            viewHolder.setText(R.id.rank_pm_text, "NO." + (position + 1));
            viewHolder.setText(R.id.ranking_gold, "总收入 : " + rank.getTotalPoints() + " 金币");
            // The range given to SMTextUtils.getBuilder starts at 6, the length of the "好评率 : "
            // prefix, and ends at the text length, so only the appended value gets the red color.
            String text = "好评率 : " + rank.getGoodOdds();
            ((TextView) viewHolder.getView(R.id.rank_hpl_txt)).setText(SMTextUtils.getBuilder(text, "#FF0200", 6, text.length()));
            // Start 5 is the length of the "采纳 : " prefix, so again only the count after it is
            // colored.
            text = "采纳 : " + rank.getCnts();
            ((TextView) viewHolder.getView(R.id.ranking_accept)).setText(SMTextUtils.getBuilder(text, "#FF0200", 5, text.length()));
            // A sign made only of spaces has a length above zero, so it passes this check and is
            // trimmed to empty. The sign goes through trim, then SMTextUtils.ToDBC, then
            // formatSign.
            if (rank.getFrameOfMind() != null && rank.getFrameOfMind().length() > 0) {
                viewHolder.setText(R.id.ranking_sign, formatSign(SMTextUtils.ToDBC(rank.getFrameOfMind().trim())));
            } else {
                viewHolder.setText(R.id.ranking_sign, "这位大师太忙了，一直没更新自己的状态！");
            }
        }
    }

    /**
     * 转换一些特殊符号
     *
     * @throws PatternSyntaxException
     */
    private String formatSign(String sign) throws PatternSyntaxException {
        // Full-width 【, 】 and ！ become ASCII [, ] and !, then 『 and 』 are deleted and the result
        // trimmed, so "【新】好！『赞』" becomes "[新]好!赞". The pattern is compiled again on each call.
        sign = sign.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
        Pattern p = Pattern.compile("[『』]");
        Matcher m = p.matcher(sign);
        sign = m.replaceAll("");
        return sign.trim();

    }
}
