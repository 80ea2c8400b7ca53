/* Stand-in for Alibaba's vlayout library (not served by any registry here): a helper laying the
   sub-adapter's items out in one column, with an optional gap between them. */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

/**
 * Full-width items one under another.
 */
public class LinearLayoutHelper extends LayoutHelper {
    private final int dividerHeight;
    private int itemCount;

    public LinearLayoutHelper() {
        this(0, 0);
    }

    public LinearLayoutHelper(int dividerHeight) {
        this(dividerHeight, 0);
    }

    public LinearLayoutHelper(int dividerHeight, int itemCount) {
        this.dividerHeight = dividerHeight;
        this.itemCount = itemCount;
    }

    @Override
    public int getItemGap() {
        return dividerHeight;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }
}
