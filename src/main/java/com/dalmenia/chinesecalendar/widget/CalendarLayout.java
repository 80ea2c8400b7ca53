/*
 * Collapsible vertical container: a vertical drag shrinks the CalendarMonthView header and pulls
 * the CalendarContentView up over it, and on release it animates to fully collapsed or fully
 * expanded. headerHeight sizes the header, and innerHeight sizes a spacer at index 0 whose top
 * margin is minus the original header height, so lowering innerHeight shifts header and content
 * upward. onInterceptTouchEvent decides when a drag belongs here, and onTouchEvent moves both
 * heights. collapse or expand then steps them from a background thread that posts each step to the
 * UI thread, and CalendarMonthView supplies the limits through setOriginalHeight and setOffsets.
 */
package com.dalmenia.chinesecalendar.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

public class CalendarLayout extends LinearLayout
{
    private static final String TAG="CollapsibleLayout";
    /**
     * innerHeight stays between the original height minus collapsedOffset and the original height;
     * headerHeight's floor is collapsedOffset plus bottomOffset. Example: original 600,
     * collapsedOffset 400, bottomOffset 100; when collapsed the spacer nets -400 and the 500-tall
     * header spans -400 to 100, leaving a 100 px strip showing above the content.
     */
    private int collapsedOffset;
    /**
     * The content view's height is the layout height minus this value, applied in initHeights and
     * setOffsets.
     */
    private int bottomOffset;
    private boolean initialized = false;
    private int headerHeight;
    private int innerHeight;
    /**
     * Full header height, taken from measurement in initHeights or from setOriginalHeight; both
     * height ranges end at this value.
     */
    private int originalHeaderHeight;
    private float downX = 0;
    private float downY = 0;
    /**
     * lastY is the y of the last applied move, so onTouchEvent works in increments, while downX
     * and downY keep the down point for the slop test.
     */
    private float lastY = 0;
    private boolean movingUp;
    /**
     * Minimum vertical travel in pixels, from the platform's scaled touch slop, before a drag is
     * taken over.
     */
    private int touchSlop;
    private enum State {
        IDLE,
        DRAGGING,
        SETTLING
    }
    private State dragState = State.IDLE;
    private View headerView;
    private View contentView;
    private View spacerView;
    private Context context;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CalendarLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        this.context=context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public CalendarLayout(Context context) {
        this(context, null);
    }

    public CalendarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * If several children share a type, the last one found wins.
     */
    private void getViewFromChild() {
        int mCalendarMonthIndex=0;
        int mCalendarContentIndex=0;
        int childNum = getChildCount();
        for (int i=0; i<childNum; i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarMonthView) {
                headerView = child;
                mCalendarMonthIndex=i;
            }
            if(child instanceof CalendarContentView) {
                contentView = child;
                mCalendarContentIndex=i;
            }
        }
        if(headerView!=null&&contentView!=null&&mCalendarMonthIndex>mCalendarContentIndex)
        {
            try {
                throw new IllegalAccessException("CalendarMonthView need to above CalendarContentView");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs only while a child reference is still missing, so once both are found later focus
        // changes do nothing; initHeights copes with an unmeasured header by leaving initialized
        // false.
        if (hasWindowFocus && (headerView == null || contentView == null)) {
            getViewFromChild();
            initHeights();
        }
    }

    /**
     * With a header height of 0 nothing changes and initialized stays false, so setHeaderHeight
     * and setInnerHeight retry here before use. On success the content view gets the layout height
     * minus bottomOffset, and the spacer is added at index 0 with a top margin of minus its own
     * height, adding no net height until innerHeight drops.
     */
    private void initHeights() {
        if (headerView != null && contentView != null) {
            originalHeaderHeight =headerView.getMeasuredHeight();
            headerHeight=originalHeaderHeight;
            Log.d(TAG, "mHeaderHeight=" + headerHeight);
            if (headerHeight > 0) {
                initialized = true;
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                lp.height = getHeight()-bottomOffset;
                contentView.setLayoutParams(lp);
                innerHeight=headerHeight;
                spacerView = new View(context);
                LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, innerHeight);
                linearLp.setMargins(0, -originalHeaderHeight, 0, 0);
                spacerView.setLayoutParams(linearLp);
                addView(spacerView,0);
            }
        }
    }
    /**
     * The content view is resized only when the bottom offset changes and it has layout params.
     * Neither height is re-clamped here, so new limits take effect at the next setHeaderHeight or
     * setInnerHeight.
     */
    public void setOffsets(int collapsedOffset, int moveUpOffset){
        this.collapsedOffset = collapsedOffset;
        if (this.bottomOffset != moveUpOffset && contentView != null && contentView.getLayoutParams() != null) {
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            lp.height = getHeight() - moveUpOffset;
            contentView.setLayoutParams(lp);
        }
        this.bottomOffset = moveUpOffset;
    }
    /**
     * Scrollable body checked before a collapsed layout lets a downward drag reopen it;
     * ScrollView, ListView and RecyclerView are recognised, and any other non-null type never
     * allows it.
     */
    public void setInnerScrollView(ViewGroup scrollView) {
        this.innerScrollView = scrollView;
    }
    private ViewGroup innerScrollView;
    @Override
    protected void onSizeChanged(int w,int h,int oldw,int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes over the gesture only on a move whose vertical travel beats both horizontal travel and
     * touch slop. It then needs the header above its floor, or at the floor with either an upward
     * drag while the spacer is above its minimum, or a downward drag with the inner scroll view at
     * its top. Everything else goes to LinearLayout's default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = true;
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                Log.d(TAG, "onInterceptTouchEvent DOWN  " + downY);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                float dy = y - downY;
                Log.d(TAG, "onInterceptTouchEvent MOVE  " + dy);
                if (Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > touchSlop) {
                    if (headerHeight > collapsedOffset + bottomOffset) {
                        //完全展开的情况下，可以上下拖动
                        //部分折叠的情况下，可以上下拖动
                        dragState = State.DRAGGING;
                        return ret;
                    } else if (headerHeight == collapsedOffset + bottomOffset) {
                        //完全折叠的情况下，根据dy的方向和innerScrollView的滚动状态决定是否可以拖动
                        if (dy < 0 && innerHeight > originalHeaderHeight - collapsedOffset) {
                            //要上拉
                            // 内容部分没有完全展开，可以上拉
                            dragState = State.DRAGGING;
                            return ret;
                        } else if (dy > 0) {
                            //要下拉
                            boolean canMove = false;
                            if (innerScrollView == null) {
                                //innerScrollView为空，可以下拉
                                canMove = true;
                            } else if (innerScrollView instanceof ScrollView && ((ScrollView) innerScrollView).getScrollY() == 0) {
                                //ScrollView没有滚动
                                canMove = true;
                            } else if (innerScrollView instanceof ListView) {
                                //ListView的子元素顶部为0
                                ListView listView = (ListView) innerScrollView;
                                View child = listView.getChildAt(listView.getFirstVisiblePosition());
                                if (child != null && child.getTop() == 0) {
                                    canMove = true;
                                } else if (listView.getAdapter() != null && listView.getAdapter().getCount() == 0) {
                                    //ListView为空的情况下可以拖动
                                    canMove = true;
                                }
                            } else if (innerScrollView instanceof RecyclerView) {
                                //不能往上继续滚动了
                                RecyclerView recyclerView = (RecyclerView) innerScrollView;
                                if (!ViewCompat.canScrollVertically(recyclerView, -1)) {
                                    canMove = true;
                                }
                            }
                            if (canMove) {
                                dragState = State.DRAGGING;
                                return ret;
                            }
                        }
                    }
                }
                break;
        }

        ret = super.onInterceptTouchEvent(ev);
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                Log.d(TAG, "onTouchEvent DOWN  " + lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                //位移过程高度小于等于原始高
                float dy = y - lastY;
                Log.d(TAG, "onTouchEvent MOVE  " + dy);
                // Small moves accumulate until the halved step is at least one pixel.
                if (Math.abs(dy) < 2) {
                    break;
                }
                cancelAnimation();
                // On release this direction decides the snap inside the middle band.
                movingUp = dy <= 0;
                //设置Header和底部View高度
                if (headerHeight <= originalHeaderHeight && headerHeight >= bottomOffset+collapsedOffset) {
                    // The header moves at half speed while the spacer is above its minimum and
                    // full speed once the spacer bottoms out; compound assignment truncates the
                    // float, so dy = -3 on a 600 header gives 598 (600 - 1.5 = 598.5).
                    if (collapsedOffset != 0 && innerHeight != originalHeaderHeight - collapsedOffset) {
                        //内容部分未完全折叠时，按一半的位移移动
                        headerHeight += dy / 2;
                    } else {
                        headerHeight += dy;
                    }
                    // setHeaderHeight clamps the value and writes it back to the field, so the
                    // check below compares against the clamped header height.
                    setHeaderHeight(headerHeight);
                    // Likewise the spacer moves at half speed until the header reaches its floor,
                    // then at full speed; when the floor equals the full height the header cannot
                    // move, so the spacer always takes the full step.
                    if (bottomOffset+collapsedOffset != originalHeaderHeight && headerHeight != bottomOffset+collapsedOffset) {
                        //Header未完全折叠时，按一半的位移移动
                        innerHeight += dy / 2;
                    } else {
                        innerHeight += dy;
                    }
                    setInnerHeight(innerHeight);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = 0;
                //判断当前状态是应该折叠还是展开
                int sectionHeight = bottomOffset / 3;
                // A header still at full height means only the spacer moved, for example when the
                // header's floor equals its full height, so the spacer's height decides instead,
                // with the same thresholds measured from its own range.
                if(headerHeight==originalHeaderHeight) {
                    if (innerHeight > originalHeaderHeight - sectionHeight) {
                        expand();
                    } else if (innerHeight < originalHeaderHeight - collapsedOffset + sectionHeight) {
                        collapse();
                    } else {
                        if (movingUp) {
                            collapse();
                        } else {
                            expand();
                        }
                    }
                }else
                {
                    if (headerHeight > originalHeaderHeight- sectionHeight) {
                        expand();
                    } else if (headerHeight < collapsedOffset + bottomOffset + sectionHeight) {
                        collapse();
                    } else {
                        if (movingUp) {
                            collapse();
                        } else {
                            expand();
                        }
                    }
                }
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving here.
        return true;
    }
    //是否向上移动
    public boolean isMovingUp() {
        return movingUp;
    }

    /**
     * Clamps to between bottomOffset plus collapsedOffset and the original height. When that floor
     * differs from the full height, it reports state 0 at the floor and 1 otherwise to
     * CalendarMonthView's paging switch and the listener on every call, changed or not. The field
     * and header params update only if the header has layout params.
     */
    private void setHeaderHeight(int headerHeight) {
        if (initialized == false) {
            initHeights();
        }

        if (headerHeight < collapsedOffset + bottomOffset) {
            headerHeight = collapsedOffset + bottomOffset;
        } else if (headerHeight > originalHeaderHeight) {
            headerHeight = originalHeaderHeight;
        }
        if (collapsedOffset + bottomOffset != originalHeaderHeight) {
            int state = 0; //collapsed
            if (headerHeight == collapsedOffset + bottomOffset) {
                //完全折叠
                state = 0;
            } else if (headerHeight == originalHeaderHeight) {
                //完全展开
                state = 1;
            } else {
                //中间状态
                state = 1;
            }
            if (headerView != null && headerView instanceof CalendarMonthView) {
                ((CalendarMonthView) headerView).updatePagingEnabled(state);
            }
            if (this.collapseListener != null) {
                collapseListener.onCollapseChanged(state);
            }
        }
        if (headerView != null && headerView.getLayoutParams() != null) {
            headerView.getLayoutParams().height = headerHeight;
            headerView.requestLayout();
            this.headerHeight = headerHeight;
        } else {
            Log.e(TAG, "null LayoutParams when setHeaderHeight");
        }
    }
    /**
     * Clamps to the spacer range, original minus collapsedOffset up to original. The state is
     * reported here only when the header's floor equals its full height, so the header never
     * moves: 0 at the spacer minimum, 1 at full height, and no call in between.
     */
    public void setInnerHeight(int innerHeight) {
        if (!initialized) {
            initHeights();
        }

        if (innerHeight < originalHeaderHeight- collapsedOffset) {
            innerHeight = originalHeaderHeight- collapsedOffset;
        } else if (innerHeight > originalHeaderHeight) {
            innerHeight = originalHeaderHeight;
        }

        if (collapsedOffset +bottomOffset == originalHeaderHeight) {
            //没有底部offset的情况下，滑动面板的finish状态回调
            if (innerHeight == originalHeaderHeight- collapsedOffset) {
                //完全折叠
                if (collapseListener != null) {
                    collapseListener.onCollapseChanged(0);
                }
            } else if (innerHeight == originalHeaderHeight) {
                if (collapseListener != null) {
                    collapseListener.onCollapseChanged(1);
                }
            }
        }

        if (spacerView != null && spacerView.getLayoutParams() != null) {
            spacerView.getLayoutParams().height = innerHeight;
            spacerView.requestLayout();
            this.innerHeight = innerHeight;
        } else {
            Log.e(TAG, "null LayoutParams when setInnerHeight");
        }
    }
    /**
     * Runs 17 steps 10 ms apart; step i is the start plus i seventeenths of the distance,
     * truncated, and the last step lands exactly on the end values. Example: spacer 600 to 200
     * moves -400/17 ≈ -23.53 per step, so step 1 posts 576. Each posted step sets the spacer
     * before the header.
     */
    public void animateHeights(final int startInnerHeight, final int endInnerHeight, final int startHeaderHeight, final int endHeaderHeight) {
        cancelAnimation();
        final float factor = 17f;
        final float innerHeightIncrement = (endInnerHeight - startInnerHeight) / factor;
        final float headerHeightIncrement = (endHeaderHeight - startHeaderHeight) / factor;
        animThread = new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                final Thread self = this;
                for (int i = 0; i < factor; i++) {
                    final int nextInnerHeight;
                    final int nextHeaderHeight;
                    if (i == factor - 1) {
                        nextInnerHeight = endInnerHeight;
                        nextHeaderHeight = endHeaderHeight;
                    } else {
                        nextInnerHeight = (int) (startInnerHeight + innerHeightIncrement * i);
                        nextHeaderHeight = (int) (startHeaderHeight + headerHeightIncrement * i);
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A step queued by a thread that has since been cancelled or replaced
                            // finds animThread changed and returns, so a stale animation stops
                            // touching the heights.
                            if (animThread != self) {
                                return;
                            }
                            setInnerHeight(nextInnerHeight);
                            setHeaderHeight(nextHeaderHeight);
                        }
                    });

                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }

                }
            }
        };
        animThread.start();

    }
    private Thread animThread;
    /**
     * Interrupting ends the thread's loop, and clearing the field makes its already queued steps
     * skip themselves.
     */
    private void cancelAnimation() {
        if (animThread != null) {
            animThread.interrupt();
            animThread = null;
        }
    }
    /**
     * Targets are the lower ends of both clamp ranges.
     */
    public void collapse() {
        int finalInnerHeight = originalHeaderHeight - collapsedOffset;
        int finalHeaderHeight = bottomOffset + collapsedOffset;
        animateHeights(innerHeight, finalInnerHeight, headerHeight, finalHeaderHeight);
    }

    public void expand() {
        int finalInnerHeight = originalHeaderHeight;
        int finalHeaderHeight = originalHeaderHeight;
        animateHeights(innerHeight, finalInnerHeight, headerHeight, finalHeaderHeight);
    }
    /**
     * Resets both heights to fully expanded at the new value and replaces the spacer and header
     * layout params directly, bypassing the setters, so no clamping, paging update or listener
     * call happens; the header gets fresh full-width LinearLayout params.
     */
    public void setOriginalHeight(int originalHeaderHeight) {
        this.originalHeaderHeight =originalHeaderHeight;
        innerHeight=originalHeaderHeight;
        if (spacerView != null && spacerView.getLayoutParams() != null) {
            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, innerHeight);
            linearLp.setMargins(0, -innerHeight, 0, 0);
            spacerView.setLayoutParams(linearLp);
        }
        headerHeight=originalHeaderHeight;
        if (headerView != null && headerView.getLayoutParams() != null) {
            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
            headerView.setLayoutParams(linearLp);
        }
    }
    private CollapseListener collapseListener;
    public void setCollapsOrExpandListenter(CollapseListener listenter) {
        this.collapseListener = listenter;
    }
    public interface CollapseListener{
        //state=0-完全折叠
        //state=1-完全展开或部分展开
        void onCollapseChanged(int state);
    }
}
