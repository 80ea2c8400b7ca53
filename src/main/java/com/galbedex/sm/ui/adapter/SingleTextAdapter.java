/*
 * Shows a list of strings as endlessly repeating rows. The item count starts at items.size() and
 * grows by another items.size() each time the last row is bound, and position modulo the size
 * picks the text. Text segments between '#' marks are drawn blue. The first holder is kept so
 * getLineHeight can measure one line in pixels. setItems must be called with a non-empty list
 * before any binding.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;

import java.util.List;
import java.util.regex.Pattern;

public class SingleTextAdapter extends RecyclerView.Adapter{

	private List<String> items;

	/**
	 * The number of rows reported to the RecyclerView. It only grows, except when setItems resets
	 * it.
	 */
	private int totalCount;
	
	/**
	 * Starts as 40dp converted to pixels and is replaced by a measured value once a holder exists.
	 */
	private int lineHeight;
	
	private Pattern hashPattern; 


	/**
	 * The first holder ever created. getLineHeight measures it.
	 */
	private SingleTextViewHolder firstViewHolder; 
	
	public SingleTextAdapter(Context context) {
		lineHeight=DensityUtil.dip2px(context, 40.0F);
		hashPattern=Pattern.compile("#(.*)#");
	}
	

	public SingleTextViewHolder createSingleTextHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_text, parent, false);
		SingleTextViewHolder holder= new SingleTextViewHolder(view);
		if(firstViewHolder==null){
			firstViewHolder=holder;
		}
		return holder;
	}

	public void bindSingleTextHolder(final SingleTextViewHolder holder, int position) {
		// The insertion is posted, so notifyItemRangeInserted does not run during the bind itself.
		// With 5 items, binding position 4 raises totalCount from 5 to 10 and inserts rows 5 to 9.
		if(position>=totalCount-1){//当滚动到最后一个holder时，加载新的holder（复用该数据）
			holder.textView.post(new Runnable() {
				
				@Override
				public void run() {
					int start =totalCount;
					totalCount += items.size();
					notifyItemRangeInserted(start, totalCount - start);//无限滚动
				}
			});
		}
		// Wraps the position, so with 5 items position 7 shows item 2. An empty list would divide
		// by zero here.
		int pos=position%items.size();//每次加载items.size()个holder
		String info=items.get(pos);
		// For "x#Tom#y#Ann#" the split gives ["x","Tom","y","Ann"], so segments 1 and 3 are the
		// marked names. In the cleaned text "xTomyAnn", Tom spans 1 to 4 and Ann spans 5 to 8. A
		// segment holding a double quote is not found after cleaning and gets no span.
		String[] strings=info.split("#");
		info=info.replace("#", "").replace("\"", "");
		SpannableString string=new SpannableString(info);
		if(strings.length>=4){
			int p=info.indexOf(strings[1]);
			if(p>-1){
				string.setSpan(new ForegroundColorSpan(Color.BLUE), p, p+strings[1].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);;
			}
			p=info.indexOf(strings[3]);
			if(p>-1){
				string.setSpan(new ForegroundColorSpan(Color.BLUE), p, p+strings[3].length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);;
			}
			
		}

		holder.textView.setText(string);
		holder.textView.post(new Runnable() {
			
			@Override
			public void run() {
				if(firstViewHolder==null){
					firstViewHolder=holder;
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return totalCount;
	}
	/**
	 * Resets the count to one copy of the list and refreshes everything.
	 */
	public void setItems(List<String> items){
		this.items=items;
		this.totalCount=items.size();
		notifyDataSetChanged();
	}


	class SingleTextViewHolder extends RecyclerView.ViewHolder {

		private TextView textView;
		public SingleTextViewHolder(View itemView) {
			super(itemView);
			textView=(TextView) itemView.findViewById(R.id.item_rank_comment_text);
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		bindSingleTextHolder((SingleTextViewHolder)arg0, arg1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return createSingleTextHolder(arg0, arg1);
	}
	
	/**
	 * Divides the first holder's measured height by its line count, so 120px over 3 lines gives
	 * 40. With no holder the 40dp default is returned, and with zero lines the whole height is
	 * returned.
	 */
	public int getLineHeight(){
		if(firstViewHolder!=null){
			lineHeight=firstViewHolder.textView.getMeasuredHeight();
			int lines=firstViewHolder.textView.getLineCount();
			if(lines>0){
				lineHeight=lineHeight/lines;
			}
		}
		return lineHeight;
	}

}
