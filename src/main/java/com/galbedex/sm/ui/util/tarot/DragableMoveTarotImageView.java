/*
 * Places a card-back image in an AbsoluteLayout, slides it from below into a fanned slot position
 * chosen by its slot index, and then lets the user drag it within maxWidth by maxHeight. A drag
 * moves the view by rewriting its layout params. Releasing inside the card's starting rectangle
 * animates it to the bottom centre and then reports the slot index to the listener. Any other
 * release animates it back by the drag distance. The view must sit in an AbsoluteLayout, because
 * the touch code casts its layout params to that type.
 */
package com.galbedex.sm.ui.util.tarot;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.galbedex.sm.R;

public class DragableMoveTarotImageView extends AppCompatImageView {
	private static final String TAG = "DragableMoveTarotImageView";
	protected int lastY;
	protected int lastX;
	protected int downX;
	protected int downY;
	protected int maxWidth;
	protected int maxHeight;
	/**
	 * Start and end of the entry slide in pixels; initialX and initialY also define the drop zone
	 * that ACTION_UP tests.
	 */
	protected float initialX;
	protected float initialY;
	protected float targetX;
	protected float targetY;
	protected int slotIndex;
	protected int cardWidth;
	protected int cardHeight;
	/**
	 * Added to initialY in the drop-zone test only.
	 */
	private int topOffset;
	private OnSlotSelectedListener moveListener;

	public DragableMoveTarotImageView(Context context) {
		super(context);
		initShadow();
	}

	public DragableMoveTarotImageView(Context context, int maxWidth,
			int maxHeight, int cardWidth, int cardHeight, int slotIndex,
			int topOffset, OnSlotSelectedListener listener) {
		super(context);
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.cardWidth = cardWidth;
		this.cardHeight = cardHeight;
		this.slotIndex = slotIndex;
		this.topOffset = topOffset;
		this.moveListener = listener;
		initShadow();
	}

	private void initShadow() {
        this.setImageResource(R.drawable.ic_tarot_shadow);
        this.setScaleType(ScaleType.FIT_XY);
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		animateIntoPlace();
	}

	private void animateIntoPlace() {
		// With maxWidth 1000 and cardWidth 150, the slide starts at x = 500 - 75 = 425.
		initialX = (maxWidth / 2 - cardWidth / 2);
		// Slots fan out in steps of cardWidth / 3 using integer division: with the numbers above,
		// slots 0 to 5 land at x = 650 down to 400, and slot 6 at 350, slot 7 at 300, and so on
		// leftward.
		if (slotIndex < 6) {
			targetX = (maxWidth / 2 - cardWidth / 3 * 2 + (5 - slotIndex)
					* cardWidth / 3);
		} else {
			targetX = (maxWidth / 2 - cardWidth * 1 - (slotIndex - 6) * cardWidth / 3);
		}
		// The start lies 1.5 card heights below the final row at y = 0.
		initialY = (float) (cardHeight * 1.5);
		targetY = 0;
		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, initialX, Animation.ABSOLUTE, targetX,
				Animation.ABSOLUTE, initialY, Animation.ABSOLUTE, targetY);
		anim.setFillAfter(true);
		anim.setDuration(300);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		// Mode 0 moves the layout params to the target and clears the animation on end, so the
		// view really sits where the animation left it.
		anim.setAnimationListener(new MoveAnimationListener(0));
		this.startAnimation(anim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates stay steady while the view itself moves under the finger.
			lastX = downX = (int) event.getRawX();
			lastY = downY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			int left = getLeft() + dx;
			int top = getTop() + dy;
			int right = getRight() + dx;
			int bottom = getBottom() + dy;

			// Each clamp keeps the size: left = -20 becomes 0 and right becomes getWidth().
			if (left < 0) {
				left = 0;
				right = left + getWidth();
			}

			if (right > maxWidth) {
				right = maxWidth;
				left = right - getWidth();
			}

			if (top < 0) {
				top = 0;
				bottom = top + getHeight();
			}

			if (bottom > maxHeight) {
				bottom = maxHeight;
				top = bottom - getHeight();
			}

			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this
					.getLayoutParams();
			layoutParams.x = left;
			layoutParams.y = top;
			this.setLayoutParams(layoutParams);

			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// The drop zone is the card-sized rectangle at the entry start point, shifted down by
			// topOffset.
			if (lastX >= initialX
					&& lastX <= (initialX + cardWidth)
					&& lastY >= (initialY + topOffset)
					&& lastY <= (initialY + cardHeight + topOffset)) {
				// The deltas carry the card to horizontal centre and bottom edge; mode 1 fires
				// onSlotSelected when it ends.
				animateTo(maxWidth / 2 - cardWidth / 2 - this.getLeft(),
						maxHeight - cardHeight - this.getTop(), 1);
			} else {
				// Plays the drag in reverse as an animation only; the layout params keep the
				// dragged position.
				animateTo(downX - lastX, downY - lastY, 0);
			}
			break;

		default:
			break;
		}

		// Consuming every event keeps ACTION_MOVE and ACTION_UP coming to this view.
		return true;
	}

	public interface OnSlotSelectedListener {
		public void onSlotSelected(int slotIndex);
	}

	private class MoveAnimationListener implements Animation.AnimationListener {
		private int mode;

		public MoveAnimationListener(int mode) {
			this.mode = mode;
		}

		public void onAnimationEnd(Animation animation) {
			// Modes other than 0 and 1 do nothing.
			if (mode == 0) {
				AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(cardWidth, cardHeight,
						(int) targetX, (int) targetY);
				DragableMoveTarotImageView.this.setLayoutParams(params);
				DragableMoveTarotImageView.this.clearAnimation();
			} else if (1 == mode) {
				if(moveListener != null){
					moveListener.onSlotSelected(slotIndex);
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	public void animateTo(float dx, float dy, int mode) {
		// RELATIVE_TO_SELF with 0 is a zero start, so the move runs from the current spot by dx,
		// dy pixels.
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dx,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, dy);
		anim.setAnimationListener(new MoveAnimationListener(mode));
		anim.setFillAfter(true);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		this.startAnimation(anim);
	}
}
