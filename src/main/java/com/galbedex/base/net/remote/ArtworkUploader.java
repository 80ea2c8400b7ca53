/*
 * Declares uploading a local file as a user's artwork, reporting the outcome to an OkHttp
 * Callback.
 */
package com.galbedex.base.net.remote;

import android.content.Context;

import com.galbedex.base.dao.entity.UserSystem;

import okhttp3.Callback;

public interface ArtworkUploader {

    void uploadArtwork(Context context, String sdCardPath, String suffix, UserSystem user, Callback callback);
}
