/*
 * A ListView that, on each touch-down over a row, swaps its selector drawable so the pressed
 * highlight's rounded corners match that row's place in the list. It also measures itself tall
 * enough to show every row. The selector is chosen before the event goes on to normal ListView
 * handling.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galbedex.sm.R;

/**
 * 按点击位置切换圆角选择器的listView
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			int itemPosition = pointToPosition(x, y);
			// A touch between or below rows gives INVALID_POSITION and leaves the previous
			// selector in place.
			if (itemPosition != AdapterView.INVALID_POSITION) {
				// With a single row, position 0 is also the last, so it gets the fully rounded
				// selector. Otherwise the first row gets top corners, the last gets bottom
				// corners, and middle rows get a plain shape.
				if (itemPosition == 0) {
					if (itemPosition == getAdapter().getCount() - 1) {
						setSelector( R.drawable.app_list_corner_round);
					} else {
						setSelector( R.drawable.app_list_corner_round_top);
					}
				} else if(itemPosition == getAdapter().getCount() - 1){
					setSelector( R.drawable.app_list_corner_round_bottom);
				}else{
					setSelector( R.drawable.app_list_corner_shape);
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/** 高度展开, 显示全部条目 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two to
		// fit. AT_MOST with this bound lets the list grow to the height of all its rows instead of
		// scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	
}
