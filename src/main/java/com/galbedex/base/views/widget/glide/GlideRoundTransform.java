/*
 * A Glide transformation that center-crops the source to the requested output size. It then draws
 * the crop through a shader as a rounded rectangle onto a pooled or newly created bitmap. The
 * radius is converted from dp once at construction, and getId includes it so each radius is cached
 * separately.
 */
package com.galbedex.base.views.widget.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 图片居中裁剪后加圆角，圆角半径以 dp 给出
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final float radius;

    /**
     * @param dp 圆角半径，dp
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        // Uses the system display metrics rather than the passed context. For example, 5 dp at
        // density 3.0 gives 15 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The crop has the exact output size, so the rounded corners land on the edges the view
        // will show.
        Bitmap cropped = TransformationUtils.centerCrop(pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888),
                toTransform, outWidth, outHeight);
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, cropped.getWidth(), cropped.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is rounded to whole pixels, so radii that round to the same pixel count share
        // a cache key.
        return getClass().getName() + Math.round(radius);
    }
}
