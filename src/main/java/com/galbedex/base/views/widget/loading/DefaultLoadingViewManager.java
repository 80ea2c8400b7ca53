/*
 * Inflates one overlay layout into the given container. It switches the overlay between loading,
 * empty, no-network and failed states by changing which of its progress bar, image, message and
 * retry button are shown. Each state goes through the private show(), which records the state,
 * makes the overlay visible and brings it in front of sibling views. dismiss() hides it and resets
 * the state. When the constructor skips creation for the container types listed below, layoutView
 * stays null. Every method then returns early, or reports that nothing is showing.
 */
package com.galbedex.base.views.widget.loading;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbedex.base.R;


/**
 * 默认的加载提示管理器：把 layout_loading_view 加到页面根布局上。
 * <p>
 * 根布局能叠放子 View（FrameLayout、RelativeLayout 等）时，提示盖在整个内容之上；
 * 容器为 null、LinearLayout 或滚动类控件时不创建提示，各方法什么也不做。
 */
public class DefaultLoadingViewManager implements ILoadingView {

    /**
     * Kept in state only for isLoading and setDefaultMessage. Whether the overlay is visible is
     * read from the view itself.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_NO_NET = 3;
    private static final int STATE_FAILED = 4;

    private final ViewGroup container;
    private View layoutView;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView messageTv;
    private Button retryBtn;

    private int state = STATE_HIDDEN;
    /**
     * Used by the empty state when no message or an empty message is given.
     */
    private String defaultMessage = "暂无数据";
    private View.OnClickListener refreshListener;

    public DefaultLoadingViewManager(ViewGroup container) {
        this.container = container;
        // These containers line up or scroll their children, so a full-size overlay would not
        // cover the content. AdapterView does not accept addView at all.
        if (container == null || container instanceof LinearLayout || container instanceof ScrollView || container instanceof NestedScrollView
                || container instanceof HorizontalScrollView || container instanceof AdapterView
                || container instanceof RecyclerView) {
            return;
        }
        // Inflated unattached, then added below with match-parent params so it fills the
        // container.
        layoutView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_loading_view, container, false);
        progressBar = (ProgressBar) layoutView.findViewById(R.id.loading_progress);
        imageView = (ImageView) layoutView.findViewById(R.id.loading_image);
        messageTv = (TextView) layoutView.findViewById(R.id.loading_message);
        retryBtn = (Button) layoutView.findViewById(R.id.loading_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnRefreshClickListener can be called
                // at any point.
                if (refreshListener != null) {
                    refreshListener.onClick(v);
                }
            }
        });
        // Hidden until the first state method is called.
        layoutView.setVisibility(View.GONE);
        container.addView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 显示提示并切换到给定状态 */
    private void show(int newState, Drawable drawable, String msg, boolean canRetry) {
        if (layoutView == null) {
            return;
        }
        state = newState;
        // The spinner shows only in the loading state, and the image only when a drawable is
        // given.
        progressBar.setVisibility(newState == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        messageTv.setText(msg);
        retryBtn.setVisibility(canRetry ? View.VISIBLE : View.GONE);
        layoutView.setVisibility(View.VISIBLE);
        // Moves the overlay to the end of its siblings, so it draws over content views added after
        // it.
        layoutView.bringToFront();
    }

    @Override
    public void loading() {
        show(STATE_LOADING, null, "加载中...", false);
    }

    @Override
    public boolean isLoading() {
        // True only while the overlay is visible and the last state shown was loading.
        return isLoadingViewShow() && state == STATE_LOADING;
    }

    @Override
    public boolean isLoadingViewShow() {
        return layoutView != null && layoutView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void loading_empty() {
        show(STATE_EMPTY, null, defaultMessage, false);
    }

    @Override
    public void loading_empty(String msg) {
        // A null or empty message falls back to defaultMessage.
        show(STATE_EMPTY, null, TextUtils.isEmpty(msg) ? defaultMessage : msg, false);
    }

    @Override
    public void loading_empty(Drawable drawable, String msg) {
        show(STATE_EMPTY, drawable, TextUtils.isEmpty(msg) ? defaultMessage : msg, false);
    }

    @Override
    public void loading_noNet() {
        // The no-network and failed states are the ones that show the retry button.
        show(STATE_NO_NET, null, "网络不给力，请检查网络后重试", true);
    }

    @Override
    public void loading_failed(String msg) {
        show(STATE_FAILED, null, TextUtils.isEmpty(msg) ? "加载失败了" : msg, true);
    }

    @Override
    public void dismiss() {
        if (layoutView == null) {
            return;
        }
        state = STATE_HIDDEN;
        layoutView.setVisibility(View.GONE);
    }

    @Override
    public View getLayoutView() {
        return layoutView;
    }

    @Override
    public void setDefaultMessage(String msg) {
        defaultMessage = msg;
        // Updates the text at once only while the empty state is shown. Other states keep their
        // own text until the next empty call.
        if (state == STATE_EMPTY && messageTv != null) {
            messageTv.setText(msg);
        }
    }

    @Override
    public void setOnRefreshClickListener(View.OnClickListener listener) {
        refreshListener = listener;
    }
}
