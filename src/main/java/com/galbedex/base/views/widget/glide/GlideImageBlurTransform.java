/*
 * Fixes the parent BlurTransformation's radius at 6 and sampling at 8, so callers only pass a
 * Context.
 */
package com.galbedex.base.views.widget.glide;

import android.content.Context;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Glide 高斯模糊效果：先缩小到 1/8，再做三遍盒式模糊（近似高斯模糊）
 */
public class GlideImageBlurTransform extends BlurTransformation {

    private static final int SAMPLING = 8;
    private static final int RADIUS = 6;

    public GlideImageBlurTransform(Context context) {
        super(context, RADIUS, SAMPLING);
    }
}
