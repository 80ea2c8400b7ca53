/*
 * Requests one page of the news list endpoint as a form POST through HttpHelper, adding the user
 * id only when it is non-zero.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.IdCountRequest;

import okhttp3.Callback;
import okhttp3.FormBody;

public class NewsListRequester implements IdCountRequest {

    @Override
    public void requestByIdAndCount(Context context, int appUserId, Callback callback, int page) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/zixuntoutiao.html";
        //创建一个form表单对象
        FormBody.Builder builder = new FormBody.Builder();
        // An appUserId of 0 leaves the appuserId field out, so only page is sent.
        if (appUserId != 0) {
            //向表单添加请求参数
            builder.addEncoded("appuserId", appUserId + "");
        }
        builder.addEncoded("page", page + "");
        //构建FormBody传入url和回调
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }
}
