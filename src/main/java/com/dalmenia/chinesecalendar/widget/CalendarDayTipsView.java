/*
 * A horizontal strip of seven equal-width weekday headings, with Sunday first. Two of the
 * constructors read the optional textColor attribute from the calendar styleable before building
 * the labels, and initViews must run after that read for the colour to reach each label.
 */
package com.dalmenia.chinesecalendar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmenia.chinesecalendar.R;
import com.dalmenia.chinesecalendar.util.DensityUtil;

public class CalendarDayTipsView extends LinearLayout
{
    /**
     * hasTextColor is false when no textColor attribute was given, so the TextView default colour
     * is kept. The one-argument constructor never reads attributes, so it always keeps the default.
     */
    private int textColor = -1;
    private boolean hasTextColor = false;
    public CalendarDayTipsView(Context context)
    {
        super(context);
        initViews(context);
    }

    public CalendarDayTipsView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // getInteger reads the raw colour int; the -1 fallback only matters when hasValue is
        // false, and in that case the colour is never applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.calendar);
        if(a != null){
            hasTextColor = a.hasValue(R.styleable.calendar_textColor);
            textColor = a.getInteger(R.styleable.calendar_textColor, -1);
            a.recycle();
        }
        initViews(context);
    }

    public CalendarDayTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.calendar);
        if(a != null){
            hasTextColor = a.hasValue(R.styleable.calendar_textColor);
            textColor = a.getInteger(R.styleable.calendar_textColor, -1);
            a.recycle();
        }
        initViews(context);
    }

    private void initViews(Context context)
    {
        setOrientation(LinearLayout.HORIZONTAL);
        // No layout params exist at construction, so the height is forced to wrap content from a
        // queued run after attach, overriding any fixed height given in XML.
        post(new Runnable() {
            @Override
            public void run() {
                getLayoutParams().height= LayoutParams.WRAP_CONTENT;
            }
        });
        setPadding(0, DensityUtil.dpToPx(context,4),0,DensityUtil.dpToPx(context,4));
        // With a weight sum of 7 and each label given width 0 and weight 1, every label gets
        // exactly one seventh of the row width.
        setWeightSum(7);
        removeAllViews();
        for(int i=0;i<7;i++)
        {
            TextView tv = new TextView(context);
            android.widget.LinearLayout.LayoutParams layoutParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
            layoutParams.weight =1;
            layoutParams.gravity = Gravity.CENTER;
            // Size 11 is in scaled pixels, the unit TextView uses by default.
            tv.setTextSize(11);
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(layoutParams);
            if (hasTextColor)
                tv.setTextColor(textColor);
            // Index 0 is Sunday and index 6 is Saturday.
            if(i==0)
                tv.setText("日");
            else if(i==1)
                tv.setText("一");
            else if(i==2)
                tv.setText("二");
            else if(i==3)
                tv.setText("三");
            else if(i==4)
                tv.setText("四");
            else if(i==5)
                tv.setText("五");
            else if(i==6)
                tv.setText("六");
            addView(tv);
        }
    }
}
