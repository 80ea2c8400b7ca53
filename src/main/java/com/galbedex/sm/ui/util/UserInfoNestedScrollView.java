/*
 * A NestedScrollView that scrolls itself only until a registered ViewPager's top reaches a set
 * window Y; after that, touches go to the pager's content. onInterceptTouchEvent decides on each
 * move whether to take the gesture and records the decision in canParentScroll. onTouchEvent uses
 * that flag and the pager's current window position to either scroll or hand the gesture back.
 * With no ViewPager, or with asNormalScrollView set, interception behaves as in a plain
 * NestedScrollView. scrollToTop resets the pager's RecyclerViews, its page and this view together.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.galbedex.base.views.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息界面嵌套滑动控件
 */
public class UserInfoNestedScrollView extends NestedScrollView {

	/** 滑动界限 */
	private int touchSlop = 20;
	private int lastY;
	private int lastX;
	/**
	 * Reused buffer for getLocationInWindow; index 1 holds the pager's top in window coordinates.
	 */
	private int[] viewPagerLocation = new int[2];
	/** ViewPager在窗口中停下时的Y坐标, 到达后不再让父ScrollView滑动 */
	private int finallyStopY;
	/** 是否可以让父ScrollView滑动 */
	private boolean canParentScroll;
	private ViewPager viewPager;
	private Fragment fragment;
	/**
	 * Filled lazily by scrollRecyclersToTop and kept afterwards, so RecyclerViews in pages added
	 * later are not picked up.
	 */
	private List<RecyclerView> recyclerViews = new ArrayList<>();
	private boolean asNormalScrollView;

	public UserInfoNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public UserInfoNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UserInfoNestedScrollView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		this.touchSlop = 10;
		this.touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/** 拦截 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptTouchEvent;
		if (asNormalScrollView || viewPager == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			viewPager.getLocationInWindow(viewPagerLocation);
			lastY = (int) ev.getY();
			lastX = (int) ev.getX();
			// Once the pager has reached or passed the stop line, a new gesture starts with parent
			// scrolling off. super is still called so the base class starts tracking the gesture.
			if (viewPagerLocation[1] <= finallyStopY) {
				canParentScroll = false;
			}
			Log.d("滑动", "action in onInterceptTouchEvent: MotionEvent.ACTION_DOWN");
			interceptTouchEvent = super.onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			Log.d("滑动", "action in onInterceptTouchEvent: MotionEvent.ACTION_MOVE");

			viewPager.getLocationInWindow(viewPagerLocation);
			final int y = (int) ev.getY();
			int dy = y - lastY;
			int dx = (int) (ev.getX() - lastX);
			// Math.abs(dy) * 2 < Math.abs(dx)来判断是不是水平滑动
			boolean isXMove = Math.abs(dy) * 2 < Math.abs(dx) && y > viewPagerLocation[1];
			// Moves under 2 px are not intercepted either, so small jitter stays with the
			// children.
			if (viewPagerLocation[1] <= finallyStopY || isXMove || Math.abs(dy) < 2) {
				canParentScroll = false;
				interceptTouchEvent = false;
			} else {
				canParentScroll = true;
				interceptTouchEvent = true;
			}
			Log.d("滑动", "canParentScroll:" + canParentScroll + "\ninterceptTouchEvent:" + interceptTouchEvent + "\ndy:" + dy + "  dx:" + dx + "   isXMove:" + isXMove);
			lastY = y;
			lastX = (int) ev.getX();
			// Called to keep the base class's drag tracking current; its return value is not used
			// here.
			super.onInterceptTouchEvent(ev);
			break;
		default:
			interceptTouchEvent = super.onInterceptTouchEvent(ev);
			break;
		}
		return interceptTouchEvent;
	}

	/** 滑动 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("滑动", "action in onTouchEvent:" + ev.getAction());
		if (viewPager == null) {
			return super.onTouchEvent(ev);
		}
		viewPager.getLocationInWindow(viewPagerLocation);
		// Exactly at the stop line this view has finished scrolling, so the gesture is restarted
		// for the children. The synthetic event comes from the MotionEvent pool and is recycled
		// right after dispatch.
		if (viewPagerLocation[1] == finallyStopY && ev.getAction() != MotionEvent.ACTION_DOWN) {
			canParentScroll = false;
			// ViewPager到达终点时, 补发一个Down事件
			MotionEvent downEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_DOWN, ev.getX(), ev.getY(), ev.getMetaState());
			this.dispatchTouchEvent(downEvent);
			downEvent.recycle();
		} else if (viewPagerLocation[1] < finallyStopY) {
			canParentScroll = false;
		} else if (canParentScroll) {
			if (super.onTouchEvent(ev)) {
				return true;
			}
		}
		// Returns false when scrolling is blocked or the base class did not handle the event,
		// leaving the event unconsumed.
		return false;
	}

	private void scrollRecyclersToTop() {
		// Runs only with a BaseFragment. Child fragments are paired by index up to the smaller of
		// the pager's child count and the fragment count.
		if (fragment instanceof BaseFragment) {
			if (recyclerViews.isEmpty()) {
				int childCount = viewPager.getChildCount();
				List<Fragment> fragments = fragment.getChildFragmentManager().getFragments();
				int size = fragments.size();
				for (int i = 0; i < childCount && i < size; i++) {
					// Fragments that have no view yet are skipped.
					View decorView = fragments.get(i).getView();
					if (decorView != null && decorView instanceof ViewGroup) {
						RecyclerView findRecyclerView = findRecyclerView(decorView);
						if (findRecyclerView != null) {
							recyclerViews.add(findRecyclerView);
						}
					}
				}
			}
			for (RecyclerView findRecyclerView : recyclerViews) {
				findRecyclerView.scrollToPosition(0);
			}
		}
	}

	/**
	 * Returns the first direct RecyclerView child. Otherwise it descends into each ViewGroup
	 * child in turn and returns the first non-null result.
	 */
	private RecyclerView findRecyclerView(View container) {
		// Callers pass only ViewGroups, since this cast needs one.
		int childCount = ((ViewGroup) container).getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = ((ViewGroup) container).getChildAt(i);
			if (childAt instanceof RecyclerView) {
				return (RecyclerView) childAt;
			}
			if (childAt instanceof ViewGroup) {
				RecyclerView found = findRecyclerView(childAt);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Compared with the pager's window Y, so this value must be in window coordinates too.
	 */
	public void setFinallyStopY(int finallyStopY) {
		this.finallyStopY = finallyStopY;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void setAsNormalScrollView(boolean asNormalScrollView) {
		this.asNormalScrollView = asNormalScrollView;

	}

	/** 滑动至顶部 */
	public boolean scrollToTop() {
		if (viewPager != null) {
			viewPager.getLocationInWindow(viewPagerLocation);
			// Acts only once the pager has reached the stop line; otherwise it returns false
			// without scrolling anything.
			if (viewPagerLocation[1] <= finallyStopY) {
				scrollRecyclersToTop();
				// Passing false switches to page 0 without animation.
				viewPager.setCurrentItem(0, false);
				this.smoothScrollTo(0, 0);
				return true;
			}

		}
		return false;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;

	}

}
