/*
 * Posts a local file's raw bytes as an application/octet-stream body to a URL with OkHttp,
 * asynchronously.
 */
package com.galbedex.base.net.http;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploader {

    /**
     * The context is not kept.
     */
    public FileUploader(Context context) {
    }

    public <T> void upload(String url, String filepath, Callback callback) {

        File file = new File(filepath);
        // The file is read only when OkHttp writes the body, so a missing path fails later through
        // callback.onFailure, not here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Derives a client from HttpHelper's shared one with a 50-second write timeout; all other
        // settings come from the shared client.
        OkHttpClient okHttpClient = HttpHelper.getClient().newBuilder().writeTimeout(50, TimeUnit.SECONDS).build();
        okHttpClient.newCall(request).enqueue(callback);
    }

}
