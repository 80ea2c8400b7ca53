/*
 * Fills each row of a ranking list from a TotalRank entry. A row shows the avatar, the name, the
 * points, the rating, two capped counts, a signature, a rank number, a chat button, the online
 * status and an optional trial image. The signature is cleaned first by fullWidthToHalf and then
 * by normalizePunctuation. The Activity given to the constructor is used for image loading, the
 * online-status setup and the chat check.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.TotalRank;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RankAdapter extends BaseRVAdapter<TotalRank> {
	private Activity activity;
	public RankAdapter(Activity activity) {
		this.activity=activity;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_rank, parent, false);
		return new RankViewHolder(view);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
		RankViewHolder rankViewHolder = (RankViewHolder) holder;
		// A null entry returns before any view of the holder is touched.
		final TotalRank rank = getData().get(position);
		if (rank == null) {
			return;
		}
		ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(rank.getUserHeadUrl()),
				rankViewHolder.avatarView, R.drawable.icon_head_circle_default);

		String firstname = rank.getFirstname();
		if (TextUtils.isEmpty(firstname)) {
			rankViewHolder.nameView.setText(R.string.str_unnamed_name);
		} else {
			rankViewHolder.nameView.setText(firstname);
		}
		rankViewHolder.incomeView.setText("" + rank.getTotalPoints());

		String goodOdds = rank.getGoodOdds();
		if (!TextUtils.isEmpty(goodOdds)) {
			rankViewHolder.ratingView.setText(goodOdds);
			// Only the exact string "100.0%" is shortened to "100%". Other values such as "98.5%"
			// are shown as given, and an empty or null value shows "0%".
			if(rank.getGoodOdds().equals("100.0%")){
				rankViewHolder.ratingView.setText("100%");
			}
		} else {
			rankViewHolder.ratingView.setText("0%");
		}
		// Values longer than six characters are capped, so 1234567 becomes "999999+" while 999999
		// is shown unchanged.
		String answercount = "" + rank.getAnswercount();
		if(answercount.length()>6){
			answercount="999999+";
		}
		rankViewHolder.answerCountView.setText(answercount);
		String cnts = "" + rank.getCnts();
		if(cnts.length()>6){
			cnts="999999+";
		}
		rankViewHolder.orderCountView.setText(cnts);

		String frameOfMind = rank.getFrameOfMind();
		if (frameOfMind == null || TextUtils.isEmpty(frameOfMind.trim())) {
			rankViewHolder.signView.setText(R.string.master_unupdated_sign);
		} else {
			frameOfMind = fullWidthToHalf(frameOfMind);
			frameOfMind = normalizePunctuation(frameOfMind);
			rankViewHolder.signView.setText(frameOfMind);
		}
		// The rank number comes from the adapter position, not from the entry, so position 0 shows
		// "1".
		rankViewHolder.rankNoView.setText(""+(position+1));
		
		// Both branches set visibility because holders are recycled; a hidden button must not stay
		// visible from an earlier row.
		if(rank.getQc_price()!=0){
			rankViewHolder.chatButton.setVisibility(View.VISIBLE);
		}else{
			rankViewHolder.chatButton.setVisibility(View.GONE);
		}
		// The listener captures the final rank of this bind, so a click acts on the entry
		// currently shown in the row.
		rankViewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkChatOrOrder(rank);
			}
		});
		
		CommentUISetUtil.setupMasterOnlineStauts(activity, rankViewHolder.onlineView,rank.getOnline(),true);

		// The trial image is loaded only when trial equals 1. Any other value hides the view,
		// again because a recycled holder may still show it.
		if(rank.getTrial()==1){
			rankViewHolder.onetimeView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().load(activity, HttpStringUtil.getRealUrl(rank.getTrialimg()), rankViewHolder.onetimeView);
		}else{
			rankViewHolder.onetimeView.setVisibility(View.GONE);

		}

	}
	/**
	 * Hands the row's entry to Qince.checkCanChatOrOrder together with the stored Activity.
	 */
	private void checkChatOrOrder(final TotalRank rank){
		Qince.checkCanChatOrOrder(activity, rank);
	}
	
	/**
	 * Maps U+3000 to an ASCII space. It shifts each char strictly between U+FF00 and U+FF5F (that
	 * is, U+FF01 to U+FF5E) down by 65248, so 'Ａ' (65313) becomes 'A' (65). All other chars are
	 * kept.
	 */
	public String fullWidthToHalf(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);

            }
        }
        String returnString = new String(c);

        return returnString;
    }
	
	/**
	 * Turns the corner brackets into square brackets and the fullwidth exclamation mark into '!'.
	 * It then deletes 『 and 』 and trims the ends. The patterns are fixed literals with no regex
	 * metacharacters.
	 */
	public String normalizePunctuation(String word) throws PatternSyntaxException {
	    word = word.replaceAll("【", "[");
	    word = word.replaceAll("】", "]");
	    word = word.replaceAll("！", "!");
	    Pattern puncs = Pattern.compile("[『』]");
	    Matcher m = puncs.matcher(word);
	    word = m.replaceAll("").trim();
	    return word;
	}

	/**
	 * Looks up every child view once in the constructor, so binding only sets values.
	 */
	public class RankViewHolder extends RecyclerView.ViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView incomeView;
		private TextView ratingView;
		private TextView orderCountView;
		private TextView signView;
		private TextView rankNoView;
		private Button chatButton;
		private TextView answerCountView;
		private TextView onlineView;
		private ImageView onetimeView;
		

		
		public RankViewHolder(View itemView) {
			super(itemView);
			avatarView = (ImageView) itemView.findViewById(R.id.sriv_avatar);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			incomeView = (TextView) itemView.findViewById(R.id.tv_total_income);
			
			ratingView = (TextView) itemView.findViewById(R.id.item_rank_pingfen);
			orderCountView = (TextView) itemView.findViewById(R.id.item_rank_order_count);
			
			signView = (TextView) itemView.findViewById(R.id.tv_sign);
			rankNoView = (TextView) itemView.findViewById(R.id.ttv_ranking_no);
			chatButton= (Button) itemView.findViewById(R.id.item_rank_chat);
			
			answerCountView = (TextView) itemView.findViewById(R.id.item_rank_answer);
			onlineView= (TextView) itemView.findViewById(R.id.item_rank_online);
			onetimeView= (ImageView) itemView.findViewById(R.id.item_rank_onetime);
		}
	}
	
	

}
