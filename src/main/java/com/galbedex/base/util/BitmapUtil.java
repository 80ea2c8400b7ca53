/*
 * Static image helpers, each working alone. bitmapScaled decodes in two passes (bounds, then
 * power-of-two sampling), then scales exactly before writing a JPEG under the cache directory.
 * converViewToBlurBitmap draws a view at quarter size, blurs it and keeps results in an LRU cache.
 * saveBitmapLocal downloads on the io scheduler and delivers the saved path on the main thread.
 * Output names come from MD5Util.hashKeyForDisk of the source, so the same input maps to the same
 * file, and that file is overwritten.
 */
package com.galbedex.base.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.SmApplication;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import jp.wasabeef.glide.transformations.internal.FastBlur;

/**
 * 图片处理：按尺寸缩小图片文件、把 View 画成图片、把 View 的内容做成模糊图、
 * 文件转 Base64、下载网络图片到本地、从 Uri 取得文件路径。
 */
public class BitmapUtil {

    /** 模糊图按 1/4 尺寸计算，再由 ImageView 放大，既快又更模糊。 */
    private static final int BLUR_SCALE = 4;
    /**
     * Passed to FastBlur and applied to the quarter-size bitmap, so once enlarged on screen the
     * blur spreads about four times as far.
     */
    private static final int BLUR_RADIUS = 6;
    /**
     * The default sizeOf counts each entry as 1, so this holds at most 20 bitmaps. Evicted bitmaps
     * are not recycled here.
     */
    private static final LruCache<String, Bitmap> blurCache = new LruCache<>(20);

    /**
     * 把图片缩小到 maxWidth x maxHeight 以内，另存为 JPEG 并返回新文件的路径；
     * 图片本来就不超出，或读写失败时，返回原路径。
     */
    public static String bitmapScaled(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded leaves the sizes non-positive, so it returns the input path
        // unchanged.
        if (options.outWidth <= 0 || options.outHeight <= 0
                || (options.outWidth <= maxWidth && options.outHeight <= maxHeight)) {
            return path;
        }
        int sample = 1;
        // Doubles the sample while halving once more still leaves a side at or above its limit.
        // Example: 4000x3000 into 1000x1000 gives 2000 ≥ 1000 so 2, then 1000 ≥ 1000 so 4, then
        // 500 and 375 are below, so the sample is 4 and decoding gives about 1000x750.
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Example: a decoded 1500x1000 with limits 1000x1000 gives scale 0.6666667 and output
        // 1000x666. A scale of 1 or more leaves the bitmap as decoded.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object when the size is unchanged, and
            // recycling it then would destroy the result.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(SmApplication.getInstance().getCacheDir(), "scaled");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The limits are part of the key, so one image scaled to different sizes goes to different
        // files; repeating a call overwrites the earlier output.
        File out = new File(dir, MD5Util.hashKeyForDisk(path + maxWidth + "x" + maxHeight) + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            // JPEG at quality 90; any transparency in the image is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return out.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs after the return value is computed, freeing the pixels on both success and
            // failure; callers only receive a path.
            bitmap.recycle();
        }
    }

    /**
     * 把 View 画成一张白底图片。
     *
     * @param wholeContent true 时按子 View 的总高度截取（用于 ScrollView / NestedScrollView 的完整内容）
     */
    public static Bitmap getBitmapByView(View view, boolean wholeContent) {
        int height = view.getHeight();
        // For a scroll container with one child, that child's height is the full content height,
        // while getHeight is only the visible part.
        if (wholeContent && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            height = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                height += group.getChildAt(i).getHeight();
            }
        }
        // max(1, …) keeps createBitmap from rejecting a zero size when the view has not been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first makes transparent parts of the view come out white in the image.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 把 view 当前的样子画下来做成模糊图，显示在 target 上（用于隐私内容）。
     * 同一内容（key）和尺寸的模糊图会被缓存。view 尚未布局（宽或高为 0）时不做任何事。
     */
    public static void converViewToBlurBitmap(View view, ImageView target, String key) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The size is part of the key, so the same content at a new size is blurred again.
        // Example: key "a" on a 400x200 view is cached as "a#400x200".
        String cacheKey = key + "#" + width + "x" + height;
        Bitmap blurred = blurCache.get(cacheKey);
        if (blurred == null) {
            // A 400x200 view gives a 100x50 bitmap; max(1, …) keeps views under 4 pixels in a
            // dimension valid.
            Bitmap small = Bitmap.createBitmap(Math.max(1, width / BLUR_SCALE), Math.max(1, height / BLUR_SCALE),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            // Scaling the canvas down makes the full-size view draw entirely into the small
            // bitmap.
            canvas.scale(1f / BLUR_SCALE, 1f / BLUR_SCALE);
            view.draw(canvas);
            blurred = FastBlur.blur(small, BLUR_RADIUS, true);
            blurCache.put(cacheKey, blurred);
        }
        target.setImageBitmap(blurred);
    }

    /** 文件内容的 Base64（不换行）；读不到文件时为空串。 */
    public static String doFile2Base64(String path) {
        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            try {
                while (offset < buffer.length) {
                    int read = in.read(buffer, offset, buffer.length - offset);
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
            } finally {
                in.close();
            }
            // Encodes only the offset bytes actually read, so a file that shrank while reading
            // adds no trailing zeros.
            return Base64.encodeToString(buffer, 0, offset, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 在后台下载网络图片，保存到应用文件目录下的 images 文件夹，在主线程把本地路径交给 subscriber。
     */
    public static void saveBitmapLocal(final String url, SimpleSubscriber<String> subscriber) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Runs on the io thread. Observable.create routes any exception from the download
                // or the write to the subscriber's onError.
                byte[] bytes = HttpHelper.getResponse(url).body().bytes();
                File dir = new File(SmApplication.getInstance().getFilesDir(), "images");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, MD5Util.hashKeyForDisk(url) + ".jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    // Writes the response bytes as they are; the .jpg name does not convert the
                    // format.
                    out.write(bytes);
                } finally {
                    out.close();
                }
                e.onNext(file.getPath());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /** file:// 与 content:// 两种 Uri 对应的本地文件路径，取不到时为 null。 */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a plain file path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if ("content".equals(scheme)) {
            // Asks the provider for the DATA column; a missing row or column ends in null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        // getColumnIndex returns -1 when the column is absent.
                        if (index >= 0) {
                            return cursor.getString(index);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
