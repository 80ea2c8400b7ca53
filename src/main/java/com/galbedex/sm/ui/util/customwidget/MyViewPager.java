/*
 * Pager that sizes its own height to its tallest page when the parent does not fix it, and whose
 * swiping can be switched off. Each measure pass re-measures every visible child with the pager's
 * own specs, and the chosen height only grows across passes.
 */
package com.galbedex.sm.ui.util.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 解决ViewPager设置自适应的高度
 */
public class MyViewPager extends ViewPager {
	private static final String TAG = MyViewPager.class.getSimpleName();
	/**
	 * Largest height chosen by any non-exact pass; it never shrinks, so the pager keeps its
	 * tallest size after switching to shorter pages.
	 */
	private int maxHeight = 0;

	private boolean pagingEnabled = true; // 滑动开关，默认开启

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Starts from child 0, then keeps the child whose measured height is greatest (laid out,
		// every page is as high as the pager, so only the measured heights tell them apart).
		View view = getChildAt(0);
		View mMeasureView = view;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			view = getChildAt(i);
			if (view != null && view.getVisibility() != View.GONE) {
				view.measure(widthMeasureSpec, heightMeasureSpec);
				if (view.getMeasuredHeight() > mMeasureView.getMeasuredHeight()) {
					mMeasureView = view;
				}
			}
		}
		if (mMeasureView != null) {
			int resolveHeight = resolveHeight(heightMeasureSpec, mMeasureView);
			setMeasuredDimension(getMeasuredWidth(), resolveHeight);
			Log.e(TAG, "setMeasuredDimension " + maxHeight);
		}
	}

	/**
	 * EXACTLY returns the spec size. Otherwise the tallest page's height is used, but never less
	 * than maxHeight from earlier passes, and AT_MOST caps it at the spec size. Pages of 300 then
	 * 200 keep 300, and under AT_MOST 250 that becomes 250.
	 */
	private int resolveHeight(int mMeasureSpec, View mMeasureView) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(mMeasureSpec);
		int specSize = View.MeasureSpec.getSize(mMeasureSpec);
		switch (specMode) {
		case View.MeasureSpec.EXACTLY:
			result = specSize;
			break;
		case View.MeasureSpec.AT_MOST:
		case View.MeasureSpec.UNSPECIFIED:
		default:
			if (mMeasureView != null) {
				result = mMeasureView.getMeasuredHeight();
				if (result > maxHeight) {
					maxHeight = result;
				} else {
					result = maxHeight;
				}
			}
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
			break;
		}
		return result;
	}

	/**
	 * 0 until a non-exact measure pass has run.
	 */
	public int getmMaxHeightSize() {
		return maxHeight;
	}

	/***************** 滑动与否 设置 *****************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When paging is off both touch handlers return false, so the pager neither intercepts nor
		// handles drags and they go to children or parents.
		if (pagingEnabled) {
			return super.onTouchEvent(event);

		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (pagingEnabled) {
			return super.onInterceptTouchEvent(event);

		}
		return false;
	}
	/**
	 * 配置是否可以滑动
	 */
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}
	/**
     * 返回是否可以滑动
     */
	public boolean isPagingEnabled() {
		return this.pagingEnabled;
	}
}
