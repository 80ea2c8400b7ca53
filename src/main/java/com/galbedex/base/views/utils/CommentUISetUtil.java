/*
 * Static helpers that set up a status label, a pull-to-refresh layout and an image grid. The
 * status helper maps a numeric status to a text, a color and an icon. The pull-to-refresh helpers
 * install one loading header that is also the refresh handler, and can tie refresh to an
 * AppBarLayout's offset. The grid helpers choose a column count, attach the nested adapter and add
 * a default click that opens an image viewer. The adapter loads images after a post and plays GIFs
 * one at a time, passing the turn to the next GIF once the current one has run through all its
 * frame delays.
 */
package com.galbedex.base.views.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.galbedex.base.R;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.SquareImageView;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.comment.util.DensityUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentUISetUtil {
    /**
     * 初始化大师在线显示
     */
    public static void setupMasterOnlineStauts(Context context, TextView tv,
                                               int onlineStauts, boolean isLeft) {
        int txtColor;
        String txt;
        Drawable drawable;
        // The default label sits on case 1, so any status other than 0 or 2 (for example 5 or -1)
        // shows as busy.
        switch (onlineStauts) {
            default:
            case 1:
                txt = "忙碌";
                txtColor = DensityUtil.getColor(context,
                        R.color.app_yellow_btn_normal_color);
                drawable = DensityUtil.getDrawable(context,
                        R.drawable.icon_myinfo_basy);
                break;
            case 0:
                txt = "在线";
                txtColor = DensityUtil
                        .getColor(context, R.color.app_main_color);
                drawable = DensityUtil.getDrawable(context, R.drawable.icon_myinfo_online);
                break;
            case 2:
                txt = "离开";
                txtColor = DensityUtil
                        .getColor(context, R.color.answer_text_color);
                drawable = DensityUtil.getDrawable(context,
                        R.drawable.icon_myinfo_offline);
                break;
        }

        tv.setTextColor(txtColor);
        tv.setText(txt);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (isLeft)
            tv.setCompoundDrawables(drawable, null, null, null);
        else
            tv.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 初始化PtrFrameLayout，下拉刷新
     */
    public static void initPtrFrameLayout(PtrFrameLayout ptrFrameLayout, Runnable runnable) {
        // Passes no AppBarLayout and a background id of 0, so the default loading color is used.
        initPtrFrameLayout(ptrFrameLayout, null, 0, runnable);
    }

    /**
     * 初始化PtrFrameLayout，并解决配合AppBarLayout的滑动冲突问题
     */
    public static void initPtrFrameLayout(final PtrFrameLayout ptrFrameLayout,
                                          @Nullable AppBarLayout appBarLayout, int backgroundResId,
                                          Runnable runnable) {
        // A null layout makes the whole call do nothing.
        if (ptrFrameLayout != null) {
            final PtrSmLoadingHeader normalHeader = new PtrSmLoadingHeader(ptrFrameLayout.getContext());
            // The same header object is the header view, the UI handler (so it gets pull and
            // refresh state changes) and, below, the PtrHandler.
            ptrFrameLayout.setHeaderView(normalHeader);
            ptrFrameLayout.addPtrUIHandler(normalHeader);

            // 0 means no background was given; either way the same background goes on both layout
            // and header so they match while pulling.
            if (backgroundResId != 0) {
                ptrFrameLayout.setBackgroundResource(backgroundResId);
                normalHeader.setBackgroundResource(backgroundResId);
            } else {
                ptrFrameLayout.setBackgroundResource(R.color.color_loading_bg);
                normalHeader.setBackgroundResource(R.color.color_loading_bg);

            }
            // Pull resistance and the pull-to-header-height ratio that triggers a refresh; the two
            // durations are in milliseconds.
            ptrFrameLayout.setResistance(1.7f);
            ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrFrameLayout.setDurationToClose(200);
            ptrFrameLayout.setDurationToCloseHeader(1000);
            // With pull-to-refresh off, the refresh starts on release and not mid-pull; the header
            // stays visible while refreshing.
            ptrFrameLayout.setPullToRefresh(false);
            ptrFrameLayout.setKeepHeaderWhenRefresh(true);
            // The runnable is given to the header, which is installed as the PtrHandler next, so
            // the header decides when the refresh runs.
            normalHeader.setRefreshCallback(runnable);
            ptrFrameLayout.setPtrHandler(normalHeader);
            // Horizontal drags do not start a pull, so horizontal scrolling inside the layout
            // still works.
            ptrFrameLayout.disableWhenHorizontalMove(true);

            if (appBarLayout != null) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                        // The offset is 0 when the bar is fully expanded and negative once it
                        // scrolls up. Refresh is enabled only at 0, so a downward pull while
                        // collapsed expands the bar first.
                        ptrFrameLayout.setEnabled(i >= 0);
                    }
                });
            }
        }
    }

    /**
     * Activity overload that uses square 1:1 cells.
     */
    public static void initPhotoItemAdapter(Activity context, GridView photGv,
                                            final List<String> data, final int imageCount,
                                            AdapterView.OnItemClickListener itemClickListener) {
        initPhotoItemAdapter(context,photGv,data,imageCount,itemClickListener, SquareImageView.HeightType.TYPE_1_1);
    }

    public static void initPhotoItemAdapter(final Activity context, GridView photGv,
                                            final List<String> data, final int imageCount,
                                            AdapterView.OnItemClickListener itemClickListener, SquareImageView.HeightType heightType) {
        // Null data leaves the grid untouched here, while the Fragment overload hides it.
        if (data != null) {
            // A negative imageCount means no cap, so fewer than 3 URLs get one column each. A cap
            // of 0 to 2 uses that many columns, and anything else uses 3. For example, cap -1 with
            // 2 URLs gives 2 columns, and cap 5 gives 3.
            if (imageCount < 0 && data.size() < 3) {
                photGv.setNumColumns(data.size());
            } else if (imageCount >= 0 && imageCount < 3) {
                photGv.setNumColumns(imageCount);
            } else {
                photGv.setNumColumns(3);
            }
            // 5dp converted to pixels, used for both row and column gaps.
            photGv.setVerticalSpacing(DensityUtil.dip2px(context, 5));
            photGv.setHorizontalSpacing(DensityUtil.dip2px(context, 5));
            photGv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The adapter keeps the Activity and passes it to the image loaders.
            PhotoInsideItemAdapter adapter = new PhotoInsideItemAdapter(context);
            adapter.setImageCount(imageCount);
            adapter.setHeightType(heightType);
            adapter.setData(data);
            photGv.setAdapter(adapter);
            if (itemClickListener != null) {
                photGv.setOnItemClickListener(itemClickListener);
            } else {
                //设置默认图片点击事件
                photGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The default click casts the Activity to RxAppCompatActivity, so the
                        // caller must be one. The viewer gets the tapped position and all URLs,
                        // including any beyond the cap.
                        GetPhotoUtil.openImagesShower((RxAppCompatActivity) context, position,
                                data.toArray(new String[data.size()]));
                    }
                });
            }
        }
    }

    /**
     * Fragment overload that uses square 1:1 cells.
     */
    public static void initPhotoItemAdapter(final Fragment fragment, GridView photGv,
                                            final List<String> data, final int imageCount,
                                            AdapterView.OnItemClickListener itemClickListener) {
        initPhotoItemAdapter(fragment,photGv,data,imageCount,itemClickListener, SquareImageView.HeightType.TYPE_1_1);
    }

    public static void initPhotoItemAdapter(final Fragment fragment, GridView photGv,
                                            final List<String> data, final int imageCount,
                                            AdapterView.OnItemClickListener itemClickListener, SquareImageView.HeightType heightType) {

        // Null data hides the grid, and non-null data shows it again, so a grid reused for another
        // item is restored.
        if (data == null) {
            photGv.setVisibility(View.GONE);
        } else {
            photGv.setVisibility(View.VISIBLE);
            if (imageCount < 0 && data.size() < 3) {
                photGv.setNumColumns(data.size());
            } else if (imageCount >= 0 && imageCount < 3) {
                photGv.setNumColumns(imageCount);
            } else {
                photGv.setNumColumns(3);
            }
            photGv.setVerticalScrollBarEnabled(false);
            photGv.setVerticalSpacing(DensityUtil.dip2px(fragment.getContext(), 5));
            photGv.setHorizontalSpacing(DensityUtil.dip2px(fragment.getContext(), 5));
            PhotoInsideItemAdapter adapter = new PhotoInsideItemAdapter(fragment);
            adapter.setImageCount(imageCount);
            adapter.setHeightType(heightType);
            adapter.setData(data);
            if (itemClickListener != null) {
                photGv.setOnItemClickListener(itemClickListener);
            } else {
                //设置默认图片点击事件
                photGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // This viewer overload takes the URL array before the position.
                        GetPhotoUtil.openImagesShower(fragment, data.toArray(
                                new String[data.size()]), position);
                    }
                });
            }
            photGv.setAdapter(adapter);
        }
    }

    /**
     * 默认的图片适配器
     */
    public static class PhotoInsideItemAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount works before setData is called.
         */
        List<String> data = new ArrayList<String>();
        /**
         * One of mActivity and mFragment is set, depending on the constructor. Loads check the
         * fragment first.
         */
        private Activity mActivity;
        private Fragment mFragment;
        private Context mContext;
        /**
         * Cap on how many items are shown; a negative value or one not below the list size shows
         * all.
         */
        private int imageCount;
        private SquareImageView.HeightType heightType = SquareImageView.HeightType.TYPE_1_1;
        /**
         * Position of the GIF whose turn it is to animate; -1 until the first GIF row is bound.
         */
        private int gifPayItemPosition = -1;
        /**
         * Positions of GIF rows in the order they were first bound; used to find whose turn comes
         * next.
         */
        private ArrayList<Integer> gifItems = new ArrayList<>();

        public PhotoInsideItemAdapter(Activity activity) {
            this.mActivity = activity;
            mContext = activity;
        }

        public PhotoInsideItemAdapter(Fragment mFragment) {
            this.mFragment = mFragment;
            mContext = mFragment.getContext();
        }

        public void setImageCount(int imageCount) {
            this.imageCount = imageCount;
        }

        public void setHeightType(SquareImageView.HeightType heightType) {
            this.heightType = heightType;
        }

        @Override
        public int getCount() {
            // For example, cap 2 with 5 URLs gives 2, and cap 9 or -1 with 5 URLs gives 5. Null
            // data makes this throw, which is why the helpers check for null first.
            return imageCount >= 0 && imageCount < data.size() ? imageCount : data
                    .size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused. The layout must hold a SquareImageView with id image_item_iv and a
            // TextView with id image_item_tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image,
                        parent, false);
            }
            final SquareImageView imageIv = (SquareImageView) convertView.findViewById(R.id.image_item_iv);
            final TextView tagTv = (TextView) convertView.findViewById(R.id.image_item_tag);
            imageIv.setHeightType(heightType);

            // The load is posted, so it runs on the UI thread after the current pass, using the
            // position captured when the row was bound.
            imageIv.post(new Runnable() {
                @Override
                public void run() {
                    imageIv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    final String imgUrl = data.get(position);
                    // A URL counts as a GIF only by its ".gif" ending, which is case-sensitive.
                    // Null or empty URLs take the static-image path.
                    if (!TextUtils.isEmpty(imgUrl) && imgUrl.endsWith(".gif")) {
                        // getView runs many times for the same row; the contains check keeps each
                        // position once, so the play order holds no duplicates.
                        if (!gifItems.contains(position)) {
                            gifItems.add(position);
                        }
                        // The first GIF row to be bound gets the first turn.
                        if (gifPayItemPosition == -1) {
                            gifPayItemPosition = position;
                        }

                        // Only the GIF whose turn it is animates; other GIFs show a still frame.
                        if (gifPayItemPosition == position) {//只播放第一张,其余静止
                            //ImageLoader加载gif后获取gif流，监听播放情况，然后处理下一张
                            RequestListener<String, GifDrawable> requestListener = new RequestListener<String, GifDrawable>() {
                                // A field of the listener that starts at 0 and is added to on each
                                // onResourceReady call.
                                int duration;
                                @Override
                                public boolean onException(Exception e, String s, Target<GifDrawable> target, boolean b) {
                                    // Returning false leaves the failure handling to Glide.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    //播放完毕后继续播放另一张

                                    GifDecoder gifDecoder=resource.getDecoder();
                                    // Sums every frame's delay in milliseconds to get the length
                                    // of one loop. For example, 10 frames at 100 ms give 1000 ms.
                                    for (int i = 0; i < resource.getFrameCount();++i) {
                                        duration = duration+gifDecoder.getDelay(i);
                                    }

                                    // After one loop, the turn passes to the next GIF in bind
                                    // order, and notifyDataSetChanged rebinds the rows so that GIF
                                    // animates and this one turns still.
                                    imageIv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For example, gifItems [1, 3, 4] and position 3 give
                                            // index 1, so position 4 plays next. For the last
                                            // entry no switch is made.
                                            int oldIndex = gifItems.indexOf(position);
                                            if (oldIndex + 1 < gifItems.size()) {
                                                gifPayItemPosition = gifItems.get(oldIndex + 1);
                                                notifyDataSetChanged();
                                            }

                                        }
                                    }, duration);
                                    // Returning false lets Glide still put the drawable into the
                                    // ImageView.
                                    return false;
                                }
                            };

                            // The GIF tag shows for every GIF row, whether it is animating or
                            // still.
                            if (mFragment != null) {
                                ImageLoader.getInstance().loadGif(mFragment, HttpStringUtil.getImageRealUrl(data.get(position)), imageIv, R.drawable.icon_default, requestListener);
                                tagTv.setVisibility(View.VISIBLE);
                            } else if (mActivity != null) {
                                ImageLoader.getInstance().loadGif(mActivity, HttpStringUtil.getImageRealUrl(data.get(position)), imageIv, R.drawable.icon_default, requestListener);
                                tagTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Other GIFs show their first frame as a still image until their turn.
                            if (mFragment != null) {
                                // asBitmap decodes a single frame, so a GIF waiting for its turn
                                // shows as a still image.
                                Glide.with(mFragment).load(HttpStringUtil.getImageRealUrl(imgUrl)).asBitmap().placeholder(R.drawable.icon_default).into(imageIv);
                            } else if (mActivity != null) {
                                Glide.with(mActivity).load(HttpStringUtil.getImageRealUrl(imgUrl)).asBitmap().placeholder(R.drawable.icon_default).into(imageIv);
                            }
                            tagTv.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // Non-GIF rows hide the tag, because a reused row may have shown it for a
                        // GIF.
                        if (mFragment != null) {
                            ImageLoader.getInstance().load(mFragment,
                                    HttpStringUtil.getImageRealUrl(data.get(position)), imageIv, R.drawable.icon_default);
                            tagTv.setVisibility(View.GONE);
                        } else if (mActivity != null) {
                            ImageLoader.getInstance().load(mActivity,
                                    HttpStringUtil.getImageRealUrl(data.get(position)), imageIv, R.drawable.icon_default);
                            tagTv.setVisibility(View.GONE);
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Keeps the caller's list without copying and does not call notifyDataSetChanged. Both
         * helpers call it before the adapter is attached to the grid.
         */
        public void setData(List<String> data) {
            this.data = data;
        }
    }
}
