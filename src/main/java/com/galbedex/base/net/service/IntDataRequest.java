package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.f;

/**
 * Both calls return nothing; results reach the caller only through httpCallback.
 */
public interface IntDataRequest {
    void requestWithThreeIds(Context context, int i1, int i2, int i3, f httpCallback);
    void requestWithTwoIds(Context context, int i1, int i2, f httpCallback);
}
