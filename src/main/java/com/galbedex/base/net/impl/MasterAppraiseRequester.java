/*
 * Fetches master appraisal news by posting an empty form to a userDo action URL on the base
 * address. fetchSecondary queues the request through HttpHelper, and the response is delivered
 * only through the callback.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.PairFetcher;

import okhttp3.Callback;
import okhttp3.FormBody;

public class MasterAppraiseRequester implements PairFetcher {
    @Override
    public void fetchPrimary(Context context, Callback callback) {
        // todo: do nothing.
    }

    @Override
    public void fetchSecondary(Context context, Callback callback) {
        // The action is chosen by the doAction query parameter in the URL itself, so the POST body
        // carries no fields.
        String url = BaseNetConfig.GET_URL_NEW + "and_clt_userDo.html?doAction=getMasterAppraiseNews";
        //创建一个form表单对象
        FormBody.Builder builder = new FormBody.Builder();
        //构建FormBody传入url和回调
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }
}
