package com.galbedex.base.net.service;

import android.content.Context;

import okhttp3.f;

public interface PairFetcher {
    void fetchPrimary(Context context, f httpCallback);
    void fetchSecondary(Context context, f httpCallback);
}
