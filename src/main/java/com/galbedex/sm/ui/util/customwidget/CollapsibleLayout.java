/*
 * Lets a vertical layout shrink a header child and lift the content under vertical drags, then
 * animate to a fully expanded or collapsed end. On first window focus the header and content are
 * found by resource name, and a spacer view is inserted first with a negative top margin equal to
 * the header's full height; shrinking it shifts everything below it up. Drags are claimed in
 * onInterceptTouchEvent and applied in onTouchEvent. On release, a stepped animation on a
 * background thread posts each frame to the UI thread, and a listener hears 0 or 1 at the ends.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.util.NoSuchElementException;

public class CollapsibleLayout extends LinearLayout {


	private static final String TAG = "CollapsibleLayout";

	private View headerView;

	private View contentView;

	private boolean initialized = false;

	/**
	 * Current header height, kept between topOffset + bottomOffset (collapsed) and
	 * maxHeaderHeight.
	 */
	private int headerHeight;

	/**
	 * Current spacer height, kept between maxHeaderHeight - topOffset and maxHeaderHeight; with
	 * the spacer's negative margin its net space runs from -topOffset to 0.
	 */
	private int innerHeight;

	private int maxHeaderHeight;

	private float downX = 0;

	private float downY = 0;

	private float lastY = 0;

	private Context context;

	private Scroller scroller;

	private State state = State.IDLE;

	/**
	 * Collapsed geometry: topOffset is how far the spacer can lift the content, and topOffset +
	 * bottomOffset is the collapsed header height.
	 */
	private int topOffset;

	private int bottomOffset;

	private int touchSlop;

	private int minFlingVelocity;

	private int maxFlingVelocity;

	private VelocityTracker velocityTracker;

	private View spacerView;

	/**
	 * Child scroller whose position decides whether a downward drag on a collapsed header may
	 * reopen it; null means it always may.
	 */
	private ViewGroup innerScrollView;

	private OnCollapseListener collapseListener;

	/**
	 * Direction of the last applied move (true for up), used on release when the position lies
	 * between the snap zones.
	 */
	private boolean movingUp;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CollapsibleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		this.context = context;
		scroller = new Scroller(this.context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public CollapsibleLayout(Context context) {
		this(context, null);
	}

	public CollapsibleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && (headerView == null || contentView == null)) {
			initViews();
		}
	}

	/**
	 * find collapsible_header and collapsible_content views
	 */
	private void initViews() {
		int cHeaderId = getResources().getIdentifier("collapsible_header", "id", getContext().getPackageName());
		int cContentId = getResources().getIdentifier("collapsible_content", "id", getContext().getPackageName());
		// getIdentifier returns 0 for an unknown name, so setup fails fast with
		// NoSuchElementException when either id is not defined.
		if (cHeaderId == 0 || cContentId == 0) {
			throw new NoSuchElementException("Did your view with id \"c_header\" or \"c_content\" exists?");
		}

		headerView = findViewById(cHeaderId);
		contentView = findViewById(cContentId);
		maxHeaderHeight = headerView.getMeasuredHeight();
		headerHeight = maxHeaderHeight;
		Log.d(TAG, "mHeaderHeight=" + headerHeight);
		// A zero header height leaves the layout uninitialized, so setHeaderHeight and
		// setInnerHeight retry setup later.
		if (headerHeight > 0) {
			initialized = true;
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.height = getHeight() - bottomOffset;
			contentView.setLayoutParams(params);
			innerHeight = headerHeight;
			spacerView = new View(context);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, innerHeight);
			// Height and negative margin cancel out at full height, so the spacer takes no net
			// space until it shrinks.
			p.setMargins(0, -maxHeaderHeight, 0, 0);
			spacerView.setLayoutParams(p);
			addView(spacerView, 0);
		}

	}

	/**
	 * 设置UI正常后的各偏移量
	 *
	 * @param topOffset    上部偏移量
	 * @param bottomOffset 下部偏移量
	 */
	public void setOffsets(int topOffset, int bottomOffset) {
		this.topOffset = topOffset;
		if (this.bottomOffset != bottomOffset) {
			if (contentView != null && contentView.getLayoutParams() != null) {
				ViewGroup.LayoutParams lp = contentView.getLayoutParams();
				lp.height = getHeight() - bottomOffset;
				contentView.setLayoutParams(lp);
			}
		}
		this.bottomOffset = bottomOffset;
	}

	public void setInnerScrollView(ViewGroup innerScrollView) {
		this.innerScrollView = innerScrollView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		float x = event.getX();
		float y = event.getY();
		float xDiff;
		float yDiff;
		boolean result = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				Log.d(TAG, "onInterceptTouchEvent DOWN  " + downY);
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				xDiff = x - downX;
				yDiff = y - downY;
				Log.d(TAG, "onInterceptTouchEvent MOVE  " + yDiff);
				// Only a mainly vertical move past the touch slop is considered; horizontal or
				// tiny moves stay with the children.
				if (Math.abs(yDiff) > Math.abs(xDiff) && Math.abs(yDiff) > touchSlop) {
					if (headerHeight > topOffset + bottomOffset) {
						state = State.DRAGGING;
						result = true;
					} else if (headerHeight == topOffset + bottomOffset) {
						// Once the header is collapsed, an upward drag is taken only while the
						// spacer can still shrink, and a downward drag only when the inner
						// scroller sits at its top.
						if (yDiff < 0 && innerHeight > maxHeaderHeight - topOffset) {
							state = State.DRAGGING;
							result = true;
						} else if (yDiff > 0) {
							boolean scrollTop = false;
							if (innerScrollView == null) {
								scrollTop = true;
							} else if (innerScrollView instanceof ScrollView
									&& innerScrollView.getScrollY() == 0) {
								scrollTop = true;
							} else if (innerScrollView instanceof ListView) {
								ListView lv = (ListView) innerScrollView;
								View v = lv.getChildAt(lv.getFirstVisiblePosition());
								if (v != null && v.getTop() == 0) scrollTop = true;
								else if (lv.getAdapter() != null && lv.getAdapter().getCount() == 0)
									scrollTop = true;
							}else if (innerScrollView instanceof RecyclerView
							&& !ViewCompat.canScrollVertically((RecyclerView)innerScrollView,-1)){
								scrollTop=true;
							}
							if (scrollTop) {
								state = State.DRAGGING;
								result = true;
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				downX = 0;
				downY = 0;
				break;
		}

		if (result) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed in every state, but they move the layout only while dragging.
		if (state == State.DRAGGING) {
			int action = MotionEventCompat.getActionMasked(event);
			float y = event.getY();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastY = y;
					Log.d(TAG, "onTouchEvent DOWN  " + lastY);
					break;
				case MotionEvent.ACTION_MOVE:
					float diffY = y - lastY;
					Log.d(TAG, "onTouchEvent MOVE  " + diffY);
					// Small moves accumulate until the halved step is at least one pixel.
					if (Math.abs(diffY) < 2) {
						break;
					}
					cancelAnimation();
					movingUp = diffY <= 0;
					// Header and spacer share each move: each takes half of diffY while both can
					// move, and the whole of it once the other is pinned at its end; with both
					// free, a 40 px drag moves each by 20.
					if (headerHeight <= maxHeaderHeight && headerHeight >= bottomOffset + topOffset) {
						if (topOffset == 0 || innerHeight == maxHeaderHeight - topOffset)
							headerHeight += diffY;
						else headerHeight += diffY / 2;
						setHeaderHeight(headerHeight);
						if (topOffset + bottomOffset == maxHeaderHeight || headerHeight == bottomOffset + topOffset)
							innerHeight += diffY;
						else innerHeight += diffY / 2;
						setInnerHeight(innerHeight);
					}

					// lastY advances only after an applied move, so ignored small moves still
					// count toward the next one.
					lastY = y;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastY = 0;
					state = State.IDLE;
					// Release snaps to an end. Within bottomOffset / 3 of an end it goes to that
					// end, and otherwise it follows movingUp. With max 600, top 100 and bottom
					// 150, the gap is 50 and the collapsed header is 250, so a header of 560
					// expands, 280 collapses and 400 follows the last direction.
					int gap = bottomOffset / 3;
					// While the header is still full only the spacer has moved, so the spacer's
					// position decides.
					if (headerHeight == maxHeaderHeight) {
						if (innerHeight > maxHeaderHeight - gap) expand();
						else if (innerHeight < maxHeaderHeight - topOffset + gap) collapse();
						else {
							if (movingUp) collapse();
							else expand();
						}
					} else {
						if (headerHeight > maxHeaderHeight - gap) expand();
						else if (headerHeight < topOffset + bottomOffset + gap) collapse();
						else {
							if (movingUp) collapse();
							else expand();
						}
					}
					break;
			}
		}
		return true;
	}

	/**
	 * 设置内头部画框高度
	 */
	private void setHeaderHeight(int height) {
		if (!initialized) initViews();
		// Clamped to the collapsed and full heights; the listener fires on every call that lands
		// on an end, so it can fire repeatedly.
		if (height < topOffset + bottomOffset)
			height = topOffset + bottomOffset;
		else if (height > maxHeaderHeight) height = maxHeaderHeight;

		// Header ends report state only when the header has a range; when topOffset + bottomOffset
		// equals maxHeaderHeight the spacer reports instead.
		if (topOffset + bottomOffset != maxHeaderHeight) {
			if (height == topOffset + bottomOffset) {
				if (collapseListener != null) collapseListener.onCollapseStateChanged(0);
			} else if (height == maxHeaderHeight) {
				if (collapseListener != null) collapseListener.onCollapseStateChanged(1);
			}
		}

		if (headerView != null && headerView.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = headerView.getLayoutParams();
			params.height = height;
			headerView.requestLayout();
			headerHeight = height;
		} else Log.e(TAG, "null LayoutParams when setHeaderHeight");
	}

	/**
	 * 设置占位画框高度
	 */
	public void setInnerHeight(int height) {
		if (!initialized) initViews();
		if (height < maxHeaderHeight - topOffset) height = maxHeaderHeight - topOffset;
		else if (height > maxHeaderHeight) height = maxHeaderHeight;

		if (topOffset + bottomOffset == maxHeaderHeight) {
			if (height == maxHeaderHeight - topOffset) {
				if (collapseListener != null) collapseListener.onCollapseStateChanged(0);
			} else if (height == maxHeaderHeight) {
				if (collapseListener != null) collapseListener.onCollapseStateChanged(1);
			}
		}

		if (spacerView != null && spacerView.getLayoutParams() != null) {
			ViewGroup.LayoutParams params = spacerView.getLayoutParams();
			params.height = height;
			spacerView.requestLayout();
			innerHeight = height;
		} else Log.e(TAG, "null LayoutParams when setInnerHeight");
	}

	/**
	 * 平滑设置
	 */
	public void animateHeights(int innerStart, int innerEnd, int headerStart, int headerEnd) {
		cancelAnimation();
		final int total = 17;
		// The distance is split into 17 equal steps. Frame i sets start + i * step truncated, and
		// the last frame sets the exact end: inner 400 to 500 gives 400, 405, 411 and finally 500.
		final float per_inner = (innerEnd - innerStart) / (float) total;
		final float per_header = (headerEnd - headerStart) / (float) total;
		animThread = new Thread("Thread#smoothSetHeaderHeight") {
			@Override
			public void run() {
				// Each frame runs on the UI thread through post and is dropped if this thread is
				// no longer the current animation, so a cancelled or replaced animation stops
				// changing heights.
				final Thread self = this;
				for (int i = 0; i < total; i++) {
					final int innerCopy;
					final int headerCopy;
					if (i == total - 1) {
						innerCopy = innerEnd;
						headerCopy = headerEnd;
					} else {
						innerCopy = (int) (innerStart + per_inner * i);
						headerCopy = (int) (headerStart + per_header * i);
					}
					post(new Runnable() {
						@Override
						public void run() {
							if (animThread != self) {
								return;
							}
							setInnerHeight(innerCopy);
							setHeaderHeight(headerCopy);
						}
					});
					try {
						// Frames are posted about 10 ms apart; an interrupt from cancelAnimation
						// ends the loop.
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

	private void cancelAnimation() {
		if (animThread != null) {
			animThread.interrupt();
			// Clearing the field makes frames of the old thread that are already posted skip
			// themselves.
			animThread = null;
		}
	}

	/**
	 * 收起
	 */
	public void collapse() {
		int innerEnd = maxHeaderHeight - topOffset;
		int headerEnd = topOffset + bottomOffset;
		animateHeights(innerHeight, innerEnd, headerHeight, headerEnd);
	}

	/**
	 * 展开
	 */
	public void expand() {
		animateHeights(innerHeight, maxHeaderHeight, headerHeight, maxHeaderHeight);
	}

	/**
	 * Resets to fully expanded at the given height and gives the spacer a margin of minus that
	 * height, so it again takes no net space. The header gets new params with match-parent width
	 * and this height.
	 */
	public void setOriginalHeight(int height) {
		maxHeaderHeight = height;

		innerHeight = maxHeaderHeight;
		if (spacerView != null && spacerView.getLayoutParams() != null) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, innerHeight);
			p.setMargins(0, -innerHeight, 0, 0);
			spacerView.setLayoutParams(p);
		}

		headerHeight = height;
		if (headerView != null && headerView.getLayoutParams() != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
			headerView.setLayoutParams(params);
		}
	}

	private enum State {
		IDLE, DRAGGING, SETTLING
	}

	public void setCollapsOrExpandListenter(OnCollapseListener listenter) {
		this.collapseListener = listenter;
	}

	public interface OnCollapseListener {
		/**
		 * 开合变化回调
		 *
		 * @param state 0：合；1：开
		 */
		void onCollapseStateChanged(int state);
	}
}
