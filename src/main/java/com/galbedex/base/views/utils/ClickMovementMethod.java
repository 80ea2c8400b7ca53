/*
 * Touch listener that turns a touch on a TextView into a character offset and fires the
 * ClickableSpan at that offset when the finger lifts. One shared instance is created lazily on
 * first request.
 */
package com.galbedex.base.views.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class ClickMovementMethod implements View.OnTouchListener {
	private static ClickMovementMethod sInstance;

	public static ClickMovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new ClickMovementMethod();

		return sInstance;
	}

	@Override
	public boolean onTouch(View widget, MotionEvent buffer) {
		TextView tv = (TextView) widget;
		CharSequence text = tv.getText();
		// A Spannable view of the text is made so getSpans can be queried whatever CharSequence
		// type the TextView holds.
		Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
		int action = buffer.getAction();

		if (action == MotionEvent.ACTION_DOWN
				|| action == MotionEvent.ACTION_UP) {
			int x = (int) buffer.getX();
			int y = (int) buffer.getY();

			// Touch coordinates are relative to the view, so padding is removed and scroll is
			// added to get coordinates in the layout's own space.
			x -= tv.getTotalPaddingLeft();
			y -= tv.getTotalPaddingTop();

			x += tv.getScrollX();
			y += tv.getScrollY();

			Layout layout = tv.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			ClickableSpan[] link = stext.getSpans(off, off,
					ClickableSpan.class);

			// Returning true on DOWN claims the gesture so the UP arrives here too. The click
			// fires only on UP, and only for the first span found.
			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					link[0].onClick(tv);
				}
				return true;
			}
		}

		return false;
	}
}
