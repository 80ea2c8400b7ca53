/*
 * Shows a tarot card that plays view animations and reports their ends through three optional
 * listeners. flipToImage runs a two-stage 3D flip. First it turns the card 0 to 90 degrees about
 * the Y axis while pushing it away. Then a posted runnable swaps the picture, either loading the
 * stored URL or setting the card-back drawable, and turns it from 270 to 360 degrees to face
 * front. The rotated flag flips on each call and picks which picture comes next. Scale and move
 * animations map an integer mode to visibility or transition callbacks, and resetImage and
 * showMirrored reapply the bitmap field plain or horizontally mirrored.
 */
package com.galbedex.sm.ui.util.tarot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.galbedex.base.util.ImageLoader;
import com.galbedex.sm.R;

/**
 * 旋转的Image
 */
public class RotateTarotImageView extends AppCompatImageView {

    private static final String TAG = "RotateTarotImageView";

    protected int cardIndex;
    private Bitmap bitmap;
    private Context context;
    private OnVisibilityListener visibilityListener;
    private OnTransitionListener transitionListener;
    private OnFlipListener flipListener;
    /**
     * False means the next flip loads imageUrl; true means it shows the card back.
     */
    private boolean rotated;
    /**
     * Passed back in onFlipFinished; set only by setFlipListener.
     */
    private int position;
    private String imageUrl;

    public interface OnVisibilityListener {
        void onVisibilityChanged(int visibility, int cardIndex);
    }

    public interface OnTransitionListener {
        void onTransition(int result);
    }

    public interface OnFlipListener {
        void onFlipFinished(boolean rotated, int position);
    }

    public RotateTarotImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RotateTarotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RotateTarotImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setListener(OnVisibilityListener callback, int index) {
        this.visibilityListener = callback;
        this.cardIndex = index;
    }

    public void setTransCallback(OnTransitionListener callback) {
        this.transitionListener = callback;
    }

    public void setFlipListener(OnFlipListener listener, int position) {
        this.flipListener = listener;
        this.position = position;
    }

    public void flipToImage(String url) {
        // A null or empty URL keeps the previous imageUrl. A URL without an http or https scheme
        // gets the base path prepended, plus a media segment unless the text already contains
        // "media".
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                if (url.contains("media")) {
                    url = "http://test.example/sm/"+url;
                } else {
                    url = "http://test.example/sm/media/"+url;
                }
            }
            imageUrl = url;
        }
        // Position -1 makes the second stage show the card back; 0 makes it load imageUrl.
        if (rotated) {
            startFlip(-1,0, 90);
        } else {
            startFlip(0,0,90);
        }
        // Toggled right after the flip starts, so onFlipFinished later receives the new state.
        rotated = !rotated;
    }

    public void animateVisibility(int cardIndex) {
        Animation newAnim;
        // A visible card plays the scale-in resource and is set GONE at the end (mode 0). A hidden
        // card plays the scale-out resource and is made VISIBLE when it starts (mode 1).
        if (this.getVisibility() == View.VISIBLE) {
            newAnim = AnimationUtils.loadAnimation(this.context,
                    R.anim.my_scale_in_action);
            newAnim.setAnimationListener(new FlipAnimationListener(0));
            this.startAnimation(newAnim);
        } else {
            newAnim = AnimationUtils.loadAnimation(this.context,
                    R.anim.my_scale_out_action);
            newAnim.setAnimationListener(new FlipAnimationListener(1));
            this.startAnimation(newAnim);
        }
    }

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public void translateTo(float dx, float dy, int cardIndex) {
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, dx, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, dy);
        // Mode 2 reports cardIndex through onTransition, but only for indexes 0 to 3.
        anim.setAnimationListener(new FlipAnimationListener(2, cardIndex));
        anim.setFillAfter(true);
        anim.setDuration(500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        this.startAnimation(anim);
    }

    public void translateAndScale(float dx, float dy, int cardIndex,
                                  float scalex) {// 同时移动和扩大缩小动画
        // The true flag makes both children share the set's interpolator; the set's duration and
        // fill-after also apply to them.
        AnimationSet tanim = new AnimationSet(true);
        tanim.setInterpolator(new AccelerateDecelerateInterpolator());
        tanim.setFillAfter(true);
        tanim.setDuration(500);
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0,Animation.ABSOLUTE,  dx,Animation.RELATIVE_TO_SELF,
                0,Animation.ABSOLUTE,  dy);
        anim.setAnimationListener(new FlipAnimationListener(2, cardIndex));
        tanim.addAnimation(anim);
        // No pivot is given, so scaling is about the view's top-left corner.
        ScaleAnimation sanim = new ScaleAnimation(1, scalex, 1, scalex);
        tanim.addAnimation(sanim);
        this.setAnimation(tanim);
        tanim.startNow();
    }

    public void resetImage() {
        this.clearAnimation();
        if (null != bitmap) {
            this.setImageBitmap(bitmap);
        }
    }

    public void showMirrored() {
        this.clearAnimation();
        if (null != bitmap) {
            try {
                this.setImageBitmap(mirrorBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startFlip(int position, float from, float to) {
        // Find the center of image
        final float centerX = getWidth() / 2.0f;
        final float centerY = getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(from, to,
                centerX, centerY, 410.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        // Accelerating here and decelerating in the second stage makes the turn fastest when the
        // card is edge-on.
        rotation.setInterpolator(new AccelerateInterpolator());
        // The end listener posts the second stage instead of starting it inside the animation
        // callback.
        rotation.setAnimationListener(new RotateTarotImageView.FlipEndListener(position));
        startAnimation(rotation);
    }

    public Bitmap mirrorBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix m = new Matrix();
        // Scaling x by -1 mirrors left to right; createBitmap returns a new bitmap with filtering
        // on.
        m.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
    }

    private final class FlipRunnable implements Runnable {
        private final int position;
        public FlipRunnable(int position) {
            this.position = position;
        }

        public void run() {
            // Find the center of image
            final float centerX = getWidth() / 2.0f;
            final float centerY = getHeight() / 2.0f;

            Rotate3dAnimation rotation;

            // Only -1 from startFlip takes the card-back branch.
            if (position > -1) {
                ImageLoader.getInstance().load(context, imageUrl, R.drawable.icon_default_vertical, RotateTarotImageView.this);
                // 270 to 360 degrees is the same as -90 to 0, so the card comes back from edge-on
                // to face front. With reverse false, the depth shrinks from 410 to 0.
                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 410.0f, false);
            } else {
                setImageResource(R.drawable.ic_tarot);
                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 410.0f, false);
            }
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            // Mode 3 calls onFlipFinished once the card faces front again.
            rotation.setAnimationListener(new FlipAnimationListener(3));
            RotateTarotImageView.this.startAnimation(rotation);
        }
    }

    private class FlipAnimationListener implements Animation.AnimationListener {
        private int index;
        private final int mode;

        public FlipAnimationListener(int mode) {
            this.mode = mode;
        }

        public FlipAnimationListener(int mode, int index) {
            this.mode = mode;
            this.index = index;
        }

        public void onAnimationEnd(Animation animation) {
            // GONE is set before the listener runs, so the callback already sees the hidden view.
            if (mode == 0) {
                RotateTarotImageView.this.setVisibility(View.GONE);
            }
            if (visibilityListener != null) {
                if (mode == 0) {
                    visibilityListener.onVisibilityChanged(View.GONE, cardIndex);
                } else if (1 == mode) {
                    visibilityListener.onVisibilityChanged(View.VISIBLE, cardIndex);
                }
            }
            // index is used only in mode 2 and is 0 unless the two-argument constructor set it.
            if (2 == mode && transitionListener != null) {
                if(2 == index){
                    transitionListener.onTransition(index);
                }else if(3 == index){
                    transitionListener.onTransition(index);
                }else if(0 == index){
                    transitionListener.onTransition(index);
                }else if(1 == index){
                    transitionListener.onTransition(index);
                }
            }
            if (3 == mode && flipListener != null) {
                // position here is the outer field from setFlipListener, not the runnable's flip
                // position.
                flipListener.onFlipFinished(rotated, position);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
            // Making the view visible at start lets the scale-out animation be seen on a hidden
            // card.
            if (1 == mode) {
                Log.d(TAG, "onAnimationStart " + mode);
                RotateTarotImageView.this.setVisibility(View.VISIBLE);
            }
        }
    }

    private final class FlipEndListener implements Animation.AnimationListener {
        private final int position;
        private FlipEndListener(int position) {
            this.position = position;
        }
        public void onAnimationStart(Animation animation) {
        }
        public void onAnimationRepeat(Animation animation) {
        }
        public void onAnimationEnd(Animation animation) {
            // Runs the second stage in a later message-loop pass on the view's thread.
            post(new FlipRunnable(position));
        }
    }

    private class Rotate3dAnimation extends Animation {

        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depth;
        private final boolean reverse;
        private Camera camera;
        public Rotate3dAnimation(float fromDegrees, float toDegrees,
                                 float centerX, float centerY, float depth, boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depth = depth;
            this.reverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float fromDegrees = this.fromDegrees;
            // Linear between the angles: 0 to 90 at interpolated time 0.5 gives 45 degrees.
            float degrees = fromDegrees
                    + ((toDegrees - fromDegrees) * interpolatedTime);

            final float centerX = this.centerX;
            final float centerY = this.centerY;
            // Created in initialize, which the framework runs before any frame is applied.
            final Camera camera = this.camera;
            final Matrix matrix = t.getMatrix();
            // save and restore leave the camera unchanged between frames, so each frame starts
            // from zero.
            camera.save();
            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime);
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting the centre to the origin before the rotation and back after makes the card
            // turn about its own middle, not its top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
