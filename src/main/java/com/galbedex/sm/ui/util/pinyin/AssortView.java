/*
 * Draws 27 index letters, A to Z and #, evenly down its height and turns touches into letter
 * callbacks. onTouchEvent maps the touch y to a slot and clamps it. On down or move it highlights
 * the slot and reports the letter once per change; any other action clears the highlight and
 * reports the end. The selectIndex it sets is read by onDraw, which paints the selected letter red
 * and bold.
 */
package com.galbedex.sm.ui.util.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的拼音字母索引条: 按下或滑过某个字母时通知监听者, 松开时通知结束
 */
public class AssortView extends View {

    /**
     * 索引条上的字母, 自上而下
     */
    private static final String[] ASSORT = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchAssortListener {
        void onTouchAssort(String str);

        void onTouchAssortEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter is selected, and onDraw then paints every letter grey.
     */
    private int selectIndex = -1;
    private OnTouchAssortListener onTouchListener;

    public AssortView(Context context) {
        super(context);
        init();
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 12sp is converted to pixels for this display. Centre alignment makes drawText's x the
        // middle of the letter.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Nothing is drawn before the view has a height.
        if (height == 0) {
            return;
        }
        float interval = height / (float) ASSORT.length;
        for (int i = 0; i < ASSORT.length; i++) {
            // 当前按住的字母用红色, 其余灰色
            paint.setColor(i == selectIndex ? Color.parseColor("#ff5757") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == selectIndex);
            // Centres each letter in its slot: the slot's middle minus half of descent plus
            // ascent, where ascent is negative. With height 540 each slot is 20 px, so A centres
            // at 10 and # at 530.
            float y = interval * i + interval / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(ASSORT[i], width / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y 105 give 105 / 540 * 27 = 5.25, so index 5, which is F. A drag
        // above or below the view is clamped to A or #.
        int index = (int) (event.getY() / getHeight() * ASSORT.length);
        if (index < 0) {
            index = 0;
        } else if (index >= ASSORT.length) {
            index = ASSORT.length - 1;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(Color.parseColor("#22000000"));
                // The listener is called and the view redrawn only when the letter changes, so a
                // drag within one slot reports once.
                if (selectIndex != index) {
                    selectIndex = index;
                    if (onTouchListener != null) {
                        onTouchListener.onTouchAssort(ASSORT[selectIndex]);
                    }
                    invalidate();
                }
                break;
            // Up, cancel and any other action end the selection, and each of them calls
            // onTouchAssortEnd.
            default:
                setBackgroundColor(Color.TRANSPARENT);
                selectIndex = -1;
                if (onTouchListener != null) {
                    onTouchListener.onTouchAssortEnd();
                }
                invalidate();
                break;
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }
}
