/*
 * A ListView that pins the group header of the first visible row at the top when its adapter is a
 * StickyListHeadersAdapter. dispatchDraw builds or reuses that header, works out how far the next
 * group's first row pushes it up, draws the rows (clipped below the header if asked), and then
 * draws the header over them. The header view and its group id are cached between frames, and
 * setAdapter drops them.
 */
package com.galbedex.sm.ui.util.stickylistheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组头悬停的 ListView: 适配器实现 StickyListHeadersAdapter 时, 第一个可见项所在分组的
 * header 画在列表顶部, 下一个分组到达顶部时把它推上去
 */
public class StickyListHeadersListView extends ListView {

    private boolean areHeadersSticky = true;
    private boolean drawingListUnderStickyHeader = true;
    /**
     * Cached header view for headerId; it is rebuilt only when the first visible row's group
     * changes.
     */
    private View header;
    private long headerId;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 是否悬停显示分组头
     */
    public void setAreHeadersSticky(boolean areHeadersSticky) {
        this.areHeadersSticky = areHeadersSticky;
        invalidate();
    }

    /**
     * 列表内容是否也画在悬停的分组头下面; false 时分组头以上的部分不画列表
     */
    public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
        this.drawingListUnderStickyHeader = drawingListUnderStickyHeader;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropping the cached header makes the next draw ask the new adapter for one.
        header = null;
        super.setAdapter(adapter);
    }

    private StickyListHeadersAdapter getStickyAdapter() {
        ListAdapter adapter = getAdapter();
        // Unwraps the adapter ListView builds when header or footer views are added, so the sticky
        // adapter is still found.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        StickyListHeadersAdapter adapter = getStickyAdapter();
        // Position in the sticky adapter's own indexing, with ListView header views skipped; it is
        // negative while such a header view is first.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        // Falls back to a plain draw when sticking is off, the adapter is not sticky, nothing is
        // laid out, or the first visible row is not one of the adapter's items.
        if (!areHeadersSticky || adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
            super.dispatchDraw(canvas);
            return;
        }
        long id = adapter.getHeaderId(first);
        if (header == null || id != headerId) {
            // The old header is passed as convertView for reuse. It is measured at the list's
            // inner width with unlimited height and laid out at 0,0, because a view that is drawn
            // by hand needs both steps first.
            header = adapter.getHeaderView(first, header, this);
            headerId = id;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        int headerHeight = header.getMeasuredHeight();
        // 下一个分组的第一项进入分组头的高度内时, 分组头随之上移
        int offset = 0;
        // Finds the first visible row of another group. If its top is inside the header's height,
        // the header moves up by the overlap. Example: a 60 px header and a next-group row at top
        // 40 give offset -20, so the header is drawn from -20 to 40.
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (adapter.getHeaderId(first + i) != id) {
                int top = getChildAt(i).getTop();
                if (top < headerHeight) {
                    offset = top - headerHeight;
                }
                break;
            }
        }
        if (drawingListUnderStickyHeader) {
            super.dispatchDraw(canvas);
        } else {
            canvas.save();
            // Rows are clipped to start at the header's current bottom edge.
            canvas.clipRect(0, headerHeight + offset, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        }
        // The header is drawn last, over the rows, and shifted by the left padding and the push-up
        // offset.
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restore();
    }
}
