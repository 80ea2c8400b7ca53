/*
 * An ImageView whose height follows its measured width by the ratio in HeightType, square by
 * default.
 */
package com.galbedex.base.views.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 高度随宽度变化的 ImageView：TYPE_1_1 为正方形，TYPE_2_1 为宽:高 = 2:1
 */
public class SquareImageView extends AppCompatImageView {

    public enum HeightType {
        /** 宽:高 = 1:1 */
        TYPE_1_1(1, 1),
        /** 宽:高 = 2:1 */
        TYPE_2_1(2, 1);

        final int widthPart;
        final int heightPart;

        HeightType(int widthPart, int heightPart) {
            this.widthPart = widthPart;
            this.heightPart = heightPart;
        }
    }

    private HeightType heightType = HeightType.TYPE_1_1;

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeightType(HeightType heightType) {
        // Null and the current type are ignored, so only a real change triggers requestLayout and
        // a new measure pass.
        if (heightType != null && heightType != this.heightType) {
            this.heightType = heightType;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Height is width × heightPart / widthPart with integer division: a 301-pixel width with
        // TYPE_2_1 gives 301 × 1 / 2 = 150. The height spec from the parent is not consulted.
        setMeasuredDimension(width, width * heightType.heightPart / heightType.widthPart);
    }
}
