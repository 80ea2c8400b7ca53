/*
 * Radio button whose left, top, right and bottom compound drawables can be given fixed pixel sizes
 * from layout attributes. The constructors that receive an AttributeSet read up to eight sizes,
 * then resize the drawables already set and apply them again.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.galbedex.sm.R;

public class RadioButtonPlus extends AppCompatRadioButton {
    /**
     * -1 marks a size that was not given; a drawable is resized only when both its width and
     * height are given.
     */
    private int leftHeight = -1;
    private int leftWidth = -1;
    private int rightHeight = -1;
    private int rightWidth = -1;
    private int topHeight = -1;
    private int topWidth = -1;
    private int bottomHeight = -1;
    private int bottomWidth = -1;

    public RadioButtonPlus(Context context) {
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Only constructors with attributes call this, so a button built from code keeps its
     * drawables' own bounds.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WidgetPlus, defStyleAttr, 0);
        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                // getIndex returns the position in the styleable array, and each case copies that
                // entry, in pixels, into one of the eight fields; other indices are ignored.
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        leftHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 1:
                        leftWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 2:
                        rightHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 3:
                        rightWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 4:
                        topHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 5:
                        topWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 6:
                        bottomHeight = a.getDimensionPixelSize(attr, -1);
                        break;
                    case 7:
                        bottomWidth = a.getDimensionPixelSize(attr, -1);
                        break;
                    default:
                        break;
                }
            }
            // getCompoundDrawables returns left, top, right, bottom in that order, which matches
            // the positions setDrawableBounds switches on.
            Drawable[] drawables = getCompoundDrawables();
            int drawablePosition = 0;
            for (Drawable drawable : drawables) {
                setDrawableBounds(drawable, drawablePosition);
                drawablePosition++;
            }
            // setCompoundDrawables draws with each drawable's current bounds, so the new sizes
            // take effect; null slots stay empty.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * Missing drawables are skipped, and a drawable whose width or height is -1 keeps its existing
     * bounds: width 48 with height -1 leaves it unchanged.
     */
    private void setDrawableBounds(Drawable drawable, int drawablePosition) {
        if (drawable == null) {
            return;
        }
        int width = -1;
        int height = -1;
        // Positions outside 0..3 leave both sizes at -1, so nothing changes.
        switch (drawablePosition) {
            case 0://left
                width = leftWidth;
                height = leftHeight;
                break;
            case 1://top
                width = topWidth;
                height = topHeight;
                break;
            case 2://right
                width = rightWidth;
                height = rightHeight;
                break;
            case 3://bottom
                width = bottomWidth;
                height = bottomHeight;
                break;
        }
        if (width != -1 && height != -1) {
            // Bounds start at x = 0, so the drawn width equals width. A width of 48 gives 48 px.
            drawable.setBounds(0, 0, width, height);
        }
    }
}
