package com.galbedex.thirdshare;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpPostUtil {

    private static final String TAG = "SDK_Sample.WXPostUtil";
    private static OkHttpClient client = new OkHttpClient.Builder()
            .a(5, TimeUnit.SECONDS)
            .b(1, TimeUnit.MINUTES)
            .c(true).c();

    /**
     * Post方式请求信息
     *
     * @param url  请求的url
     * @param json json数据
     */
    public static byte[] post(String url, String json) {
        // Stays null when the url is null or empty or the call throws IOException, so callers must
        // handle a null result.
        byte[] response = null;
        if (url == null || url.length() == 0) {
            Log.e(TAG, "httpPost, url is null");
        } else {
            MediaType JSON = MediaType.a("text/x-markdown; charset=utf-8");

            Request request = new Request.Builder()
                    .a(url)
                    .tag(url)
                    .b("Accept", "application/json")
                    .b("Content-type", "application/json")
                    .a(RequestBody.create(JSON, json))
                    .d();
            try {
                if (null != client) {
                    response = client.newCall(request).b().h().bytes(); //返回数据
                }
            } catch (IOException e) {
                // I/O failures are only printed, not rethrown; the method then returns null.
                e.printStackTrace();
            }

        }
        return response;
    }


}
