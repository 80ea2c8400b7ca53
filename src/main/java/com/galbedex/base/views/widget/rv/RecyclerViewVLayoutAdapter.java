/*
 * Extends the vlayout DelegateAdapter so that one footer adapter, showing loading, error,
 * no-network, no-data or load-complete, is appended after the caller's adapters. setAdapters
 * creates that footer and adds it to the list it is given, so every footer method on this class
 * does nothing until setAdapters has run with a non-null list. unShowFooterView only has an effect
 * if it is called before setAdapters. State changes are stored in the footer's footerState, and
 * the last position is refreshed; binding then reads the stored state and picks the matching show
 * method.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.galbedex.base.R;

import java.util.List;

/**
 * 支持VirtualLayoutManager的Adapter，默认在末尾附加一个footer
 * <p>
 * 如果不需要footer，需要在setAdapters之前调用unShowFooterView
 */

public class RecyclerViewVLayoutAdapter extends DelegateAdapter {


    /**
     * Null until setAdapters appends a footer; each outer footer method checks it before
     * delegating.
     */
    private DefaultFooterAdapter footerAdapter;
    private boolean isShowFooter = true;

    public RecyclerViewVLayoutAdapter(VirtualLayoutManager layoutManager) {
        super(layoutManager);

    }

    public RecyclerViewVLayoutAdapter(VirtualLayoutManager layoutManager, boolean onlySetItem) {
        super(layoutManager, onlySetItem);
    }

    /**
     * If the parent lookup throws for any reason, a new footer adapter that is not in the adapter
     * list is returned, so callers always get a non-null adapter.
     */
    @Override
    public Adapter findAdapterByIndex(int index) {
        Adapter aBadapter = null;
        try {
            aBadapter = super.findAdapterByIndex(index);
        } catch (Exception e) {
            aBadapter = new DefaultFooterAdapter();
        }
        return aBadapter;
    }

    /**
     * 获取Footer显示状态
     */
    public int getFooterState() {
        // Returns 0 when no footer exists, a value outside the FOOTER_ constants 101 to 105.
        return footerAdapter != null ? footerAdapter.getFooterSate() : 0;
    }

    /**
     * 设置FooterViewState
     */
    @Deprecated
    public void setFooterState(int footerState) {
        // Only stores the state without refreshing, so the view changes on the next bind of the
        // footer.
        if (footerAdapter != null) {
            footerAdapter.setFooterState(footerState);
        }
    }

    /**
     * 设置FooterViewState并刷新
     */
    public void notifyFooterStateChanged(int footerState) {
        if (footerAdapter != null) {
            // The footer refreshes only when the new state differs from the stored one.
            footerAdapter.notifyFooterStateChanged(footerState);
        }


    }

    /**
     * 设置footview 点击事件
     */
    public void setFooterClickListener(View.OnClickListener onClickListener) {
        if (footerAdapter != null) {
            // Also refreshes the last item so the new listener is attached on rebind.
            footerAdapter.setOnClickListener(onClickListener);
        }
    }


    /**
     * 不支持显示footview
     */
    public void unShowFooterView() {
        // Only read by setAdapters, so calling it after setAdapters leaves the existing footer in
        // place.
        isShowFooter = false;
    }


    private static class DefaultFooterHolder extends RecyclerView.ViewHolder {
        TextView load_more_text;
        public ImageView footer_loading;


        DefaultFooterHolder(View itemView) {
            super(itemView);

            load_more_text = (TextView) itemView
                    .findViewById(R.id.footview_text);
            footer_loading = (ImageView) itemView
                    .findViewById(R.id.footer_loading);

        }
    }


    public boolean isShowFooter() {
        return isShowFooter;
    }

    /**
     * Holds the same list passed to setAdapters, including the appended footer when one was added.
     */
    private List<Adapter> adapters;

    @Override
    public void setAdapters(@Nullable List<Adapter> adapters) {
        this.adapters = adapters;

        if (isShowFooter && adapters != null) {
            footerAdapter = new DefaultFooterAdapter();
            // Appends into the caller's list, so the list must be mutable; each call adds a new
            // footer, so passing a list that already holds one leaves two.
            adapters.add(footerAdapter);
        }
        super.setAdapters(adapters);
    }

    private BaseVLayoutAdapter mainDataAdapter;

    /**
     * 获取主数据的Adapter 如果 还有其它Adapter 需要手动设置
     */
    public BaseVLayoutAdapter getMainDataAdapter() {
        if (mainDataAdapter == null) {
            // With a footer appended the last entry is the footer, which is not a
            // BaseVLayoutAdapter, so this fallback only finds one when no footer was added;
            // otherwise call setMainDataAdapter. The fallback result is not cached.
            Adapter adapter = adapters.get(adapters.size() - 1);
            if (adapter instanceof BaseVLayoutAdapter) {
                return (BaseVLayoutAdapter) adapter;
            }
        }
        return mainDataAdapter;
    }

    public void setMainDataAdapter(BaseVLayoutAdapter mainDataAdapter) {
        this.mainDataAdapter = mainDataAdapter;
    }


    private class DefaultFooterAdapter extends Adapter {
        private boolean isShowFooterLoading = false;
        /**
         * Starts as FOOTER_LOADING, so a footer bound before any state change shows the loading
         * view.
         */
        int footerState = FOOTER_LOADING;

        private View.OnClickListener listener;

        private String loadingMsg;
        private String loadcompletedMsg;
        private String noDataMsg;

        private Context mContext;

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Kept for the default message lookups in the show methods, which run only after a
            // holder exists.
            mContext = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ablistview_footview,
                    parent, false);
            return new DefaultFooterHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The listener is attached on every bind, but only the error state enables the view,
            // so clicks take effect only in that state.
            holder.itemView
                    .setOnClickListener(listener);

            // A state outside the five constants matches no branch, and the recycled view keeps
            // whatever it last showed.
            if (footerState == FOOTER_LOADING) {
                showFooterLoading(holder);
            } else if (footerState == FOOTER_LOAD_ERROR) {
                showFooterError(holder);
            } else if (footerState == FOOTER_NET_ERROR) {
                showFooterNoNetWork(holder);
            } else if (footerState == FOOTER_NODATA) {
                showFooterNoData(holder);
            } else if (footerState == FOOTER_LOAD_COMPLETE) {
                showFooterLoadCompleted(holder);
            }
        }

        @Override
        public int getItemCount() {
            // Hiding drops the footer to zero items rather than making the view invisible.
            return hideFooter ? 0 : 1;
        }

        /**
         * 显示Footer无数据
         */
        public void showFooterNoData(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof DefaultFooterHolder) {
                DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
                footerHolder.itemView.setVisibility(View.VISIBLE);
                footerHolder.footer_loading.setVisibility(View.GONE);

                // A custom message set through setNoDataMsg takes precedence; null falls back to
                // the string resource.
                String msg = noDataMsg == null ? mContext.getString(R.string.rv_footer_no_data) : noDataMsg;
                footerHolder.load_more_text.setText(msg);
                footerHolder.itemView.setEnabled(false);
                // Re-stores the state so that a direct call to this method keeps footerState in
                // step with what is shown.
                footerState = FOOTER_NODATA;

            }


        }

        /**
         * 显示Footer加载完成
         */
        public void showFooterLoadCompleted(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof DefaultFooterHolder) {
                DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
                footerHolder.itemView.setVisibility(View.VISIBLE);
                footerHolder.footer_loading.setVisibility(View.GONE);
                String msg = loadcompletedMsg == null ? mContext.getString(R.string.rv_footer_no_more) : loadcompletedMsg;
                footerHolder.load_more_text.setText(msg);
                holder.itemView.setEnabled(false);
                footerState = FOOTER_LOAD_COMPLETE;
            }


        }


        /**
         * 显示Footer 加载中
         */
        public void showFooterLoading(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = true;
            if (holder instanceof DefaultFooterHolder) {
                final DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
                footerHolder.itemView.setVisibility(View.VISIBLE);
                // Starting the animation is posted to the view's queue instead of run during
                // binding, and it only starts if the image's drawable is an AnimationDrawable.
                footerHolder.footer_loading.post(new Runnable() {

                    @Override
                    public void run() {
                        if (footerHolder.footer_loading.getDrawable() instanceof AnimationDrawable) {
                            AnimationDrawable drawable = (AnimationDrawable) footerHolder.footer_loading
                                    .getDrawable();
                            if (drawable != null)
                                drawable.start();
                        }

                    }
                });

                footerHolder.footer_loading.setVisibility(View.VISIBLE);
                String msg = loadingMsg == null ? mContext.getString(R.string.rv_footer_loading) : loadingMsg;
                footerHolder.load_more_text.setText(msg);
                // Loading is disabled so repeated taps do not fire the listener while a load is in
                // progress.
                holder.itemView.setEnabled(false);
                footerState = FOOTER_LOADING;
            }


        }

        public boolean isShowFooterLoading() {
            return isShowFooterLoading;
        }

        /**
         * 设置Footer错误
         */
        public void showFooterError(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof DefaultFooterHolder) {
                DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;
                footerHolder.itemView.setVisibility(View.VISIBLE);
                footerHolder.footer_loading.setVisibility(View.GONE);

                // Unlike the other states, the error text has no custom message override.
                footerHolder.load_more_text.setText(R.string.rv_footer_again);
                // The only enabled state, so the click listener can act as a retry trigger here.
                footerHolder.itemView.setEnabled(true);
                footerState = FOOTER_LOAD_ERROR;
            }

        }

        /**
         * 设置Footer无网络
         */
        public void showFooterNoNetWork(RecyclerView.ViewHolder holder) {
            isShowFooterLoading = false;
            if (holder instanceof DefaultFooterHolder) {
                DefaultFooterHolder footerHolder = (DefaultFooterHolder) holder;

                footerHolder.itemView.setVisibility(View.VISIBLE);

                footerHolder.footer_loading.setVisibility(View.GONE);
                footerHolder.load_more_text.setText(R.string.rv_footer_no_network);
                footerHolder.itemView.setEnabled(false);

                footerState = FOOTER_NET_ERROR;
            }

        }

        private boolean hideFooter = false;

        /**
         * 用于隐藏显示Footer
         */
        public void showFooterItem(boolean hide) {
            // The parameter name is inverted relative to the method name: true hides the footer
            // and false shows it.
            hideFooter = hide;
            // The position is taken from the outer adapter's total count, assuming the footer is
            // the last item overall.
            notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
        }


        /**
         * 获取Footer的状态
         */
        int getFooterSate() {
            return footerState;
        }

        /**
         * 设置FooterViewState
         */
        public void setFooterState(int footerState) {
            this.footerState = footerState;
        }

        /**
         * 设置FooterViewState，状态变化时刷新最后一项
         */
        public void notifyFooterStateChanged(int footerState) {
            // Same-state calls are ignored, which avoids rebinding and restarting the loading
            // animation.
            if (this.footerState != footerState) {
                this.footerState = footerState;
                // For example, with 20 data items plus the footer the outer count is 21, so
                // position 20 is refreshed.
                RecyclerViewVLayoutAdapter.this.notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
            }
        }


        /**
         * 设置CLICK监听
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.listener = onClickListener;
            RecyclerViewVLayoutAdapter.this.notifyItemChanged(RecyclerViewVLayoutAdapter.this.getItemCount() - 1);
        }

        /**
         * Stored only; it is used the next time the loading view is bound.
         */
        void setloadingMsg(String msg) {
            loadingMsg = msg;
        }

        void setLoadcompletedMsg(String msg) {
            loadcompletedMsg = msg;
        }

        public void setNoDataMsg(String noDataMsg) {
            this.noDataMsg = noDataMsg;
        }

        public boolean IsShowFooterLoading() {
            return isShowFooterLoading;
        }
    }

    /**
     * 设置FootView 没数据时的内容
     */
    public void setNoDataMsg(String msg) {
        if (footerAdapter != null) {
            footerAdapter.setNoDataMsg(msg);
        }
    }

    /**
     * 隐藏Footer
     */
    public void hideFooter() {
        if (footerAdapter != null) {
            footerAdapter.showFooterItem(true);
        }
    }

    /**
     * 是否处于加载中
     */
    public boolean isFooterLoading() {
        // Reads the flag set by the show methods, which is true only after showFooterLoading has
        // run and before another show method runs.
        return footerAdapter != null ? footerAdapter.isShowFooterLoading : false;
    }


    /**
     * Footer state codes; FOOTER_LOAD_ERROR is the only one whose view stays clickable.
     */
    public static final int FOOTER_LOADING = 101;
    public static final int FOOTER_NODATA = 102;
    public static final int FOOTER_NET_ERROR = 103;
    public static final int FOOTER_LOAD_ERROR = 104;
    public static final int FOOTER_LOAD_COMPLETE = 105;

    /**
     * 清空所有BaseVLayoutAdapter的数据
     */
    public void clearData() {
        if (adapters != null) {
            // The footer and any other non-BaseVLayoutAdapter entries are skipped; each matching
            // adapter clears its own data through cleanData.
            for (Object baBaseVLayoutAdapter : adapters) {
                if (baBaseVLayoutAdapter instanceof BaseVLayoutAdapter) {
                    ((BaseVLayoutAdapter) baBaseVLayoutAdapter).cleanData();
                }
            }
        }


    }
}
