/*
 * Binds question items into the self-testing result layout as a starred, bracketed type label and
 * a title with any leading bracketed tag removed. Items are read from the base adapter's data list
 * by position, and a null item is skipped.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

public class SelfTestingResultAdapter extends BaseRVAdapter<SmAskQuestionJson> {
	
	private Fragment fragment;
	
	public SelfTestingResultAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selftesting_result, parent, false);
		return new SparseArrayViewHolder(itemView);
	}

	@Override
	protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position,
			int viewType) {
		SmAskQuestionJson smAskQuestionJson = getData().get(position);
		SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
		if (smAskQuestionJson != null) {
			// A null type name clears the type view.
			if (smAskQuestionJson.getTypeName() != null) {
				// A type name "睡眠" shows as ＊【睡眠】.
				holder.setText(R.id.item_self_type_txt, "＊【" + smAskQuestionJson.getTypeName() + "】");
			} else {
				holder.setText(R.id.item_self_type_txt, "");
			}
			// With no 】 in the title, indexOf returns -1 and substring(0) keeps the whole title,
			// while "【自测】睡眠" shows "睡眠". A null title leaves the view as it was last bound.
			if (smAskQuestionJson.getAskTitle() != null) {
				holder.setText(R.id.item_self_title_txt,
						""	+ smAskQuestionJson.getAskTitle().substring(smAskQuestionJson.getAskTitle().indexOf("】") + 1));

			}
		}
	}

}
