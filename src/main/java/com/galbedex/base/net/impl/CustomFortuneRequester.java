/*
 * Sends custom fortune requests as form POSTs to two askquestion endpoints and passes the callback
 * straight to HttpHelper.enqueuePost. One request carries a constellation type; the other carries
 * a kind and a fortune time type. The Context argument is not read.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.IntDataRequest;

import okhttp3.Callback;
import okhttp3.FormBody;

public class CustomFortuneRequester implements IntDataRequest {

    @Override
    public void requestWithTwoIds(Context context, int appUserId, int constellationType, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/customfortune.html";
        FormBody.Builder builder = new FormBody.Builder();
        // addEncoded sends each value without further encoding. That works here because an int
        // string holds only digits and possibly a minus sign. The field name is the lowercase
        // constellationtype.
        builder.addEncoded("appuserId", "" + appUserId).addEncoded("constellationtype", "" + constellationType);
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }

    @Override
    public void requestWithThreeIds(Context context, int appUserId, int kind, int fortuneTimeType, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/getcustomfortune.html";
        FormBody.Builder builder = new FormBody.Builder();
        // Each value becomes a string by concatenation with ""; for example, kind 3 is sent as
        // kind=3.
        builder.addEncoded("appuserId", "" + appUserId)
                .addEncoded("kind", "" + kind)
                .addEncoded("fortuneTimeType", "" + fortuneTimeType);
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }
}
