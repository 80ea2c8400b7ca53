/* Stand-in for Alibaba's vlayout library (not served by any registry here): a helper laying the
   sub-adapter's items out spanCount to a row. */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * spanCount items to a row.
 */
public class GridLayoutHelper extends LayoutHelper {
    private final int spanCount;
    private boolean autoExpand = true;

    public GridLayoutHelper(int spanCount) {
        this.spanCount = spanCount < 1 ? 1 : spanCount;
    }

    @Override
    public int getSpanCount() {
        return spanCount;
    }

    /** Whether a last row that is not full stretches its items; kept for the callers. */
    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    public boolean isAutoExpand() {
        return autoExpand;
    }
}
