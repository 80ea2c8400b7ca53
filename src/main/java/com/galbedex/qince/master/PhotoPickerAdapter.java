/*
 * Drives a RecyclerView of square image tiles for choosing photos: one tile per path in images,
 * plus a trailing add tile while fewer than maxCount paths exist and preview mode is off. Tapping
 * the add tile opens a two-item dialog that calls either GetPhotoUtil.pickImage, limited to the
 * free slots, or GetPhotoUtil.takePhoto with the shared TakePhoto. Each call uses the fragment's
 * activity when a fragment was given, otherwise the activity. Image tiles load remote URLs through
 * ImageLoader or local files through Glide, and tapping one opens a viewer in preview mode or a
 * selection page otherwise, at that position. None of the setters notify the RecyclerView, and
 * setRemoteImages also turns preview mode on, so a later setPreviewOnly(false) turns it back off.
 */
package com.galbedex.qince.master;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.widget.SquareImageView;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.qince.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends android.support.v7.widget.RecyclerView.Adapter{
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_ADD = 2;

    /**
     * Records the tile view bound at each image position; it starts with five slots and
     * setMaxCount replaces it with maxCount slots.
     */
    private View[] imageViews=new View[5];

    /**
     * When null, choosing either dialog entry does nothing.
     */
    private TakePhoto takePhoto;
    private List<String> images;
    private Context context;
    /**
     * Upper bound on images: once the list reaches it, the add tile is no longer shown. The
     * default is 3.
     */
    private int maxCount=3;
    private AppCompatActivity activity;
    private Fragment fragment;
    private boolean previewOnly;
    private boolean remoteImages;

    /**
     * Only the fragment is kept, so activity stays null and later branches test fragment first.
     */
    public PhotoPickerAdapter(Fragment fragment, TakePhoto takePhoto) {
        this.takePhoto=takePhoto;
        this.fragment=fragment;
        context=fragment.getContext();
    }
    /**
     * Leaves fragment null, which the click handlers read as meaning that the activity path should
     * be used.
     */
    public PhotoPickerAdapter(AppCompatActivity activity, TakePhoto takePhoto) {
        this.takePhoto=takePhoto;
        this.activity=activity;
        context=activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Both view types get the same programmatic SquareImageView with 2dp padding, so viewType is
     * ignored here. The id 0 set below is the key bindHolder uses to fetch the view back from the
     * holder.
     */
    public SparseArrayViewHolder createHolder(ViewGroup parent, int viewType) {
        int Id = 0;

        ImageView view = new SquareImageView(context);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int padding = DensityUtil.dp2px(context, 2.0F);

        view.setPadding(padding, padding, padding, padding);

        view.setLayoutParams(layoutParams);

        view.setAdjustViewBounds(true);

        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        view.setId(Id);

        return new SparseArrayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
        bindHolder((SparseArrayViewHolder) holder, position);
    }

    public void bindHolder(SparseArrayViewHolder holder, final int position) {

        final int Id = 0;

        // Looks up the view by the id 0 that createHolder assigned.
        ImageView imageView = (ImageView) holder.getView(Id);

        if (getItemViewType(position) == TYPE_ADD) {

            // A recycled view may last have been an image tile using CENTER_CROP, so the scale
            // type is reset here.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            imageView.setImageResource(R.drawable.add_img_press);

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle("图片选择")
                            .setItems(new String[]{"选择本地图片", "拍照"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(takePhoto!=null){
                                        switch (which){
                                            // The picker is limited to the free slots, e.g.
                                            // maxCount 3 with one image already present gives
                                            // count 2; with no list yet the full maxCount is
                                            // allowed.
                                            case 0:int count;
                                                if(images==null){
                                                    count=maxCount;
                                                }else{
                                                    count=maxCount-images.size();
                                                }
                                                if(fragment==null){
                                                    GetPhotoUtil.pickImage(activity, takePhoto, count);
                                                }else{
                                                    GetPhotoUtil.pickImage(fragment.getActivity(), takePhoto, count);
                                                }

                                                break;
                                            case 1:
                                                if(fragment==null) {
                                                    GetPhotoUtil.takePhoto(activity, takePhoto);
                                                }else{
                                                    GetPhotoUtil.takePhoto(fragment.getActivity(), takePhoto);
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                    dialog.show();
                }
            });
        } else {
            // Only tiles below imageViews.length are recorded in it.
            if (position <= imageViews.length - 1) {
                imageViews[position] = imageView;
            }
            {
                if (imageView != null) {

                    String path = images.get(position);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Resetting to the default icon first keeps a recycled tile from showing its
                    // previous picture while loading or when the path is empty.
                    imageView.setImageResource(R.drawable.icon_default);

                    if (!TextUtils.isEmpty(path)) {

                        if (remoteImages) {

                            // A path without "http" anywhere in it goes through
                            // HttpStringUtil.getImageRealUrl; one containing it is loaded as
                            // given.
                            if (!path.contains("http")) {
                                path = HttpStringUtil.getImageRealUrl(path);
                            }

                            if(fragment!=null) {
                                ImageLoader.getInstance().load(fragment,path,imageView);
                            }else if(activity!=null){
                                ImageLoader.getInstance().load(activity, path, imageView);
                            }
                        } else {
                            // When remoteImages is off, the path is treated as a local file path.
                            Uri uri = Uri.fromFile(new File(path));
                            Glide.with(context)
                                    .load(uri)
                                    .placeholder(R.drawable.icon_default)
                                    .error(R.drawable.icon_default)
                                    .centerCrop()
                                    .into(imageView);
                        }
                    }

                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (previewOnly) {
                                // The local array shadows the field, hence the explicit
                                // PhotoPickerAdapter.this.images reads. The array is a snapshot of
                                // the list at click time.
                                String[] images = new String[PhotoPickerAdapter.this.images.size()];

                                for (int i = 0; i < PhotoPickerAdapter.this.images.size(); i++) {
                                    images[i] = PhotoPickerAdapter.this.images.get(i);
                                }

                                if(fragment !=null) {
                                    // The fragment and activity overloads take position and the
                                    // array in opposite order.
                                    GetPhotoUtil.openImagesShower(fragment, images, position);
                                }else if(activity!=null){
                                    GetPhotoUtil.openImagesShower(activity, position, images);
                                }

                            } else {
                                if(fragment !=null) {
                                    GetPhotoUtil.openImageSelectPage(fragment,(ArrayList<String>) images,position);
                                }else if(activity!=null) {
                                    GetPhotoUtil.openImageSelectPage(activity,(ArrayList<String>) images,position);
                                }
                            }


                        }

                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {

        // In preview mode the count is exactly the number of images. Otherwise, with maxCount 3: a
        // null list gives 1 (the add tile only), 2 images give 3, and 3 images give 3 with no add
        // tile.
        return previewOnly ? images.size() : (images == null) ? 1 : (images.size() == maxCount) ? images.size() : images.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The add tile is the last position only while images.size() < maxCount; e.g. 2 images
        // with maxCount 3 makes position 2 TYPE_ADD and positions 0–1 TYPE_IMAGE.
        return previewOnly ? TYPE_IMAGE : (images == null) ? TYPE_ADD : (position == getItemCount() - 1 && images.size() < maxCount) ? TYPE_ADD : TYPE_IMAGE;
    }
    public void setImages(List<String> images) {
        // The caller's list object itself is kept, so later changes to it show up on the next
        // rebind.
        this.images = images;
    }
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Replacing the array drops any tiles recorded before the call.
        imageViews=new View[maxCount];
    }
    public void setPreviewOnly(boolean previewOnly) {
        this.previewOnly = previewOnly;
    }

    public void setRemoteImages(boolean remoteImages) {
        this.remoteImages = remoteImages;
        previewOnly=true;
    }
}
