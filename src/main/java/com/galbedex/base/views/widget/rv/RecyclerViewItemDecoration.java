/*
 * Reserves gaps around RecyclerView items and, when a color is given, paints them. getItemOffsets
 * sizes the gap per item according to the mode, and onDraw then fills rectangles at each visible
 * child's edges using the same thickness. The two methods share only mode, thickness and paint,
 * which are fixed at construction. In grid mode the span count is read from the layout manager on
 * every call.
 */
package com.galbedex.base.views.widget.rv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView 的间隔：mode 为 MODE_VERTICAL（项的下方）、MODE_HORIZONTAL（项的右侧）
 * 或 MODE_GRID（网格，格子之间横竖都留间隔）；color 为 0 时只留空白，否则用该颜色填充间隔。
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    public static final int MODE_VERTICAL = 0;
    public static final int MODE_HORIZONTAL = 1;
    public static final int MODE_GRID = 2;

    /**
     * Holds one of the three MODE_ constants; any value other than vertical or horizontal is
     * handled as grid by both methods.
     */
    private final int mode;
    private final int thickness;
    /**
     * Null when color is 0, which makes onDraw return at once so the gap stays blank.
     */
    private final Paint paint;

    public RecyclerViewItemDecoration(Context context, int mode, int color, int thickness) {
        this.mode = mode;
        this.thickness = thickness;
        if (color != 0) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint = null;
        }
    }

    /**
     * Grid and staggered grid managers report their span count; any other layout manager counts as
     * one column, so grid mode then treats every item as its own row.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view that no longer has an
        // adapter position, such as one being removed; only the grid branch uses the value.
        int position = parent.getChildAdapterPosition(view);
        if (mode == MODE_VERTICAL) {
            outRect.set(0, 0, 0, thickness);
        } else if (mode == MODE_HORIZONTAL) {
            outRect.set(0, 0, thickness, 0);
        } else {
            int spanCount = getSpanCount(parent);
            if (position < 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }
            int column = position % spanCount;
            // 每列分摊间隔，使各格子宽度一致
            int left = column * thickness / spanCount;
            // Worked example: with spanCount 3 and thickness 30, columns 0, 1 and 2 get left/right
            // of 0/20, 10/10 and 20/0, so every cell loses 20 px and each gap between neighbours
            // totals 30 (20+10, 10+20).
            int right = thickness - (column + 1) * thickness / spanCount;
            // Only the first row (positions below spanCount) gets no top gap; with spanCount 3,
            // position 3 is the first cell to get thickness on top.
            int top = position >= spanCount ? thickness : 0;
            outRect.set(left, top, right, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (mode == MODE_HORIZONTAL) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + thickness, child.getBottom(), paint);
            } else if (mode == MODE_VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + thickness, paint);
            } else {
                // In grid mode each child gets a bottom strip widened by thickness to cover the
                // corner, plus a strip along its right edge.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + thickness, child.getBottom() + thickness, paint);
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + thickness, child.getBottom(), paint);
            }
        }
    }
}
