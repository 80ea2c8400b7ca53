/*
 * Declares four Callback-based requests. Three take two, three or four ints, and requestWithString
 * takes an int, a String and a count.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.Callback;

public interface IntRequestBatch {
    void requestWithString(Context context, int i1, String s, int count, Callback httpCallback);
    void request2Ints(Context context, int i1, int i2, Callback httpCallback);
    void request3Ints(Context context, int i1, int i2, int i3, Callback httpCallback);
    void request4Ints(Context context, int i1, int i2, int i3, int i4, Callback httpCallback);
}
