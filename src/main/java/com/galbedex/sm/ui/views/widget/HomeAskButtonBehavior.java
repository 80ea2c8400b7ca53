/*
 * Slides a view under a CoordinatorLayout between a resting position and a position below the
 * layout, in response to vertical nested scrolls. onDependentViewChanged records both positions
 * whenever a scrolling sibling changes. onNestedScroll then animates translationY toward one of
 * them, starting a new 150 ms animation only when none is running.
 */
package com.galbedex.sm.ui.views.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.view.View;

public class HomeAskButtonBehavior extends CoordinatorLayout.Behavior<View> {
    private int touchDownY;
    private int scrollThreshold;
    private int hiddenTranslationY;
    private float startTranslationY;
    private float shownTranslationY;
    Animator translationAnimator;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Any sibling that implements ScrollingView becomes a dependency, so
        // onDependentViewChanged runs whenever that sibling changes.
        return dependency instanceof ScrollingView || super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof ScrollingView) {
            // Translating by the full parent height puts the child's top at or below the layout's
            // bottom. For example, a parent 1800 px tall gives a hidden value of 1800.
            hiddenTranslationY = parent.getMeasuredHeight();
            // The current translationY is recorded as the shown position every time the dependency
            // changes, so a call made during an animation records that in-between value.
            shownTranslationY = child.getTranslationY();
            return true;
        }

        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical scrolls are accepted, so horizontal ones never reach onNestedScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL ||
                super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A positive dyConsumed returns the view to shown, a negative one pushes it to hidden, and
        // zero does nothing. A scroll that arrives while an animation is running is dropped, not
        // queued or reversed.
        if (dyConsumed > 0) {
            // Move back to the shown position
            if (child.getTranslationY() != shownTranslationY &&
                    (translationAnimator == null || !translationAnimator.isRunning())) {
                translationAnimator = ObjectAnimator.ofFloat(child, "translationY", child.getTranslationY(), shownTranslationY);
                translationAnimator.setDuration(150);
                translationAnimator.start();
            }
        } else if (dyConsumed < 0) {
            // Move below the bottom of the layout
            if (child.getTranslationY() < hiddenTranslationY &&
                    (translationAnimator == null || !translationAnimator.isRunning())) {
                translationAnimator = ObjectAnimator.ofFloat(child, "translationY", child.getTranslationY(), hiddenTranslationY);
                translationAnimator.setDuration(150);
                translationAnimator.start();
            }
        }
    }
}
