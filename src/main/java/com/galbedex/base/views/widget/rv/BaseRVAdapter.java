/*
 * Base RecyclerView adapter that lays out optional header views first, then the data list, then an
 * optional load-more footer at the last position. getItemCount, getItemViewType and
 * onBindViewHolder all depend on that order: headers sit below headViewCount, data follows, and
 * the footer is at getItemCount() - 1 while isShowFooter is true. The footer's look is driven by
 * footerState. On the footer's next bind, the matching showFooter method redraws it and the state
 * falls back to loading. Subclasses supply item holders and binding, and addDataList marks the
 * list complete when a batch is not a multiple of ten.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRVAdapter<T> extends RecyclerView.Adapter{
	/**
	 * Kept far above header indices and default item types, which both equal adapter positions, so
	 * the footer type does not collide with them.
	 */
	private static final int FOOTER_TYPE = 1000002;
	protected static final int FOOTER_LOADING = 101;
	protected static final int FOOTER_NODATA = 102;
	protected static final int FOOTER_NET_ERROR = 103;
	protected static final int FOOTER_LOAD_ERROR = 104;
	protected static final int FOOTER_LOAD_COMPLETE = 105;

	/**
	 * Next free header index; header views and holders are keyed by 0 to headViewCount - 1.
	 */
	private int headViewCount = 0;
	private SparseArrayCompat<View> headViews;
	/**
	 * 头部ViewHolder的集合
	 */
	private SparseArrayCompat<RecyclerView.ViewHolder> headViewHolders;

	protected OnRvItemClickListener itemClickListener;
	protected boolean isShowFooter = true;
	private View footerView;
	private RecyclerView.ViewHolder footerHolder;
	private List<T> data = new ArrayList<>();
	private android.content.Context mContext;
	/**
	 * Pending footer state that is drawn on the footer's next bind and then reset to loading.
	 */
	protected int footerState = FOOTER_LOADING;
	private View.OnClickListener footerClickListener;
	private String loadingMsg;
	private String loadcompletedMsg; 
	private String noDataMsg;
	private boolean isShowFooterLoading;

	public BaseRVAdapter() {}

	public interface OnRvItemClickListener {
		/**
		 * 当条目被点击
		 * @param viewHolder
		 * @param position
		 */
		public void onClick(RecyclerView.ViewHolder viewHolder, int position);
	}



	public int getHeadViewCount() {
		return headViewCount;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context is taken from the first parent seen and is used later for footer inflation
		// and string lookups.
		if (mContext == null) {
			mContext = parent.getContext();
		}
		RecyclerView.ViewHolder rvh ;
		//如果是脚部局的type
		if (viewType == FOOTER_TYPE) {
			// The footer holder is reused unless its view is still attached, then a new one is created.
			if (footerView == null || footerView.getParent() != null) {
				//初始化加载更多（脚部）布局
				initFooterView(mContext, parent);
			}
			rvh = footerHolder;
		} else if (headViewCount == 0) {
			rvh = onCreateItemViewHolder(parent, viewType);
		} else {
			// Header view types equal header indices, so any type below headViewCount returns the
			// stored header holder. A getRealItemType override must therefore return values at or
			// above headViewCount and other than FOOTER_TYPE.
			if (viewType < headViewCount) {
				for (int i = 0; i < headViewCount; i++) {
					if (i == viewType) {
						return headViewHolders.get(viewType);
					}
				}
			}
			rvh = onCreateItemViewHolder(parent, viewType);
		}
		return rvh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Number of trailing non-data slots counted back from getItemCount(), so getItemCount() -
		// footerType is the last data position. For example, one header, three items and a footer
		// give a count of 5, and data spans positions 1 to 3.
		int footerType = isShowFooter ? 2 : 1 ;
		//绑定头部局
		if (position < headViewCount) {
			onBindHeadViewHolder(holder, position);
		}else{
			if ((position >= headViewCount) && (position <= getItemCount() - footerType)) {
				//当前条目位置
				final int dataPosition = position - headViewCount;
				//绑定item
				onBindItemViewHolder(holder, dataPosition, getItemViewType(position));
				boolean isScrollIition = false;
				if (isShowFooter) {
					 isScrollIition = getData().size() < dataPosition ? false : true;
				}else {
					 isScrollIition = (getData().size()-1) < dataPosition ? false : true;
				}
				// The click handler captures the data index without headers, so listeners get 0
				// for the first data row however many headers exist.
				if (isScrollIition && itemClickListener != null) {
					final RecyclerView.ViewHolder h = holder;
					holder.itemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							itemClickListener.onClick(h, dataPosition);
						}
					});
				}
			}
			if (isShowFooter && position == getItemCount() -1) {
				// The show methods below draw on footerHolder, so it follows the holder bound here.
				footerHolder = holder;
				footerView = holder.itemView;
				// A subclass that returns true has bound the footer itself, and the default state
				// display below is skipped.
				boolean unbind = onBindFooterViewHolder(holder, position);
				if (!unbind ) {
					if (footerState == FOOTER_LOADING) {
						{//正在刷新
							showFooterLoading();
						}
					}else if (footerState == FOOTER_LOAD_ERROR) {//数据加载失败
						showFooterError();
					}else if (footerState == FOOTER_NET_ERROR) {//网络错误
						showFooterNoNetWork();
					}else if (footerState == FOOTER_NODATA) {
						showFooterNoData();
					}else if (footerState == FOOTER_LOAD_COMPLETE) {
						showFooterLoadCompleted();
					}
					// Resets so that later binds show loading unless a new state is set before
					// them.
					footerState = FOOTER_LOADING;
				}
			}
		}
	}

	/**
	 * 当前条目的viewType
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		// The footer is tested first, so the last position maps to FOOTER_TYPE even when it would
		// also fall in the header range.
		if (isShowFooter && (position == (getItemCount() - 1))) {
			//footer
			return FOOTER_TYPE;
		} else if (headViewCount > 0) {
			if (position >= headViewCount) {
				return getRealItemType(position);
			}
			return position;
		} else {
			return getRealItemType(position);//position
		}
	}

	/**
	 * The default type is the adapter position itself; onCreateViewHolder explains the range an
	 * override must avoid.
	 */
	public int getRealItemType(int position){
		return position;
	}

	/**
	 * Item条目的总数
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		//头部局数
		if (headViewCount != 0) {
			count += headViewCount;
		}
		// Example: two headers, five items and a shown footer give 2 + 1 + 5 = 8.
		count = isShowFooter ? count+1 : count + 0;
		//数据条数
		count += data.size();
		return count;
	}

	
	protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, int viewType);

	/**
	 * 绑定底部View
	 * @param holder
	 * @param position 包含头部局位置
	 */
	protected boolean onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position){
		return false;
	};

	/**
	 * 添加头部局
	 * @param view
	 */
	public void addHeader(View view, RecyclerView.ViewHolder holder) {
		if (view == null || holder == null) {
			return;
		}
		if (headViews == null) {
			headViews = new SparseArrayCompat<>();
			headViewHolders = new SparseArrayCompat<>();
		}
		// Headers are appended in call order, so the first header added takes position 0.
		headViews.append(headViewCount, view);
		headViewHolders.append(headViewCount, holder);
		headViewCount ++ ;
	}

	protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	public void addDataList(List<T> datas) {
		if (datas != null && !datas.isEmpty()) {//not empty
			int sizeOld = data.size();
			data.addAll(datas);
			// A batch whose size is not a multiple of ten is taken as the last page. Seven items
			// mark the list complete, while 10 or 20 keep the footer loading.
			if (datas.size() % 10 != 0) {
				footerState = FOOTER_LOAD_COMPLETE;
			}
			if (sizeOld == 0) {
				notifyDataSetChanged();
			}else {
				// Inserted rows are offset by the headers. With one header and ten existing items,
				// five new items are announced at positions 11 to 15.
				notifyItemRangeInserted(sizeOld + getHeadViewCount(), datas.size());
			}
		}else {
			// For an empty or null batch, the last position (the footer when shown) is rebound so
			// that a pending footerState gets drawn.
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
			// Sends no change notification; the RecyclerView sees the cleared list only after the
			// caller notifies it.
			data.clear();
		}
	}

	public void setData(List<T> datas){
		// Keeps the caller's list itself, so later changes to that list show up in this adapter.
		this.data = datas;
	}

	public void setItemClickListener(OnRvItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	public android.content.Context getContext(){
		return mContext;
	}
	
	public List<T> getData() {
		return data;
	}

	public int getFooterState() {
		return footerState;
	}
	
	/**
	 * 
	 * @param isShow 是否显示脚部局 加载更多
	 */
	public void showFooterView(boolean isShow) {
		// Only flips the flag, which changes the item count by one; the RecyclerView sees this
		// after the next notify.
		isShowFooter = isShow;
	}

	/**
	 * 设置脚部局的点击事件（只在点击刷新才有用）
	 * @param listener
	 */
	public void setFooterClickListener(View.OnClickListener listener){
		this.footerClickListener = listener;
	}

	public SparseArrayCompat<RecyclerView.ViewHolder> getHeadViewHolders(){
		return headViewHolders;
	}

	public void unShowFooterView() {
		isShowFooter = false;
	}

	private void  initFooterView(android.content.Context context, ViewGroup parent){
		footerView = LayoutInflater.from(context).inflate(R.layout.ablistview_footview, parent , false);
		footerHolder = new DefaultFooterHolder(footerView); 
		// The footer click listener is attached only here, so it takes effect only if set before
		// the footer view is created.
		if (footerClickListener != null) {
			footerHolder.itemView.setOnClickListener(footerClickListener);
		}
	}
	
	private static class DefaultFooterHolder extends RecyclerView.ViewHolder{
		public TextView load_more_text;
		public ImageView footer_loading;
		DefaultFooterHolder(View view){
			super(view);
			load_more_text = (TextView) itemView.findViewById(R.id.footview_text);
			footer_loading = (ImageView) itemView.findViewById(R.id.footer_loading);
		}
	}

	/**
	 * @param loadingMsg the loadingMsg to set
	 */
	public void setLoadingMsg(String loadingMsg) {
		this.loadingMsg = loadingMsg;
	}

	public void setLoadcompletedMsg(String loadcompletedMsg) {
		this.loadcompletedMsg = loadcompletedMsg;
	}

	public void setNoDataMsg(String noDataMsg) {
		this.noDataMsg = noDataMsg;
	}

	public void showFooterNoData(){
		isShowFooterLoading = false;
		// The footer UI changes only once the footer holder exists. Before that, the state is
		// kept for the footer's first bind.
		footerState = FOOTER_NODATA;
		if(footerHolder instanceof DefaultFooterHolder){
			DefaultFooterHolder footerView = (DefaultFooterHolder)footerHolder;
			footerView.itemView.setVisibility(View.VISIBLE);
			footerView.footer_loading.setVisibility(View.GONE);

			// A message set through setNoDataMsg wins; otherwise the string resource is loaded
			// through mContext.
			final String msg = noDataMsg == null ? mContext.getString(R.string.rv_footer_no_data):noDataMsg;
			footerView.load_more_text.setText(msg);
			footerView.itemView.setEnabled(false);
		}
	}
	public void showFooterLoadCompleted(){
		isShowFooterLoading = false;
		if (footerHolder instanceof DefaultFooterHolder) {
			DefaultFooterHolder footerView = (DefaultFooterHolder)footerHolder;
			footerView.itemView.setVisibility(View.VISIBLE);
			footerView.footer_loading.setVisibility(View.GONE);

			final String msg = loadcompletedMsg == null ? mContext.getString(R.string.rv_footer_no_more):loadcompletedMsg;
			footerView.load_more_text.setText(msg);
			footerView.itemView.setEnabled(false);
			footerState = FOOTER_LOAD_COMPLETE;
		}
	}

	/**
	 * 设置脚部局为加载中UI状态
	 */
	public void showFooterLoading(){
		isShowFooterLoading = true;
		if (footerHolder instanceof DefaultFooterHolder) {
			final DefaultFooterHolder holder = (DefaultFooterHolder)footerHolder;
			holder.itemView.setVisibility(View.VISIBLE);
			holder.footer_loading.setVisibility(View.VISIBLE);
			// The animation starts after a 200 ms delay, and only if the image's drawable is an
			// AnimationDrawable.
			holder.footer_loading.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (holder.footer_loading.getDrawable() instanceof AnimationDrawable) {
						AnimationDrawable rocketAnimation = (AnimationDrawable) holder.footer_loading.getDrawable();
						if (rocketAnimation != null) {
							rocketAnimation.start();
						}
					}
				}
			}, 200);
			
			final String msg = loadingMsg == null ? mContext.getString(R.string.rv_footer_loading) : loadingMsg;
			holder.load_more_text.setText(msg);
			holder.itemView.setEnabled(false);
			footerState = FOOTER_LOADING;
		}
	}

	/**
	 * True only after showFooterLoading. Every other showFooter method clears it, and hideFooter
	 * leaves it unchanged.
	 */
	public boolean isShowFooterLoading(){
		return isShowFooterLoading;
	}
	/**
	 * 设置脚部局为数据加载失败UI状态
	 */
	public void showFooterError(){
		isShowFooterLoading = false;
		if (footerHolder instanceof DefaultFooterHolder) {
			DefaultFooterHolder footerView = (DefaultFooterHolder)footerHolder;
			footerView.itemView.setVisibility(View.VISIBLE);
			footerView.footer_loading.setVisibility(View.GONE);
			footerView.load_more_text.setText(R.string.rv_footer_again);
			// Only the error state enables the footer, so a tap reaches footerClickListener to
			// retry; the other states disable it.
			footerView.itemView.setEnabled(true);
			footerState = FOOTER_LOAD_ERROR;
		}

	}

	/**
	 * 设置脚部局为无网络UI状态
	 */
	public void showFooterNoNetWork(){
		isShowFooterLoading = false;
		if (footerHolder instanceof DefaultFooterHolder) {
			DefaultFooterHolder footerView = (DefaultFooterHolder)footerHolder;
			footerView.itemView.setVisibility(View.VISIBLE);
			footerView.footer_loading.setVisibility(View.GONE);
			footerView.load_more_text.setText(R.string.rv_footer_no_network);
			footerView.itemView.setEnabled(false);
			footerState = FOOTER_NET_ERROR;
		}
	}
	public void hideFooter() {
		if (footerHolder instanceof DefaultFooterHolder) {
			DefaultFooterHolder footerView = (DefaultFooterHolder)footerHolder;
			// Only hides the view; the footer still counts as an item while isShowFooter is true.
			footerView.itemView.setVisibility(View.GONE);
		}
	}
}
