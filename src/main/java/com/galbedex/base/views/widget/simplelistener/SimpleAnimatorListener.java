/*
 * Gives no-op bodies for all four Animator.AnimatorListener callbacks, so a listener can override
 * only the ones it needs.
 */
package com.galbedex.base.views.widget.simplelistener;

import android.animation.Animator;

/**
 * 动画监听的空实现，使用时只需覆写关心的回调。
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
