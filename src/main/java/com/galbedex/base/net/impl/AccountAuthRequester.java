/*
 * Posts a username and password as a form to one of three appuser endpoints on the configured base
 * URL. Each call hands the caller's OkHttp callback straight to HttpHelper.enqueuePost, so the
 * response arrives only through that callback. The three methods differ only in the endpoint path:
 * registermobile, loginmobile or backmobile. None of them reads the Context argument.
 */
package com.galbedex.base.net.impl;

import android.content.Context;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.dao.impl.UserServiceImpl;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.CredentialPoster;

import okhttp3.Callback;
import okhttp3.FormBody;

public class AccountAuthRequester extends UserServiceImpl implements CredentialPoster {

    @Override
    public void postPrimary(Context context, String username, String password, Callback callback) {
        // Each URL is the shared base prefix plus a fixed path, so changing
        // BaseNetConfig.GET_URL_NEW moves all three endpoints together.
        String url = BaseNetConfig.GET_URL_NEW + "appuser/registermobile.html";
        //构建请求参数
        FormBody.Builder builder = new FormBody.Builder().add("username", username).add("password", password);
        FormBody formBody = builder.build();
        // Nothing is returned here; success or failure is reported only through the callback
        // passed in.
        HttpHelper.enqueuePost(url, formBody, callback);
    }

    @Override
    public void postSecondary(Context context, String username, String password, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "appuser/loginmobile.html";
        FormBody.Builder builder = new FormBody.Builder().add("username", username).add("password", password);
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }

    @Override
    public void postTertiary(Context context, String username, String password, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "appuser/backmobile.html";
        FormBody.Builder builder = new FormBody.Builder().add("username", username).add("password", password);
        FormBody formBody = builder.build();
        HttpHelper.enqueuePost(url, formBody, callback);
    }
	
}
