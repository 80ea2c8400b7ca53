/*
 * Shows a grid of prepaid options, each cell holding a name plus an optional gift label. getView
 * recycles cells through a GridItemHolder kept as the view tag. It picks the plain or the activity
 * background depending on whether the item's freegift text is present. It then hands that text to
 * applyGiftStyle, which puts the deposit_activity_gift text style on part of it, and when no rule
 * matches the text is set unstyled.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbedex.base.dao.entity.PrepaidJsonB;
import com.galbedex.sm.R;

import java.util.List;

public class DepositGridAdapter extends BaseAdapter {
	private List<PrepaidJsonB> items;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show up on the
	 * next refresh.
	 */
	public DepositGridAdapter(Context context, LayoutInflater inflater,
			List<PrepaidJsonB> items) {
		super();
		this.context = context;
		this.inflater = inflater;
		this.items = items;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// 最后一项不显示
		return items != null ? items.size() - 1 : 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int positon) {
		return getPrepaidItem(positon);
	}

	/**
	 * A null list gives null; otherwise List.get applies its own bounds check.
	 */
	public PrepaidJsonB getPrepaidItem(int position) {
		return items != null ? items.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int positon) {
		// Ids are only positions, so they are not stable across list changes.
		return positon;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridItemHolder holder;
		// Only a new cell is inflated and has its three child views looked up; a recycled cell
		// reuses the holder from its tag.
		if (view == null) {
			view = inflater
					.inflate(R.layout.item_deposit_gird, parent, false);
			holder = new GridItemHolder();

			holder.background = (RelativeLayout) view.findViewById(R.id.rl_bg);
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.giftView = (TextView) view.findViewById(R.id.tv_free_gift);
			view.setTag(holder);
		} else {
			holder = (GridItemHolder) view.getTag();
		}

		// A null entry skips all binding for this cell.
		PrepaidJsonB item = items.get(position);
		if (item != null) {
			String freegift = item.getFreegift();
			// An empty freegift or the marker "-1" means no gift, so the cell gets the plain
			// background and the label is hidden.
			if (TextUtils.isEmpty(freegift) ||freegift.equals("-1")) {
				holder.background
						.setBackgroundResource(R.drawable.deposit_item_bg);
				holder.giftView.setVisibility(View.GONE);
			} else {
				holder.background
						.setBackgroundResource(R.drawable.deposit_activity_item_bg);
				/**
				 * 显示赠品样式修改
				 */
				if(!applyGiftStyle(holder,freegift)){
					// Reached only when applyGiftStyle matched no rule, so the gift shows as plain
					// text.
					holder.giftView.setText(freegift);
				}
				// The label is made visible again here because a recycled cell may have hidden it.
				holder.giftView.setVisibility(View.VISIBLE);
			}
			holder.nameView.setText(item.getName());
		}
		return view;
	}

  /**
   * Tries two rules in order and returns true only when it has set the styled text itself. If the
   * text has a double quote, the span runs from the first quote up to but not including the last
   * one, e.g. for Get "50" free it covers index 4 to 6, that is the opening quote and 50. A lone
   * quote gives no span and returns false without trying the second rule. With no quote, the span
   * runs from just after the first 送 to the end of the text.
   */
  private boolean applyGiftStyle(GridItemHolder holder, String freegift) {
	    SpannableString giftStr = new SpannableString(freegift);
		int firstPs = freegift.indexOf("\"");
		if(firstPs!=-1){
			int lastPs = freegift.lastIndexOf("\"");
			if(lastPs>firstPs){
				TextAppearanceSpan sizeSpan = new TextAppearanceSpan(context, R.style.deposit_activity_gift);
				giftStr.setSpan(sizeSpan, firstPs, lastPs,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.giftView.setText(giftStr, TextView.BufferType.SPANNABLE);
				return true;
			}
		}else{
			if(freegift.contains("送")){
				TextAppearanceSpan sizeSpan = new TextAppearanceSpan(context, R.style.deposit_activity_gift);
				giftStr.setSpan(sizeSpan, freegift.indexOf("送")+1, freegift.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.giftView.setText(giftStr, TextView.BufferType.SPANNABLE);
				return true;
			}
		}
	  
	  return false;
  }

/**
 * Per-cell view cache stored in the view tag.
 */
private class GridItemHolder {
		RelativeLayout background;
		TextView nameView;
		TextView giftView;
	}
}
