/*
 * A text tab for a pager indicator whose color follows the swipe. The indicator calls onSelected
 * and onDeselected for settled states, and onEnter and onLeave with a fraction from 0 to 1 while
 * swiping. Each callback sets a color between the two stored colors. setNormalColor paints at
 * once, while setSelectedColor takes effect only at the next callback.
 */
package com.galbedex.sm.ui.views.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 顶部分页指示器的标签文字：选中时用选中色、未选中用普通色，滑动切换时两种颜色按滑动进度渐变。
 */
public class ColoredTitleView extends TextView implements IPagerTitleView {

    private int normalColor;
    private int selectedColor;

    public ColoredTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        // 10dp of horizontal padding, converted to pixels by the screen density.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Leaving fades from the selected color toward the normal one, and entering fades the
        // other way; at a fraction of 0.5 both give the midpoint color.
        setTextColor(blend(selectedColor, normalColor, leavePercent));
    }

    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        setTextColor(blend(normalColor, selectedColor, enterPercent));
    }

    /** 两种颜色按 fraction（0 到 1）线性混合 */
    private static int blend(int from, int to, float fraction) {
        // The fraction is clamped, so values outside 0..1 give one of the end colors.
        float f = Math.max(0f, Math.min(1f, fraction));
        // Each channel is interpolated on its own and truncated. Example: a channel going from
        // 0x00 to 0xFF at 0.5 gives 0 + 255 × 0.5 = 127.5, which is stored as 127.
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * f);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * f);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * f);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
