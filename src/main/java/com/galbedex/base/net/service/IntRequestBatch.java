package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.f;

/**
 * Every method answers only through httpCallback, always the last parameter; none returns a value.
 */
public interface IntRequestBatch {
    void requestWithString(Context context, int i1, String s, int count, f httpCallback);
    void request2Ints(Context context, int i1, int i2, f httpCallback);
    void request3Ints(Context context, int i1, int i2, int i3, f httpCallback);
    void request4Ints(Context context, int i1, int i2, int i3, int i4, f httpCallback);
}
