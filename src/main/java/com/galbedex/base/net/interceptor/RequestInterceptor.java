/*
 * Wraps the body of each outgoing OkHttp request that has one in a ProgressRequestBody built with
 * the listener given to the constructor, then lets the chain continue with the rebuilt request.
 */
package com.galbedex.base.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private ProgressListener store;

    public RequestInterceptor(ProgressListener store){
        this.store=store;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        //这个chain里面包含了request和response，所以你要什么都可以从这里拿
        if (original.body() == null) {
            return chain.proceed(original);
        }
        ProgressRequestBody requestBody = new ProgressRequestBody(original.body(), store);
        // newBuilder keeps the URL, headers and method, so only the body is swapped.
        Request request = original.newBuilder().method(original.method(), requestBody).build();
        return chain.proceed(request);
    }
}
