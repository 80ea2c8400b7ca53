/*
 * Reserves space pixels under every item of a vertical list and paints that band in one color.
 * getItemOffsets makes the room, and onDraw fills a band below each visible child.
 */
package com.galbedex.base.views.widget.rv;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分隔线：每一项下方留出 space 像素，并用给定颜色画出来。
 */
public class RecyclerViewSpace extends RecyclerView.ItemDecoration {

    private final int space;
    private final Paint paint;

    public RecyclerViewSpace(int space, int color) {
        this.space = space;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, space);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The band spans the list's width inside its left and right padding, not the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            // Drawing happens in onDraw, so the band lies beneath the item views.
            c.drawRect(left, top, right, top + space, paint);
        }
    }
}
