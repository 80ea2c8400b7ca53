/*
 * Declares eight requests whose arguments are mostly ints, some with added Strings or a count.
 * Each returns void and takes an OkHttp Callback as its last parameter, so results reach callers
 * only through it.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.Callback;

/**
 * 一些请求的接口
 */
public interface MultiRequest {
    /**
     * cancelRequest and deleteRequest have identical signatures, so only the method name tells a
     * caller which one it is invoking.
     */
    void cancelRequest(Context context, int i1, int i2, Callback httpCallback);
    void request3Ints(Context context, int i1, int i2, int i3, Callback httpCallback);
    void requestTwoInts(Context context, int i1, int i2, Callback httpCallback);
    void requestWithStrings(Context context, int i1, int i2, int i3, String s1, String s2, String s3, int count, Callback httpCallback);
    void requestMixedPair(Context context, int i1, int i2, String s, int i3, Callback httpCallback);
    void requestMixedAll(Context context, String s0, int i1, int i2, String s, int i3, int i4, int i5, Callback httpCallback);
    void request5Ints(Context context, int i1, int i2, int i3, int i4, int i5, Callback httpCallback);
    void deleteRequest(Context context, int i1, int i2, Callback httpCallback);
}
