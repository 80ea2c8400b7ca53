/*
 * Declares two Callback-based requests that differ only in taking three or two int arguments.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.Callback;

public interface IntDataRequest {
    void requestWithThreeIds(Context context, int i1, int i2, int i3, Callback httpCallback);
    void requestWithTwoIds(Context context, int i1, int i2, Callback httpCallback);
}
