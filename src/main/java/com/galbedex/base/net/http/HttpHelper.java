/*
 * Sends HTTP GET and POST requests through one shared OkHttpClient, adding a set of common query
 * parameters to every URL. getClient creates the client lazily under a lock. The four request
 * methods each pass the URL through appendCommonParams and tag the request with the caller's
 * unexpanded URL. They then either execute synchronously or enqueue a Callback and return the
 * Call. Common values come from the package manager, manifest meta-data, a device identifier and
 * the current user session. buildCommonParams produces the same keys as a map.
 */
package com.galbedex.base.net.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.comment.util.AppEnvUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 发起网络请求
 */
public class HttpHelper {

    /**
     * Created once by getClient and shared by every request.
     */
    private static OkHttpClient httpClient;
    /**
     * Cached on the first appendCommonParams call that needs it; buildCommonParams reads the
     * meta-data afresh instead.
     */
    private static String onlineName;

    /**
     * Double-checked creation locked on OkHttpClient.class. Both variants use a 5 s connect and a
     * 1 min read timeout; debug builds add logging of headers only, not bodies.
     */
    public static OkHttpClient getClient() {
        if (httpClient == null) {
            synchronized (OkHttpClient.class) {
                if (httpClient == null) {
                    if (SmApplication.DEBUG) {
                        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);

                        httpClient = new OkHttpClient.Builder()
                                .connectTimeout(5L, TimeUnit.SECONDS)
                                .readTimeout(1L, TimeUnit.MINUTES)
                                .retryOnConnectionFailure(true)
                                .addInterceptor(loggingInterceptor)
                                .build();
                    } else {
                        httpClient = new OkHttpClient.Builder()
                                .connectTimeout(5L, TimeUnit.SECONDS)
                                .readTimeout(1L, TimeUnit.MINUTES)
                                .retryOnConnectionFailure(true)
                                .build();
                    }
                }
            }
        }
        return httpClient;
    }

    /**
     * Blocks the calling thread until the response arrives; the caller owns the returned Response
     * and its body.
     */
    public static Response getResponse(String url) throws IOException {
        String realUrl = appendCommonParams(SmApplication.application, url);
        return getClient().newCall(new Request.Builder()
                        .url(realUrl)
                        .tag(url)
                        .get()
                        .build()
        ).execute();
    }


    /**
     * The Call is returned so the caller can cancel it; OkHttp invokes the callback on its own
     * background thread, which is why the callbacks here move to the main thread.
     */
    public static Call enqueueGet(String url, Callback callback) {
        String realUrl = appendCommonParams(SmApplication.application, url);
        Call call = getClient().newCall(new Request.Builder()
                        .url(realUrl)
                        .get()
                        .tag(url)
                        .build()
        );
        call.enqueue(callback);
        return call;
    }

    /**
     * The body is sent as given; the common parameters go only into the URL.
     */
    public static Call enqueuePost(String url, RequestBody body, Callback callback) {
        String realUrl = appendCommonParams(SmApplication.application, url);
        Call call = getClient().newCall(new Request.Builder()
                        .url(realUrl)
                        .tag(url)
                        .post(body)
                        .build()
        );
        call.enqueue(callback);
        return call;
    }

    /**
     * Synchronous counterpart of enqueuePost, with the same URL expansion and tag.
     */
    public static Response postResponse(String url, RequestBody body) throws IOException {
        String realUrl = appendCommonParams(SmApplication.application, url);
        Response response = getClient().newCall(new Request.Builder()
                        .url(realUrl)
                        .tag(url)
                        .post(body)
                        .build()
        ).execute();
        return response;
    }

    /**
     * Uses the same keys as appendCommonParams, but without the already-present checks and without
     * caching online.
     */
    public static Map<String, String> buildCommonParams() {
        Map<String, String> params = new ArrayMap<>();

        params.put("z", String.valueOf(1));
        params.put("clientType", String.valueOf(1));
        params.put("versionCode", String.valueOf(getVersionCode()));
        params.put("uniqueIdentifier", AppEnvUtil.getUniqueIdentifier(SmApplication.getInstance()));

        UserSystem mUser = UserSessionManager.getInstance().getUserSystem();
        // -1 marks the absence of a session, so uid_must is included only for a logged-in user.
        int userId = mUser == null ? -1 : mUser.getUserId();

        if (userId != -1)
            params.put("uid_must", String.valueOf(userId));
        params.put("packname", getDefaultPackageName());
        String PROVIDER_NAME = "UMENG_CHANNEL";
        params.put("providername", readMetaData(PROVIDER_NAME));
        if (!params.containsKey("online")) {
            String on = readMetaData("ONLINE_NAME");
            params.put("online", TextUtils.isEmpty(on) ? "0" : on);
        }
        return params;
    }


    /**
     * Falls back to 57 if the package lookup throws NameNotFoundException.
     */
    private static int getVersionCode() {
        int code = 57;
        try {
            Context context = SmApplication.application;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns the fixed default only when the context reports an empty package name.
     */
    private static String getDefaultPackageName() {
        Context context = SmApplication.application;
        return TextUtils.isEmpty(context.getPackageName()) ? "com.galbedex.sm" : context.getPackageName();
    }

    /**
     * An absent key yields the text "null". A missing meta-data bundle, or any other exception,
     * yields "dashi".
     */
    private static String readMetaData(String key) {
        String value;
        try {
            Context context = SmApplication.application;
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object mark = ai.metaData.get(key);
            value = String.valueOf(mark);
        } catch (Exception e) {
            e.printStackTrace();
            value = "dashi";
        }
        return value;
    }

    public static String appendCommonParams(Context context, String url) {
        final StringBuffer sb = new StringBuffer(url);
        // indexOf <= 0 also treats a "?" at position 0 as absent; "?z=1" opens the query so every
        // later piece can start with "&".
        if (url.indexOf("?") <= 0) {
            sb.append("?z=1");
        }
        if (!url.contains("clientType=")) {
            sb.append("&clientType=1");
        }
        if (!url.contains("versionCode=")) {
            sb.append("&versionCode=" + getVersionCodeOf(context));
        }
        if (!url.contains("uniqueIdentifier=")) {
            sb.append("&uniqueIdentifier=" + AppEnvUtil.getUniqueIdentifier(context));
        }
        if (!url.contains("uid_must=")) {
            UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
            int userId = userSystem == null ? -1 : userSystem.getUserId();
            if (userId != -1)
                sb.append("&uid_must=" + userId);
        }
        if (!url.contains("packname=")) {
            sb.append("&packname=" + getPackageNameOf(context));
        }
        if (!url.contains("providername")) {
            final String PROVIDER_NAME = "UMENG_CHANNEL";
            sb.append("&providername=" + readMetaData(context, PROVIDER_NAME));
        }
        // The first call's context decides the cached value for the rest of the process.
        if (!url.contains("online")) {
            if (onlineName == null) {
                onlineName = readMetaData(context, "ONLINE_NAME");
                if (TextUtils.isEmpty(onlineName)) {
                    onlineName = "0";
                }
            }
            sb.append("&online=").append(onlineName);
        }
        return sb.toString();
    }

    /**
     * A null context throws inside the try block and yields "dashi".
     */
    private static String readMetaData(Context context, String key) {
        String value;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object mark = ai.metaData.get(key);
            value = String.valueOf(mark);
        } catch (Exception e) {
            e.printStackTrace();
            value = "dashi";
        }
        return value;
    }

    /**
     * A null context falls back to the application; 57 is returned if the lookup fails.
     */
    private static int getVersionCodeOf(Context context) {
        int code = 57;
        try {
            context = null == context ? SmApplication.application : context;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Any failure, including a null application, leaves the fixed default name.
     */
    private static String getPackageNameOf(Context context) {
        String pkg = "com.galbedex.sm";
        try {
            context = null == context ? SmApplication.application : context;
            pkg = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkg;
    }
}
