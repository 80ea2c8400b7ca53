/*
 * Declares two fetches that take only a Context and a Callback.
 */
package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.Callback;

public interface PairFetcher {
    void fetchPrimary(Context context, Callback httpCallback);
    void fetchSecondary(Context context, Callback httpCallback);
}
