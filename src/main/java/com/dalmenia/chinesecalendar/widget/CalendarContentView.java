/*
 * LinearLayout subtype with no behaviour of its own; CalendarLayout finds its scrolling body by
 * this type among its children and sets its height to the layout height minus the bottom offset.
 */
package com.dalmenia.chinesecalendar.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CalendarContentView extends LinearLayout
{
    public CalendarContentView(Context context) {
        super(context);
    }

    public CalendarContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
