/*
 * Builds form-encoded POST requests for the askquestion endpoints and queues them through
 * HttpHelper.enqueuePost, passing the caller's OkHttp callback through unchanged. Most methods
 * turn their int arguments into strings with String.valueOf and queue the request at once.
 * requestMixedAll instead strips emoji from the reply text on a BackgroundTask and builds and
 * posts the request only in onNext. Methods taking a flag post the same request for flag values 0
 * and 1; any other value sends nothing and never calls the callback. The Context arguments are
 * never read.
 */
package com.galbedex.base.net.impl;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.base.net.service.MultiRequest;
import com.galbedex.base.util.StringUtils;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.FormBody;

public class AskQuestionRequester implements MultiRequest {
    @Override
    public void requestTwoInts(Context context, int appUserId, int sMAskQuestionId, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/tarotindex.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("smAskQuestionId", String.valueOf(sMAskQuestionId)).add("isShowImg",String.valueOf(1)).build();
        //请求处理回调
        HttpHelper.enqueuePost(url, formBody, callback);

    }

    @Override
    public void request3Ints(Context context, int appUserId, int sMAskQuestionId, int page, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/tarotreplys.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("smAskQuestionId", String.valueOf(sMAskQuestionId)).add("page", String.valueOf(page)).build();
        //请求处理回调
        HttpHelper.enqueuePost(url, formBody, callback);
    }

    @Override
    public void requestMixedAll(final Context context, final String text, final int appUserId, final int parentsId, final String imgUrl,
                                final int askQuestionId, final int toappuser, final int touser, final Callback callback) {
        // The emoji filter runs in doSomethingBackground and its result is handed to onNext, where
        // the request is built. Nothing happens until execute() is called, and the callback can
        // fire only after postReply has run.
        new BackgroundTask() {
            @Override
            public Object doSomethingBackground() {
                return filterEmoji();
            }

            @Override
            public void onNext(Object obj) {
                postReply((String) obj);
            }

            public String filterEmoji() {
                return StringUtils.emojiFilter(text);
            }

            public void postReply(String filtered) {
                // A null or empty filter result is reported through onFailure with a null Call and
                // an IOException, and no request is sent. Callbacks used here must therefore
                // handle a null call argument.
                if (TextUtils.isEmpty(filtered)) {
                    callback.onFailure(null, new IOException("不支持emoji表情"));
                } else {
                    // Unlike the other endpoints in this class, this path has no .html suffix.
                    String url = BaseNetConfig.GET_URL_NEW + "askquestion/replyask";
                    // The filtered text, not the original text, is sent as replyDes.
                    FormBody.Builder builder = new FormBody.Builder().add("appuserId", String.valueOf(appUserId))
                            .add("replyDes", String.valueOf(filtered))
                            .add("parentsId", String.valueOf(parentsId))
                            .add("smAskQuestionId", String.valueOf(askQuestionId))
                            .add("toappuser", String.valueOf(toappuser));

                    // imgUrl is added only when it is non-empty. A null or "" image leaves the
                    // field out of the form entirely instead of sending an empty value.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        builder.add("imgUrl", String.valueOf(imgUrl));
                    }
                    FormBody formBody = builder.build();
                    HttpHelper.enqueuePost(url, formBody, callback);
                }
            }
        }.execute();
    }

    @Override
    public void requestMixedPair(Context context, int appUserId, int examId, String answer, int flag, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/examresult.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("examId", String.valueOf(examId)).add("answer", String.valueOf(answer)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void request5Ints(Context context, int appUserId, int kind, int fortuneTimeType, int fortuneType, int flag, Callback callback) {
        // kind, fortuneTimeType and fortuneType are sent unvalidated as decimal strings; for
        // example, kind 2 becomes "2".
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/fortune.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appUserId)).add("kind", String.valueOf(kind)).add("fortuneType", String.valueOf(fortuneType)).add("fortuneTimeType", String.valueOf(fortuneTimeType)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void requestWithStrings(Context context, int appuserid, int kind, int touser, String photoUrl, String photoUrls, String QuestionDes, int flag, Callback callback) {
        // photoUrl, photoUrls and QuestionDes go through String.valueOf, so a null value is sent
        // as the text "null". The field name QuestionDes keeps its capital Q.
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/addquestion.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserid)).add("kind", String.valueOf(kind)).add("touser", String.valueOf(touser)).add("photoUrl", String.valueOf(photoUrl)).add("photoUrls", String.valueOf(photoUrls)).add("QuestionDes", String.valueOf(QuestionDes)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void cancelRequest(Context context, int appuserid, int flag, Callback callback) {
        // Only appuserId is sent to the divination endpoint.
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/divination.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserid)).build();
        //请求处理回调
        if (flag == 0) {
            HttpHelper.enqueuePost(url, formBody, callback);
        } else if (1 == flag) {
            HttpHelper.enqueuePost(url, formBody, callback);
        }
    }

    @Override
    public void deleteRequest(Context context, int appuserid, int sMAskQuestionId, Callback callback) {
        // Posts the user and question ids to addaskcz. This method has no flag parameter, so the
        // request is always queued.
        String url = BaseNetConfig.GET_URL_NEW + "askquestion/addaskcz.html";
        //创建表单对象
        FormBody formBody = new FormBody.Builder().add("appuserId", String.valueOf(appuserid)).add("smAskQuestionId", String.valueOf(sMAskQuestionId)).build();

        HttpHelper.enqueuePost(url, formBody, callback);
    }
}
