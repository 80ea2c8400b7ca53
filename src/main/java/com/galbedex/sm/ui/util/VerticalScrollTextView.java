/*
 * A text view that draws a list of PointHistory entries as centred lines. The current entry is
 * highlighted in the middle, with neighbours above and below spaced LINE_HEIGHT apart. startScroll
 * runs ScrollLoop on a background thread that steps currentIndex through the list, wrapping at the
 * end. The loop posts invalidate to the view's Handler so drawing happens on the thread that
 * created the view. Attaching and detaching restart or stop that thread once it has been started,
 * and onSizeChanged supplies the centre point and height that onDraw relies on.
 */
package com.galbedex.sm.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galbedex.base.dao.json.bean.PointHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分历史自定义滚动控件
 * 
 */
public class VerticalScrollTextView extends AppCompatTextView {
	/**
	 * Starts as a one-entry placeholder with empty dates and message until setList replaces it.
	 */
	private List<PointHistory> pointHistories;
	private Paint textPaint; // 为应用程序绘制文本、图形等图像提供画笔
	private Paint highlightPaint;// 高亮文字
	/**
	 * A value of -1, or an index past the end of the list, makes onDraw draw no text.
	 */
	public int currentIndex = 0;
	private float baseY;// 中间行的y坐标
	private int viewHeight;// view 高度
	private float centerX;
	public float scrollOffset;
	private static final int LINE_HEIGHT = 40;// text 行间距
	/**
	 * Created on the constructing thread, normally the UI thread, so posted refreshes run there.
	 */
	Handler handler = new Handler();
	Runnable refreshRunnable = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	/**
	 * All three constructors read the display width in pixels to size the highlight text.
	 */
	public VerticalScrollTextView(Context context) {
		super(context);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		initPaints(dm.widthPixels);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		initPaints(dm.widthPixels);
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		initPaints(dm.widthPixels);
	}

	/** 初始化画笔 */
	private void initPaints(int widthPixels) {
		this.setFocusable(true);
		// The placeholder keeps onDraw from indexing an empty list before setList is called.
		if (pointHistories == null) {
			pointHistories = new ArrayList<>();
			PointHistory point = new PointHistory();
			point.setDates("");
			point.setMsg("");
			pointHistories.add(0, point);
		}
		textPaint = new Paint();
		textPaint.setAntiAlias(true);// 设置抗锯齿
		// Only the highlight size follows the screen width; the surrounding lines stay at 16.
		textPaint.setTextSize(16); // 设置文字大小
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.SERIF);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);// 设置抗锯齿
		highlightPaint.setColor(Color.parseColor("#ffffff"));
		// Widths in pixels map to text sizes: below 350 gives 12, 350–499 gives 18, and 500–849
		// gives 28. Everything else gives 37.
		if (widthPixels < 350) {
			highlightPaint.setTextSize(12);
		} else if (widthPixels >= 350 && widthPixels < 500) {
			highlightPaint.setTextSize(18);
		} else if (widthPixels >= 500 && widthPixels < 850) {
			highlightPaint.setTextSize(28);
		} else {
			highlightPaint.setTextSize(37);
		}
		highlightPaint.setTypeface(Typeface.SANS_SERIF);

	}

	/** 绘制控件 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0efeffff);
		Paint paint = null;
		paint = textPaint;

		Paint highlightPaint = this.highlightPaint;

		paint.setTextAlign(Paint.Align.CENTER);
		if (currentIndex == -1 || currentIndex >= pointHistories.size()) {
		} else {
			highlightPaint.setTextAlign(Paint.Align.CENTER);
			// 绘制中间高亮区域
			if (pointHistories.get(currentIndex).getDates() != null) {
				// The date shown is the text after the first 年. Without 年, indexOf returns -1 and
				// substring(0) keeps the whole date. The highlight line is drawn even for an empty
				// date, unlike its neighbours.
				canvas.drawText(pointHistories.get(currentIndex).getDates().substring(pointHistories.get(currentIndex).getDates().indexOf("年") + 1) + " " + pointHistories.get(currentIndex).getMsg(), centerX, baseY, highlightPaint);
			}
			// 绘制以上区域
			float tempY = baseY;
			for (int i = currentIndex - 1; i >= 0; i--) {
				tempY -= LINE_HEIGHT;
				if (tempY < 0) {
					break;
				}
				String time = pointHistories.get(i).getDates();
				// Entries with a null or empty date are not drawn but still use up a line slot.
				if (!TextUtils.isEmpty(time)) {
					canvas.drawText(pointHistories.get(i).getDates().substring(pointHistories.get(i).getDates().indexOf("年") + 1) + " " + pointHistories.get(i).getMsg(), centerX, tempY, paint);
				}
			}
			// 绘制以下区域
			tempY = baseY;
			for (int i = currentIndex + 1; i < pointHistories.size(); i++) {
				tempY += LINE_HEIGHT;
				if (tempY > viewHeight) {
					break;
				}
				String time = pointHistories.get(i).getDates();
				if (!TextUtils.isEmpty(time)) {
					canvas.drawText(pointHistories.get(i).getDates().substring(pointHistories.get(i).getDates().indexOf("年") + 1) + " " + pointHistories.get(i).getMsg(), centerX, tempY, paint);
				}
			}
		}
	}

	/** 显示、赋值操作 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = 0.5F * w;
		viewHeight = h;
		baseY = 0.5F * h;
	}

	/** 改动当前所在条目 */
	public long showItemAt(int position) {
		// Returns position itself, including -1, and currentIndex changes only for positions other
		// than -1. ScrollLoop adds the returned value to its sleep time.
		long duration = 0L;
		if (position == -1) {
			duration = -1L;
		} else
			currentIndex = position;
		duration = (long) position;
		return duration;
	}

	/** 重新开始滑动 */
	public void startScroll() {
		// Each call replaces any running loop thread.
		if (scrollThread != null) {
			scrollThread.interrupt();
		}
		scrollThread = new Thread(new ScrollLoop());
		scrollThread.start();
	}

	private Thread scrollThread;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the loop only if startScroll ran before; a view that never started scrolling
		// stays still.
		if (scrollThread != null) {
			startScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (scrollThread != null) {
			scrollThread.interrupt();
		}
		// Drops refreshes still queued so none run after detach.
		handler.removeCallbacks(refreshRunnable);
		super.onDetachedFromWindow();
	}

	/** 获取集合 */
	public List<PointHistory> getList() {
		return this.pointHistories;
	}

	/** 赋值集合 */
	public void setList(List<PointHistory> artists) {
		// The list is stored as given. The loop reads getList().size() after each step, so a new
		// list is used from the next wrap check on.
		this.pointHistories = artists;
	}

	/** 滑动实现 */
	class ScrollLoop implements Runnable {
		long duration = 2000L;
		int position = 0;

		public void run() {
			while (true) {
				long temp = showItemAt(position);
				// The delay accumulates from 2000ms within each pass over the list: positions 0, 1
				// and 2 give sleeps of 2000, 2001 and 2003ms.
				duration += temp;
				// invalidate must run on the UI thread, so the loop posts it rather than calling
				// it directly.
				handler.post(refreshRunnable);
				if (temp == -1L) {
					break;
				}
				try {
					Thread.sleep(duration);
					position++;
					// After the last entry, position wraps to 0 and the delay resets to 2000 ms.
					if (position >= getList().size()) {
						position = 0;
						duration = 2000L;
					}
				} catch (InterruptedException e) {
					// An interrupt from startScroll or onDetachedFromWindow lands here and ends
					// the loop.
					e.printStackTrace();
					break;
				}
			}
		}

	}
}
