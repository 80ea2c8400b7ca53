/*
 * Wraps Glide requests behind one shared instance so screens can load URLs, drawable resources,
 * local files, GIFs and in-memory bitmaps into image views. Loads can use circle, round-corner,
 * bordered or blur transforms and shared placeholder drawables. Each overload picks the Glide.with
 * host (Activity, Fragment, Context or the application), and that host's lifecycle governs the
 * request. Most URL loads first store the URL on the ImageView under R.id.imageloader_url, then
 * deliver through TagImageViewTarget, which drops a result whose URL no longer matches that tag,
 * so a view reused for a newer request keeps the newer image. Loaders that take a host do nothing
 * when it is null; pause and resume hold and restart one host's requests.
 */
package com.galbedex.base.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.galbedex.base.R;
import com.galbedex.base.SmApplication;
import com.galbedex.base.views.widget.glide.GlideCircleTransform;
import com.galbedex.base.views.widget.glide.GlideImageBlurTransform;
import com.galbedex.base.views.widget.glide.GlideRoundTransform;
import com.galbedex.comment.util.DensityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageLoader {
    /**
     * Shared instance, created by the first getInstance call; the class keeps no other state, so
     * each call works only from its arguments.
     */
    private static ImageLoader imageLoader = null;

    private ImageLoader() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * 加载圆形图标
     *
     * @param activity  上下文
     * @param url       图标的路径
     * @param imageView 要显示图片的ImageView
     */
    public void loadCircle(Activity activity, String url, ImageView imageView) {

        // A null host or view makes the call a no-op rather than an error. The default round
        // avatar serves as both placeholder and error image, and this is the only circle loader
        // that does not call dontAnimate, so Glide's default animation stays on.
        if (activity != null && imageView != null) {
            // The URL goes into a keyed tag, not the view's plain tag, because Glide's view
            // targets keep their own request in the plain tag. Writing it before the request
            // starts is what lets TagImageViewTarget recognise that a later request has claimed
            // this view.
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.icon_head_circle_default)
                    .error(R.drawable.icon_head_circle_default)
                    .into(new TagImageViewTarget(imageView, url));


        }
    }

    /**
     * 加载圆形图标
     *
     * @param activity    上下文
     * @param url         图标的路径
     * @param imageView   要显示图片的ImageView
     * @param defaultIcon 图片异步加载失败时的默认图标
     */
    public void loadCircle(Activity activity, String url, ImageView imageView, int defaultIcon) {

        // Same as the three-argument URL overload, except that the caller picks the placeholder
        // and error drawable and the animation is turned off.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(defaultIcon)
                    .error(defaultIcon)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));


        }
    }

    /**
     * 加载圆形图标
     *
     * @param fragment    上下文
     * @param url         图标的路径
     * @param imageView   要显示图片的ImageView
     * @param defaultIcon 图片异步加载失败时的默认图标
     */
    public void loadCircle(Fragment fragment, String url, ImageView imageView, int defaultIcon) {

        // Glide.with(fragment) ties the request to the fragment's lifecycle, while the transform
        // is built from fragment.getContext(), which is null unless the fragment is attached.
        if (fragment != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideCircleTransform(fragment.getContext()))
                    .placeholder(defaultIcon)
                    .error(defaultIcon)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));


        }
    }

    /**
     * 加载本地圆形图片
     *
     * @param activity  上下文
     * @param resId     R.drawable下的图片ID
     * @param imageView 要显示图片的ImageView
     */
    public void loadCircle(Activity activity, int resId, ImageView imageView) {

        // Resource ids are loaded straight into the view with no URL tag, so no stale-result check
        // runs; asBitmap makes Glide decode to a Bitmap before the circle transform is applied.
        if (activity != null && imageView != null) {
            Glide.with(activity)
                    .load(resId)
                    .asBitmap() //强制Glide返回一个Bitmap对象
                    .transform(new GlideCircleTransform(activity))
                    .placeholder(R.drawable.icon_head_circle_default)
                    .error(R.drawable.icon_head_circle_default)
                    .dontAnimate()
                    .into(imageView);


        }
    }

    /**
     * 加载圆形图标(带边框)
     *
     * @param activity    上下文
     * @param url         图标的路径
     * @param imageView   要显示图片的ImageView
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     */
    public void loadCircleHead(Activity activity, String url, ImageView imageView, int borderColor, int borderWidth) {

        if (activity != null && imageView != null) {
            // Stays 0 when no color resource is given, and that 0 is what GlideCircleTransform
            // then receives as the border color.
            int color = 0;
            if (borderColor != 0) {
                // Context.getColor exists only from API 23; older releases fall back to the
                // deprecated Resources.getColor.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    color = activity.getColor(borderColor);
                } else {
                    color = activity.getResources().getColor(borderColor);
                }
            }
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity, color, DensityUtil.dpToPx(activity, borderWidth)))
                    .placeholder(R.drawable.icon_head_circle_default)
                    .error(R.drawable.icon_head_circle_default)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));


        }
    }

    /**
     * 加载圆形图标(带边框)
     *
     * @param fragment    上下文
     * @param url         图标的路径
     * @param imageView   要显示图片的ImageView
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     */
    public void loadCircleHead(Fragment fragment, String url, ImageView imageView, int borderColor, int borderWidth) {

        // Mirrors the Activity version, but both the color lookup and the transform go through the
        // fragment, so it must be attached: fragment.getResources() throws when it is not.
        if (fragment != null && imageView != null) {
            int color = 0;
            if (borderColor != 0) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    color = fragment.getContext().getColor(borderColor);
                } else {
                    color = fragment.getResources().getColor(borderColor);
                }
            }
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideCircleTransform(fragment.getContext(), color, DensityUtil.dpToPx(fragment.getContext(), borderWidth)))
                    .placeholder(R.drawable.icon_head_circle_default)
                    .error(R.drawable.icon_head_circle_default)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));


        }
    }

    /**
     * 加载本地图片(带边框)
     *
     * @param activity    上下文
     * @param resId       图标的id
     * @param imageView   要显示图片的ImageView
     * @param borderColor 边框颜色
     * @param borderWidth 边框宽度
     */
    public void loadCircleHead(Activity activity, int resId, ImageView imageView, int borderColor, int borderWidth) {
        // Resource-id variant of the bordered circle: it uses the same color lookup, but the id
        // goes straight into the view without the URL tag or its stale-result check.
        if (activity != null && imageView != null) {
            int color = 0;
            if (borderColor != 0) {
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    color = activity.getColor(borderColor);
                } else {
                    color = activity.getResources().getColor(borderColor);
                }
            }
            Glide.with(activity)
                    .load(resId)
                    .centerCrop()
                    .transform(new GlideCircleTransform(activity, color, DensityUtil.dpToPx(activity, borderWidth)))
                    .placeholder(R.drawable.icon_head_circle_default)
                    .error(R.drawable.icon_head_circle_default)
                    .dontAnimate()
                    .into(imageView);


        }
    }

    /**
     * 加载网络图片
     *
     * @param activity    上下文
     * @param url         图标的路径
     * @param placeholder 默认图
     * @param imageView   要显示图片的ImageView
     */
    public void load(Activity activity, String url, int placeholder, ImageView imageView) {
        if (activity != null && imageView != null) {
            if (placeholder == 0) {
                Glide.with(activity)
                        .load(url)
                        .asBitmap()
                        .into(imageView);
            }
            // The placeholder id also serves as the error image, and delivery goes through
            // TagImageViewTarget after the tag is set, so a view rebound to another URL in the
            // meantime ignores this result.
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));
        }
    }

    /**
     * 加载网络图片
     *
     * @param context     上下文
     * @param url         图标的路径
     * @param placeholder 默认图
     * @param imageView   要显示图片的ImageView
     */
    public void load(Context context, String url, int placeholder, ImageView imageView) {
        // Glide.with(Context) follows the lifecycle of the activity when the context belongs to
        // one, and the application's lifecycle otherwise.
        if (context != null && imageView != null) {
            if (placeholder == 0) {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(imageView);
            }
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(context)
                    .load(url)
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));
        }
    }

    /**
     * 对图片进行高斯模糊
     *
     * @param activity  上下文
     * @param bitmap    图片资源
     * @param imageView 要显示图片的ImageView
     */
    public void loadBlur(Activity activity, Bitmap bitmap, ImageView imageView) {
        // bitmap must be non-null, because only the host and the view are checked.
        if (activity != null && imageView != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the bitmap as a JPEG at quality 100 into memory so Glide can load it as a
            // byte array; JPEG holds no alpha, so transparent areas come out opaque.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] img = stream.toByteArray();
            imageView.setTag(R.id.imageloader_url, img);
            // BlurTransformation receives 2 here, while the Fragment overload passes 10. The
            // result goes straight into the view, so the byte-array tag is never compared by this
            // request.
            Glide.with(activity)
                    .load(img)
                    .dontAnimate()
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(activity, 2))
                    .into(imageView);
        }
    }

    /**
     * 对图片进行高斯模糊
     *
     * @param fragment  上下文
     * @param bitmap    图片资源
     * @param imageView 要显示图片的ImageView
     */
    public void loadBlur(Fragment fragment, Bitmap bitmap, ImageView imageView) {
        if (fragment != null && imageView != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] img = stream.toByteArray();
            imageView.setTag(R.id.imageloader_url, img);
            Glide.with(fragment)
                    .load(img)
                    .dontAnimate()
                    .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(fragment.getContext(), 10))
                    .into(imageView);
        }
    }

    /**
     * 加载网络图片
     *
     * @param fragment            上下文
     * @param url          图标的路径
     * @param imageView    要显示图片的ImageView
     */
    public void load(Fragment fragment, String url, ImageView imageView) {
        // Uses the shared default icon as placeholder and error image, and delivers through
        // TagImageViewTarget, so this result is dropped if the view has been rebound to another
        // URL.
        if (fragment != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(fragment)
                    .load(url)
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .centerCrop()
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView,url));
        }
    }

    /**
     * 加载本地图片
     *
     * @param fragment            上下文
     * @param resId        R.drawable下的图片ID
     * @param imageView    要显示图片的ImageView
     */
    public void load(Fragment fragment, int resId, ImageView imageView) {
        if (fragment != null && imageView != null) {
            // Like the other resource-id loaders, this skips the URL tag and loads straight into
            // the view.
            Glide.with(fragment)
                    .load(resId)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * 加载网络图片
     *
     * @param activity            上下文
     * @param url          图标的路径
     * @param imageView    要显示图片的ImageView
     */
    public void load(Activity activity, String url, ImageView imageView) {

        // No placeholder or error drawable is set, so Glide clears the view when the load starts
        // and leaves it empty if the load fails.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView,url));
        }
    }



    /**
     * 加载网络图片
     *
     * @param activity            上下文
     * @param url          图标的路径
     * @param imageView    要显示图片的ImageView
     * @param placeholder  默认图
     */
    public void load(Activity activity, String url, ImageView imageView,int placeholder) {

        // The caller's placeholder also serves as the error image; otherwise this is the same
        // tagged, center-cropped load as the three-argument overload.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView,url));
        }
    }

    /**
     * 加载网络图片
     *
     * @param fragment            上下文
     * @param url          图标的路径
     * @param imageView    要显示图片的ImageView
     * @param placeholder  默认图
     */
    public void load(Fragment fragment, String url, ImageView imageView,int placeholder) {

        // Fragment counterpart of the overload above; the request follows the fragment's lifecycle
        // instead of the activity's.
        if (fragment != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView,url));
        }
    }

    /**
     * 加载网络gif图片
     *
     * @param context           上下文
     * @param url               资源的路径
     * @param imageView         要显示图片的ImageView
     * @param placeholder       默认图
     * @param requestListener   资源加载监听
     */
    public void loadGif(Fragment context, String url, ImageView imageView, int placeholder, @Nullable RequestListener<String, GifDrawable> requestListener) {


        // asGif makes the request fail, and show the placeholder as its error image, when the data
        // does not decode as a GIF. DiskCacheStrategy.SOURCE caches the downloaded original rather
        // than a resized copy.
        if (context != null && imageView != null) {
            // This path loads straight into the view, but writing the tag still makes any pending
            // TagImageViewTarget load for this view drop its result.
            imageView.setTag(R.id.imageloader_url, url);
            // The two branches differ only in the listener. A listener that returns true from a
            // callback stops Glide from updating the view itself.
            if (requestListener == null) {
                Glide.with(context)
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .listener(requestListener)
                        .into(imageView);
            }
        }
    }

    /**
     * 加载网络gif图片
     *
     * @param activity          上下文
     * @param url               资源的路径
     * @param imageView         要显示图片的ImageView
     * @param placeholder       默认图
     * @param requestListener   资源加载监听
     */
    public void loadGif(Activity activity, String url, ImageView imageView, int placeholder, @Nullable RequestListener<String, GifDrawable> requestListener) {


        // Activity-scoped copy of the Fragment GIF loader above, with the same tag, caching and
        // listener handling.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            if (requestListener == null) {
                Glide.with(activity)
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(imageView);
            } else {
                Glide.with(activity)
                        .load(url)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(placeholder)
                        .error(placeholder)
                        .listener(requestListener)
                        .into(imageView);
            }
        }
    }

    /**
     * 加载网络图片
     *
     * @param activity 上下文
     * @param url      图标的路径
     * @param target   要显示图片的ViewTarget
     */
    public void load(Activity activity, String url, GlideDrawableImageViewTarget target) {

        // Only the activity is checked, and the caller's target decides how the image is shown,
        // with no URL tag check.
        if (activity != null) {
            // The default icon is set on the target before the request starts; Glide's placeholder
            // and error steps then use the same icon.
            target.setDrawable(DensityUtil.getDrawable(activity, R.drawable.icon_default));
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(target);
        }

    }

/**
     * 加载网络图片
     *
     * @param activity 上下文
     * @param url      图标的路径
     * @param target   要显示图片的ViewTarget
     */
    public void load(Context activity, String url, GlideDrawableImageViewTarget target) {
        // Unlike the Activity overload, the target is not preset and gets the default icon only
        // through Glide's placeholder step.
        if (activity != null) {
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(target);
        }
    }

    /**
     * 加载网络图片
     *
     * @param activity            上下文
     * @param url          图标的路径
     * @param placeholder  默认图
     * @param target       要显示图片的ViewTarget
     */
    public void load(Activity activity, String url,int placeholder ,GlideDrawableImageViewTarget target) {

        // The caller's id serves as both placeholder and error image, and the target is not
        // preset.
        if (activity != null) {
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(placeholder)
                    .error(placeholder)
                    .dontAnimate()
                    .into(target);
        }
    }

    /**
     * 加载网络图片
     *
     * @param fragment 上下文
     * @param url      图标的路径
     * @param target   要显示图片的ViewTarget
     */
    public void load(Fragment fragment, String url, GlideDrawableImageViewTarget target) {
        if (fragment != null) {
            // getDrawable(id, theme) exists only from API 21, and older releases use the
            // deprecated one-argument form. fragment.getActivity() is null for a detached
            // fragment, so the fragment must be attached.
            if(Build.VERSION.SDK_INT>=21){
                target.setDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.icon_default,null));
            }else{
                target.setDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.icon_default));
            }
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(target);
        }
    }

    /**
     * 加载网络图片
     *
     * @param url     图标的路径
     * @param target  要显示图片的ViewTarget
     */
    public void load(String url, GlideDrawableImageViewTarget target) {
        // Bound to the application context, so the request is not tied to any screen's lifecycle
        // and runs until it finishes or the target clears it. There are no null checks, no
        // placeholder and no error image.
        Glide.with(SmApplication.getInstance())
                .load(url)
                .centerCrop()
                .dontAnimate()
                .into(target);

    }

    /**
     * 对图片进行高斯模糊
     *
     * @param activity  上下文
     * @param url       图标的路径
     * @param imageView 要显示图片的ImageView
     */
    public void loadBlur(Activity activity, String url, ImageView imageView) {
        // asBitmap forces a Bitmap before GlideImageBlurTransform runs, and the result goes
        // straight into the view, so the tag here only makes pending tagged loads for this view
        // drop their results.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .asBitmap() //强制Glide返回一个Bitmap对象
                    .transform(new GlideImageBlurTransform(activity))
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * 对图片进行高斯模糊
     *
     * @param fragment  上下文
     * @param url       图标的路径
     * @param imageView 要显示图片的ImageView
     */
    public void loadBlur(Fragment fragment, String url, ImageView imageView) {
        if (fragment != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(fragment)
                    .load(url)
                    .asBitmap() //强制Glide返回一个Bitmap对象
                    .transform(new GlideImageBlurTransform(fragment.getContext()))
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * 对图片进行圆角
     *
     * @param activity  上下文
     * @param url       图标的路径
     * @param imageView 要显示图片的ImageView
     * @param radius    圆角半径
     */
    public void loadRound(Activity activity, String url, ImageView imageView, int radius) {
        // radius is passed unchanged to GlideRoundTransform, and delivery goes through
        // TagImageViewTarget like the plain URL loaders.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .transform(new GlideRoundTransform(activity, radius))
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView, url));
        }
    }

    /**
     * 加载本地图片
     *
     * @param activity  上下文
     * @param resId     R.drawable下的图片ID
     * @param imageView 要显示图片的ImageView
     */
    public void load(Activity activity, int resId, ImageView imageView) {

        // Center-cropped resource load with the default icon as placeholder and error image; no
        // URL tag is written.
        if (activity != null && imageView != null) {
            Glide.with(activity)
                    .load(resId)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * Pauses this host's unfinished requests until resume is called with the same host. Unlike the
     * loaders, there is no null check here.
     */
    public void pause(Activity activity) {
        Glide.with(activity).pauseRequests();
    }

    public void pause(Fragment fragment) {
        Glide.with(fragment).pauseRequests();
    }

    /**
     * Restarts the requests held back by pause for this same activity.
     */
    public void resume(Activity activity) {
        Glide.with(activity).resumeRequests();
    }

    public void resume(Fragment fragment) {
        Glide.with(fragment).resumeRequests();
    }

    /**
     * 加载网络图片
     *
     * @param activity            上下文
     * @param url          图标的路径
     * @param imageView    要显示图片的ImageView
     */
    public void loadRank(Activity activity, String url, ImageView imageView) {

        // The same tagged request as load with the default icon, scoped to the activity.
        if (activity != null && imageView != null) {
            imageView.setTag(R.id.imageloader_url, url);
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .dontAnimate()
                    .into(new TagImageViewTarget(imageView,url));
        }
    }

    /**
     * 加载图片
     *
     * @param activity  上下文
     * @param loadPath 图片路径
     * @param imageView 要显示图片的ImageView
     */
    public void loadBuck(Activity activity, String loadPath, ImageView imageView) {

        if (activity != null && imageView != null) {
            if (loadPath.contains("file:/")) {
                loadPath = loadPath.replace("file:/", "");
            }
            imageView.setTag(R.id.imageloader_url, loadPath);
            Glide.with(activity)
                    .load(new File(loadPath))
                    .asBitmap() //强制Glide返回一个Bitmap对象
                    .listener(new RequestListener<File, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false after printing the stack trace lets Glide go on and
                            // show the error drawable.
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Returning false leaves Glide to put the bitmap into the view itself.
                            return false;
                        }

                    })
                    .placeholder(R.drawable.photodefault)
                    .error(R.drawable.photodefault)
                    .into(imageView);
        }
    }

    /**
     * 加载gif图片
     *
     * @param activity  上下文
     * @param loadPath 图片路径
     * @param imageView 要显示图片的ImageView
     */
    public void loadBuckGif(Activity activity, String loadPath, ImageView imageView) {

        if (activity != null && imageView != null) {
            // Uses the same "file:/" stripping as loadBuck; asGif makes a file that is not a GIF
            // fail to the error drawable.
            if (loadPath.contains("file:/")) {
                loadPath = loadPath.replace("file:/", "");
            }
            imageView.setTag(R.id.imageloader_url, loadPath);
            Glide.with(activity)
                    .load(new File(loadPath))
                    .asGif()
                    .listener(new RequestListener<File, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, File model, Target<GifDrawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, File model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                    })
                    .placeholder(R.drawable.photodefault)
                    .error(R.drawable.photodefault)
                    .into(imageView);
        }
    }

    /**
     * 只有ImageView上记录的url仍是本次请求的url时才显示图片，避免复用的ImageView显示错乱
     */
    private class TagImageViewTarget extends GlideDrawableImageViewTarget {
        /**
         * Kept beside the view that Glide's target already holds, for reading the tag and for
         * blanking the view.
         */
        private ImageView imageView;
        /**
         * The URL this target was created for; it is compared with the view's tag when the image
         * arrives.
         */
        private String url;

        TagImageViewTarget(ImageView imageView, String url) {
            super(imageView);
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // TextUtils.equals treats two nulls as equal. Example: a list row asks for A and is
            // then rebound to B, so its tag becomes B; when A's image arrives the check fails and
            // A is dropped.
            if (TextUtils.equals(url, (CharSequence) imageView.getTag(R.id.imageloader_url))) {
                super.onResourceReady(resource, glideAnimation);
            } else {
                // On a mismatch the view is blanked rather than left as it was.
                imageView.setImageBitmap(null);
            }
        }
    }
}
