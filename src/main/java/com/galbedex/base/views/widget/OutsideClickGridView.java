/*
 * A GridView that reports touches landing on no cell to a listener. When no listener is set or the
 * view is disabled, every event goes through the plain GridView handling.
 */
package com.galbedex.base.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 可以得知点击落在格子之外（空白处）的 GridView：触摸点没有对应的格子时交给监听处理，
 * 监听返回 true 表示已消费该事件，返回 false 则按 GridView 原本的方式处理（事件传给父 View）。
 */
public class OutsideClickGridView extends GridView {

    /**
     * 触摸到空白位置时回调，参数为触摸事件的动作（MotionEvent.ACTION_*），返回是否消费
     */
    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int motionEvent);
    }

    private OnTouchInvalidPositionListener onTouchInvalidPositionListener;

    public OutsideClickGridView(Context context) {
        super(context);
    }

    public OutsideClickGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutsideClickGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        this.onTouchInvalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onTouchInvalidPositionListener != null && isEnabled()) {
            // pointToPosition maps the touch point to an adapter position and gives
            // INVALID_POSITION for blank areas that hold no cell.
            int motionPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (motionPosition == INVALID_POSITION) {
                // The GridView still processes the event, so its own touch state follows the
                // gesture, but the listener's result replaces its return value. Returning false
                // for ACTION_DOWN means the rest of that gesture is not delivered to this view.
                super.onTouchEvent(ev);
                return onTouchInvalidPositionListener.onTouchInvalidPosition(ev.getActionMasked());
            }
        }
        return super.onTouchEvent(ev);
    }
}
