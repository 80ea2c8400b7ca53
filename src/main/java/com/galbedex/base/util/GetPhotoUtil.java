/*
 * Wraps a TakePhoto instance and the Router. The capture and crop methods pass a new file Uri
 * under the cache directory, and the page methods build one route carrying the image array and
 * start position. openImageSelectPage starts the preview with a request code, and
 * onImagePageActivityResult reads the returned Bundle to hand the remaining paths to a callback.
 */
package com.galbedex.base.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.chenenyu.router.IRouter;
import com.chenenyu.router.Router;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.views.utils.ImageUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 取图：拍照、从相册选图（可裁剪）、整理 TakePhoto 的结果，
 * 打开大图浏览页（ImageShowerActivity）和可删除图片的预览页（ImagePageActivity）。
 * 两个页面都从 ImageUtil.Extra.IMAGES 读图片地址，从 ImageUtil.Extra.IMAGE_POSITION 读起始位置；
 * 预览页以结果码 101 返回，Bundle 附加项 "bundle2" 的 "list" 中是剩下的图片。
 */
public class GetPhotoUtil {

    private static final int REQUEST_IMAGE_PAGE = 0x2101;
    /**
     * The preview page is expected to return this code together with its remaining list.
     */
    private static final int RESULT_IMAGE_PAGE = 101;

    /** 图片预览页返回的图片列表。 */
    public interface OnImageResultCallBack {
        void onResult(ArrayList<String> urls);
    }

    /**
     * TakePhoto 结果中每张图片的路径：压缩过的取压缩图，否则取原图。
     */
    public static List<String> dealWithTResult(TResult result) {
        List<String> paths = new ArrayList<>();
        // A null result gives an empty list rather than null.
        if (result == null) {
            return paths;
        }
        for (TImage image : result.getImages()) {
            // isCompressed decides the path; an image that was not compressed keeps its original
            // file.
            paths.add(image.isCompressed() ? image.getCompressPath() : image.getOriginalPath());
        }
        return paths;
    }

    /** 拍照。 */
    public static void takePhoto(Activity activity, TakePhoto takePhoto) {
        takePhoto.onPickFromCapture(newCaptureUri(activity));
    }

    /** 拍照后按 1:1 裁剪（如头像）。 */
    public static void takePhotoAndCrop(Activity activity, TakePhoto takePhoto) {
        takePhotoAndCrop(activity, takePhoto, squareCrop());
    }

    /** 拍照后裁剪。 */
    public static void takePhotoAndCrop(Activity activity, TakePhoto takePhoto, CropOptions options) {
        takePhoto.onPickFromCaptureWithCrop(newCaptureUri(activity), options);
    }

    /** 从相册最多选 count 张图。 */
    public static void pickImage(Activity activity, TakePhoto takePhoto, int count) {
        takePhoto.onPickMultiple(count);
    }

    /** 从相册选一张图，按 1:1 裁剪（如头像）。 */
    public static void pickImageAndCrop(Activity activity, TakePhoto takePhoto) {
        pickImageAndCrop(activity, takePhoto, squareCrop());
    }

    public static void pickImageAndCrop(Activity activity, TakePhoto takePhoto, CropOptions options) {
        // Even a gallery pick needs a new output file, because the cropped image is written to it.
        takePhoto.onPickFromGalleryWithCrop(newCaptureUri(activity), options);
    }

    private static CropOptions squareCrop() {
        // Aspect 1:1 using TakePhoto's own crop screen.
        return new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
    }

    /** 拍照或裁剪结果写入的新文件（应用缓存目录下的 takephoto 文件夹）。 */
    private static Uri newCaptureUri(Activity activity) {
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        File dir = activity.getExternalCacheDir();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // The millisecond name gives each capture its own file; nothing here deletes old ones.
        File file = new File(dir, "takephoto/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /** 从第 position 张起浏览这些图片。 */
    public static void openImagesShower(Activity activity, int position, String[] urls) {
        images(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_SHOWER, urls, position).go(activity);
    }

    /**
     * Same as the overload above, with the arguments in the other order.
     */
    public static void openImagesShower(Activity activity, String[] urls, int position) {
        openImagesShower(activity, position, urls);
    }

    public static void openImagesShower(Fragment fragment, String[] urls, int position) {
        images(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_SHOWER, urls, position).go(fragment);
    }

    /** 打开可删除图片的预览页，结果交给 {@link #onImagePageActivityResult}。 */
    public static void openImageSelectPage(Activity activity, ArrayList<String> paths, int position) {
        // The list becomes an array because both pages read the same array extra.
        images(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_PAGE, paths.toArray(new String[paths.size()]), position)
                .requestCode(REQUEST_IMAGE_PAGE).go(activity);
    }

    public static void openImageSelectPage(Fragment fragment, ArrayList<String> paths, int position) {
        images(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_PAGE, paths.toArray(new String[paths.size()]), position)
                .requestCode(REQUEST_IMAGE_PAGE).go(fragment);
    }

    /** The picture screen at path, showing these pictures from the position'th. */
    private static IRouter images(String path, String[] urls, int position) {
        // Shared by every open method; each caller adds its own requestCode and go target.
        return Router.build(path).with(ImageUtil.Extra.IMAGES, urls).with(ImageUtil.Extra.IMAGE_POSITION, position);
    }

    /**
     * 预览页返回时交出剩下的图片；其他结果不处理。
     */
    public static void onImagePageActivityResult(int requestCode, int resultCode, Intent data, OnImageResultCallBack callBack) {
        // The request code is not compared, so any result arriving with code 101 and a non-null
        // intent is treated as the preview's.
        if (resultCode != RESULT_IMAGE_PAGE || data == null || callBack == null) {
            return;
        }
        // With no Bundle the callback is not called at all; a Bundle without "list" gives an empty
        // list.
        Bundle bundle = data.getBundleExtra("bundle2");
        if (bundle != null) {
            ArrayList<String> list = bundle.getStringArrayList("list");
            callBack.onResult(list != null ? list : new ArrayList<String>());
        }
    }
}
