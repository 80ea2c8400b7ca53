/*
 * A NestedScrollView that, unless set to behave normally, lets itself scroll only while a watched
 * child group still reaches below the toolbar's height in window coordinates.
 * onInterceptTouchEvent makes that decision on each move past a 20 px slop and stores it in
 * canScroll. onTouchEvent passes events on to the normal scrolling only while canScroll is true.
 * setToolBar and setChildViewGroup must be called before the first move event unless
 * asNormalScrollView is set.
 */
package com.galbedex.sm.ui.views.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galbedex.comment.util.AppEnvUtil;

public class UserNestedScrollView extends NestedScrollView {

    private RelativeLayout toolBar;
    private ViewGroup childViewGroup;

    private boolean canScroll;
    private int touchDownY;
    private int touchSlop = 20;
    /**
     * A reused buffer for getLocationInWindow, so a move event does not allocate a new array.
     */
    int[] childLocation = new int[2];

    private boolean asNormalScrollView;
    private boolean scrollingDown;

    public UserNestedScrollView(Context context) {
        super(context);
    }

    public UserNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In normal mode the toolbar and the child group are never read.
        if (asNormalScrollView) return super.onInterceptTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the slop check unaffected by this view's own
                // scrolling.
                touchDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int event = (int) ev.getRawY();

                childViewGroup.getLocationInWindow(childLocation);
                if (Build.VERSION.SDK_INT < 19) {
                    // 4.4以下减去状态栏高度
                    int statriTop = AppEnvUtil.getStatusBarHeight(getContext());
                    childLocation[1] = childLocation[1] - statriTop;
                }
                // For example, a child whose top is at 100 and whose height is 300 ends at 400.
                // With a 120 px toolbar and a 25 px drag, 400 > 120 and 25 > 20, so the gesture is
                // taken and canScroll turns on. Moves within the slop change nothing.
                if (childLocation[1] + childViewGroup.getHeight() > toolBar.getHeight() && Math.abs(event - touchDownY) > touchSlop) {
                    scrollingDown = true;
                    canScroll = true;
                    return true;
                }
                // Once the child's bottom is at or above the toolbar height, a move past the slop
                // turns canScroll off and lets the event reach the normal intercept logic.
                if (childLocation[1] + childViewGroup.getHeight() <= toolBar.getHeight() && Math.abs(event - touchDownY) > touchSlop) {
                    scrollingDown = false;
                    canScroll = false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (asNormalScrollView) return super.onTouchEvent(ev);

        // canScroll keeps its value between gestures, so a new gesture starts with whatever the
        // last move decided. While it is false, every touch is refused here.
        if (canScroll && super.onTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    public void setToolBar(RelativeLayout toolBar) {
        this.toolBar = toolBar;
    }

    public void setChildViewGroup(ViewGroup childViewGroup) {
        this.childViewGroup = childViewGroup;
    }

    public void setAsNormalScrollView(boolean asNormalScrollView) {
        this.asNormalScrollView = asNormalScrollView;
    }
}
