/* Stand-in for Alibaba's vlayout library (not served by any registry here): in this small
   replacement a LayoutHelper tells VirtualLayoutManager how many grid spans a sub-adapter's items
   take, the gap between them and their background colour. */
package com.alibaba.android.vlayout;

/**
 * How one DelegateAdapter.Adapter's items are laid out.
 */
public abstract class LayoutHelper {
    private int bgColor;

    /** Number of items that share one row; 1 for a single column. */
    public int getSpanCount() {
        return 1;
    }

    /** Space in pixels above each item but the sub-adapter's first. */
    public int getItemGap() {
        return 0;
    }

    /** Background painted behind items that have none of their own; 0 for none. */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgColor() {
        return bgColor;
    }
}
