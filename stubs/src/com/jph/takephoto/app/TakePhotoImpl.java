/* Stand-in for the TakePhoto library (com.jph.takephoto, not served by any registry here): no
   gallery or camera is reachable here, so each pick reports takeFail with an empty result. */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;

/**
 * TakePhoto for an Activity or a support Fragment; every pick fails.
 */
public class TakePhotoImpl implements TakePhoto {
    private final TContextWrap contextWrap;
    private final TakeResultListener listener;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No picker is ever started, so no result belongs to this object.
    }

    private void fail(String msg) {
        if (listener != null) {
            listener.takeFail(TResult.of(new ArrayList<TImage>()), msg);
        }
    }

    @Override
    public void onPickMultiple(int limit) {
        fail("无法打开相册");
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        fail("无法打开相机");
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        fail("无法打开相册");
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        fail("无法打开相机");
    }
}
