/*
 * A Glide BitmapTransformation that center-crops the image to a square of its shorter side, then
 * paints that square through a shader as a circle, optionally stroking a colored ring at its edge.
 * The output bitmap is taken from Glide's pool when one is available, otherwise it is created.
 * outWidth and outHeight are not used, so the result's size is the shorter source side. getId
 * folds the border color and width into the cache key, so differently bordered results are cached
 * separately.
 */
package com.galbedex.base.views.widget.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 图片裁剪为圆形，可带一圈指定颜色和宽度（像素）的边框
 */
public class GlideCircleTransform extends BitmapTransformation {

    private final int borderColor;
    private final float borderWidth;

    public GlideCircleTransform(Context context) {
        this(context, 0, 0);
    }

    /**
     * @param borderColor 边框颜色（颜色值，0 为无边框）
     * @param borderWidth 边框宽度，像素
     */
    public GlideCircleTransform(Context context, int borderColor, float borderWidth) {
        super(context);
        this.borderColor = borderColor;
        // Width is forced to 0 when the color is 0, so a width alone draws no ring and leaves the
        // circle full size.
        this.borderWidth = borderColor == 0 ? 0 : borderWidth;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // For a 300x200 source, size is 200, x is 50 and y is 0, which keeps the middle 200x200.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        // createBitmap can hand back the source itself when the crop covers all of it, so the
        // recycle step below compares against toTransform.
        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        // The fill shrinks by the border width so the ring fits. With size 200 and border 4, the
        // fill radius is 96.
        canvas.drawCircle(r, r, r - borderWidth, paint);
        if (borderWidth > 0) {
            Paint borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centered on its path, so a radius of 98 puts the 4 px ring between radii
            // 96 and 100, flush with the edge.
            canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint);
        }
        // Only the intermediate crop is recycled. The input bitmap is left to Glide.
        if (squared != toTransform) {
            squared.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return getClass().getName() + borderColor + "_" + borderWidth;
    }
}
