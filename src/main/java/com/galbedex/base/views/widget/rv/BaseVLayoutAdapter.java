/*
 * Base adapter for one section of a vlayout DelegateAdapter, where positions map straight to
 * indices in the data list, with no headers or footer. Subclasses pick a layout per view type
 * through getItemLayoutIds and bind rows in onBindItemViewHolder. Each bind also attaches the
 * optional click listener.
 */
package com.galbedex.base.views.widget.rv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.DelegateAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVLayoutAdapter<T> extends DelegateAdapter.Adapter<RecyclerView.ViewHolder>{
	
	private OnRvItemClickListener itemClickListener;
	private List<T> data = new ArrayList<>();
	
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		onBindItemViewHolder(holder, position);
		if (itemClickListener != null) {
			final RecyclerView.ViewHolder h = holder;
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reports the position given at bind time, which this closure captures.
					itemClickListener.onClick(h, position);
				}
			});
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutIds(viewType),parent,false);
		return new SparseArrayViewHolder(itemView);
	};
	
	protected int getItemLayoutIds(int viewType) {
		// The default 0 is no layout resource, so subclasses override this to return a real layout
		// id for each view type.
		return 0;
	}
	

	public void addDataList(List<T> datas) {
		if (datas != null && !datas.isEmpty()) {
			int sizeOld = data.size();
			data.addAll(datas);
			
			if (sizeOld == 0) {
				notifyDataSetChanged();
			}else {
				// There is no header offset here, so new rows start right after the old last
				// index.
				notifyItemRangeInserted(sizeOld , datas.size());
			}
		}else {
			notifyItemChanged(getItemCount() - 1) ;
		}
	}
	
	public void addData(T bean) {
		List<T> datas = new ArrayList<T>();
		datas.add(bean);
		addDataList(datas);
	}
	
	public void cleanData() {
		if (data != null) {
			data.clear();
		}
		notifyDataSetChanged();
	}
	
	public void setData(List<T> datas){
		// A null list is ignored and the current list kept; no change notification is sent either
		// way.
		if (datas != null) {
			this.data = datas;
		}
	}
	
	
	public void setItemClickListener(OnRvItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public interface OnRvItemClickListener {
		/**
		 * 当条目被点击
		 * @param viewHolder
		 * @param position
		 */
		public void onClick(RecyclerView.ViewHolder viewHolder, int position);
	}
	
	@Override
	public int getItemCount() {
		return data.size();
	}
	
	public List<T> getData() {
		return data;
	}
	
	protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position);


	
}
