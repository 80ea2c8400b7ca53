package com.galbedex.thirdshare;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;

public class HttpPostUtil {

    private static final String TAG = "SDK_Sample.WXPostUtil";
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.MINUTES)
            .retryOnConnectionFailure(true).build();

    /**
     * Post方式请求信息
     *
     * @param url  请求的url
     * @param json json数据
     */
    public static byte[] post(String url, String json) {
        // Stays null when the url is null or empty, the server replies with an error status or the
        // call throws IOException, so callers must handle a null result.
        byte[] response = null;
        if (url == null || url.length() == 0) {
            Log.e(TAG, "httpPost, url is null");
        } else {
            MediaType JSON = MediaType.parse("text/x-markdown; charset=utf-8");

            Request request = new Request.Builder()
                    .url(url)
                    .tag(url)
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-type", "application/json")
                    .post(RequestBody.create(JSON, json))
                    .build();
            try {
                if (null != client) {
                    Response reply = client.newCall(request).execute();
                    if (reply.isSuccessful()) {
                        response = reply.body().bytes(); //返回数据
                    } else {
                        reply.close();
                    }
                }
            } catch (IOException e) {
                // I/O failures are only printed, not rethrown; the method then returns null.
                e.printStackTrace();
            }

        }
        return response;
    }


}
