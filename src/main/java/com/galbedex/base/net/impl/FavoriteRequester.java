/*
 * Queues favorites-related form POSTs for a user. There are four requests: a count, a paged list
 * filtered by askKind, adding one question, and removing by a qIds string. Each method builds its
 * form, then queues it through HttpHelper.enqueuePost only when flag is 0 or 1, and both values
 * send the same request. Any other flag value queues nothing, and the callback is never invoked.
 * Context is not read.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.IntRequestBatch;

import okhttp3.Callback;
import okhttp3.FormBody;

public class FavoriteRequester implements IntRequestBatch {

    @Override
    public void request2Ints(Context context, int appuserId, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/favoritescount.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserId)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void request4Ints(Context context, int appuserId, int askKind, int page, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/myfavorites.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserId)).add("page", String.valueOf(page)).add("askKind", String.valueOf(askKind)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }


    @Override
    public void request3Ints(Context context, int appuserId, int smAskQuestionId, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/addmyfavorites.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserId)).add("smAskQuestionId", String.valueOf(smAskQuestionId)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }

    }

    @Override
    public void requestWithString(Context context, int appuserId, String qIds, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/delmyfavorites.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserId)).add("qIds", String.valueOf(qIds)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }
}
