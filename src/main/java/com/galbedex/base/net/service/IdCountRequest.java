/*
 * Declares one Callback-based request whose Callback comes before count.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.Callback;

public interface IdCountRequest {
    void requestByIdAndCount(Context context, int i1, Callback httpCallback, int count);
}
