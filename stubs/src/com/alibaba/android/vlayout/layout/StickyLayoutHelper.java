/* Stand-in for Alibaba's vlayout library (not served by any registry here): a helper for one
   full-width item. This replacement does not pin the item while the list scrolls; it stays in
   place like any other row. */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * One full-width item that would stick to the top (or bottom) edge.
 */
public class StickyLayoutHelper extends LayoutHelper {
    private boolean stickyStart = true;

    public void setStickyStart(boolean stickyStart) {
        this.stickyStart = stickyStart;
    }

    public boolean isStickyStart() {
        return stickyStart;
    }
}
