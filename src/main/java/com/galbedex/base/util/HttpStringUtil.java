/*
 * Turns the paths the server sends into loadable addresses by prefixing relative ones with
 * BaseNetConfig.GET_URL_NEW; the image variants only delegate to getRealUrl.
 */
package com.galbedex.base.util;

import android.text.TextUtils;

import com.galbedex.base.BaseNetConfig;

/**
 * 服务器返回的资源路径多为相对路径（如 "upload/a.jpg"），这里把它们补全成服务器上的完整地址。
 * 已是完整地址（含 "://"）或本地文件路径（以 "/" 开头）的原样返回，空路径返回空字符串。
 */
public class HttpStringUtil {

    public static String getRealUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        path = path.trim();
        if (path.contains("://") || path.startsWith("/")) {
            return path;
        }
        return BaseNetConfig.GET_URL_NEW + path;
    }

    public static String getImageRealUrl(String path) {
        return getRealUrl(path);
    }

    /** 大图地址：服务器每次上传只保存一份原图，大图与普通图是同一个文件。 */
    public static String getHDImageRealUrl(String path) {
        return getRealUrl(path);
    }
}
