/*
 * Serves as both the header view and the handler for a cube-ptr PtrFrameLayout. It shows a small
 * spinner and a status line, and decides when a pull may start. The frame's UI callbacks move the
 * text through pull, release, refreshing and done states. onRefreshBegin runs the Runnable set by
 * setRefreshCallback. Nothing here ends a refresh, so that is left to whoever owns the frame.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbedex.base.R;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部：显示"下拉刷新 / 松开刷新 / 正在刷新 / 刷新完成"，
 * 同时作为 PtrHandler，内容滚到顶部时允许下拉，开始刷新时执行 setRefreshCallback 给出的任务
 */
public class PtrSmLoadingHeader extends LinearLayout implements PtrUIHandler, PtrHandler {

    private final ProgressBar progressBar;
    private final TextView titleTv;
    /**
     * Null until set. While null, the header still shows refreshing but no work starts.
     */
    private Runnable refreshCallback;

    public PtrSmLoadingHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 15 dp to pixels. It is the top and bottom padding, and half of it is the gap
        // between spinner and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        // A small-style spinner, hidden until a refresh begins.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleTv = new TextView(context);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleTv.setTextColor(ContextCompat.getColor(context, R.color.answer_text_color));
        titleTv.setText("下拉刷新");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = padding / 2;
        addView(titleTv, lp);
    }

    /**
     * 开始刷新时执行的任务
     */
    public void setRefreshCallback(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * 按颜色资源设置背景
     */
    public void setBackgroundColorRes(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Allows pulling only when the content cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (refreshCallback != null) {
            // The Runnable is read at the moment the refresh starts, so it can be replaced between
            // refreshes.
            refreshCallback.run();
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        titleTv.setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Each new pull starts from the reset look: spinner hidden and pull text shown.
        onUIReset(frame);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        progressBar.setVisibility(VISIBLE);
        titleTv.setText("正在刷新...");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        progressBar.setVisibility(GONE);
        // The done text stays until the frame calls onUIReset.
        titleTv.setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Reacts only while the finger is down in the prepare state. After release, the state
        // callbacks own the text.
        if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) {
            return;
        }
        int offsetToRefresh = frame.getOffsetToRefresh();
        int currentPos = ptrIndicator.getCurrentPosY();
        // If the refresh offset is 120 px, a pull of 80 px shows the pull text and a pull of 130
        // px shows the release text.
        titleTv.setText(currentPos < offsetToRefresh ? "下拉刷新" : "松开刷新");
    }
}
