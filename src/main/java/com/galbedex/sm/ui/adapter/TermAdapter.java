/*
 * Lists string options in fixed-height rows and marks at most one of them as selected, using a
 * different text color and a visible icon. setSelectedPosition rewrites the whole selection array,
 * and getView reads it on each bind.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;

public class TermAdapter extends BaseAdapter {

	/**
	 * A shared field that is reassigned on every getView call; it only holds the holder of the row
	 * being bound at that moment.
	 */
	private OptionHolder holder;
	private Context context;
	private LayoutInflater inflater;
	private String[] options;
	private SparseBooleanArray selected;

	public TermAdapter(Context context, String[] options) {
		this.context = context;
		this.options = options;
		this.inflater = LayoutInflater.from(this.context);
		selected = new SparseBooleanArray();
	}

	/**
	 * Writes an entry for every option, true only at position; a position outside the range leaves
	 * all of them false. It does not refresh the list, so rows change only on their next getView.
	 */
	public void setSelectedPosition(int position) {
		for (int i = 0; i < options.length; i++) {
			if (position == i) {
				selected.put(i, true);
			} else {
				selected.put(i, false);
			}
		}
	}

	@Override
	public int getCount() {
		return options.length;
	}

	@Override
	public Object getItem(int position) {
		// Callers get no option text through getItem; rows read the options array directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so its height is set in code: 45 dp converted
			// to pixels through DensityUtil.
			convertView = inflater.inflate(R.layout.item_question_popup, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 45.0F));
			convertView.setLayoutParams(lp);
			holder = new OptionHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.item_ques_choice_txt);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_ques_choice_img);
			convertView.setTag(holder);
		} else {
			holder = (OptionHolder) convertView.getTag();
		}
		holder.label.setText(options[position]);
		// Positions never set read as false, so before any setSelectedPosition call no row is
		// marked.
		if (selected.get(position)) {
			holder.label.setTextColor(Color.parseColor("#db4852"));
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.label.setTextColor(Color.parseColor("#646464"));
			holder.icon.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class OptionHolder {
		TextView label;
		ImageView icon;
	}

}
