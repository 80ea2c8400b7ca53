/*
 * GridView that measures to the full height of all its rows rather than scrolling inside its own
 * bounds.
 */
package com.dalmenia.chinesecalendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CalendarGridView extends GridView
{
    public CalendarGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public CalendarGridView(Context context)
    {
        super(context);
    }
    public CalendarGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An AT_MOST spec this large lets GridView measure every row; shifting right by two
            // keeps the size inside the bits a MeasureSpec can hold.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
