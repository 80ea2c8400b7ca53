package com.galbedex.base.views.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that can hold a callback for touches landing on an invalid position.
 */
public class ImageListRecyclerView extends RecyclerView {
    /**
     * Stays null until a listener is set.
     */
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public ImageListRecyclerView(Context context) {
        super(context);
    }

    public ImageListRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageListRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }

    public interface OnTouchInvalidPositionListener {
        /**
         * callback method to be invoked when this RecyclerView has
         * been touched in an invalid position
         *
         * @param position touched position
         * @return true if the callback consumed the touch, false otherwise
         */
        boolean onTouchInvalidPosition(int position);
    }
}
