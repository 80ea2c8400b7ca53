/*
 * Implements QinceService by turning each request method into one asynchronous HttpHelper call to
 * a path under BaseNetConfig.GET_URL_NEW, passing the caller's OkHttp Callback straight through.
 * The two payment methods instead build a subject line and start a deposit through
 * UserSessionManager. GET calls build their query strings by plain concatenation of int values,
 * and POST calls send form bodies. The only state is a Gson instance used to serialize questions
 * for upload.
 */
package com.galbedex.qince.service;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.MasterQuestionJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.HttpHelper;
import com.galbedex.qince.R;

import okhttp3.Callback;
import okhttp3.FormBody;

public class MasterQuestionServiceImpl implements QinceService {

    private Gson gson = new Gson();
    @Override
    public void getMasterType(int uid, Callback callback) {
        HttpHelper.enqueueGet(BaseNetConfig.GET_URL_NEW + "appuser/mastertype?uid=" + uid, callback);
    }

    @Override
    public void uploadQuestion(@NonNull MasterQuestion question, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "masterques/insert";
        // The whole question becomes one JSON string sent in the single form field "content", and
        // the same JSON is written to the debug log.
        String jsonBody = gson.toJson(question);
        FormBody.Builder postBody = new FormBody.Builder();
        postBody.add("content", jsonBody);
        com.orhanobut.logger.Logger.d("亲测上传内容json：" + jsonBody);
        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void updateOrder(int uid, String orderId, int status, int price, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "masterques/update";

        FormBody.Builder postBody = new FormBody.Builder();
        postBody.add("uid", String.valueOf(uid));
        // The orderId argument is sent under the form name "oid".
        postBody.add("oid", orderId);
        postBody.add("status", String.valueOf(status));
        postBody.add("price", String.valueOf(price));

        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void makeFriend(Context context, int uid, int otherUserId, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "and_clt_books.html?doAction=makeFriend";
        FormBody.Builder postBody = new FormBody.Builder();
        // addEncoded treats values as already encoded; int values are plain digits, so nothing
        // needs escaping.
        postBody.addEncoded("uid", "" + uid);
        postBody.addEncoded("aid", "" + otherUserId);
        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void deleteFriend(Context context, int uid, int otherUserId, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "and_clt_books.html?doAction=delFriend";
        FormBody.Builder postBody = new FormBody.Builder();
        // The field mapping differs from makeFriend: the other user's id goes under "userId" and
        // uid under "appuserId".
        postBody.addEncoded("userId", "" + otherUserId);
        postBody.addEncoded("appuserId", "" + uid);
        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void getUser(Context context, int uid, UserSystem userSystem, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "appuser/getUser?uid=" + uid;

        if (userSystem != null) {
            // The same getUserId value is sent as both getuid and suid; with a null userSystem
            // only uid is sent.
            url += "&getuid=" + userSystem.getUserId() + "&suid=" + userSystem.getUserId();
        }
        HttpHelper.enqueueGet(url, callback);
    }

    @Override
    public void getMasterQuestionType(int type, Callback callback) {
        HttpHelper.enqueueGet(BaseNetConfig.GET_URL_NEW + "masterques/mqtype?type=" + type, callback);
    }

    @Override
    public void queryMasterQuestions(int type, int status, int page, int uid, Callback callback) {
        HttpHelper.enqueueGet(BaseNetConfig.GET_URL_NEW + "masterques/datatype?type=" + type +
                "&status=" + status +
                "&page=" + page +
                "&uid=" + uid, callback);
    }

    @Override
    public void getMasterQuestionDetail(int uid, int mid, int type, Callback callback) {
        HttpHelper.enqueueGet(BaseNetConfig.GET_URL_NEW + "masterques/detail?uid=" + uid +
                "&mid=" + mid +
                "&type=" + type, callback);
    }

    @Override
    public void addMasterAppraise(float jllv, float zqlv, float hylv, String content, int stid,
                                  int mid, int muid, int uid, String orderId, String photos,
                                  Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "masterques/addmasterappr";
        FormBody.Builder postBody = new FormBody.Builder();
        // Float scores become strings via String.valueOf, e.g. 4.5f as "4.5" and 5f as "5.0";
        // content and orderId go through add, which encodes them.
        postBody.add("jllv", String.valueOf(jllv))
                .add("zqlv", String.valueOf(zqlv))
                .add("hylv", String.valueOf(hylv))
                .add("stid", String.valueOf(stid))
                .add("muid", String.valueOf(muid))
                .add("uid", String.valueOf(uid))
                .add("mid", String.valueOf(mid))
                .add("orderid", orderId)
                .add("content", content);
        // The photos field is left out entirely when photos is null or empty.
        if (!TextUtils.isEmpty(photos)) {
            postBody.add("photos", photos);
        }
        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void deleteMasterQuestion(int uid, int mid, Callback callback) {
        String url = BaseNetConfig.GET_URL_NEW + "masterques/delete";
        FormBody.Builder postBody = new FormBody.Builder();
        postBody.add("uid", String.valueOf(uid))
                .add("mid", String.valueOf(mid));
        HttpHelper.enqueuePost(url, postBody.build(), callback);
    }

    @Override
    public void isChatting(int uid, int muid, Callback callback) {
        HttpHelper.enqueueGet(BaseNetConfig.GET_URL_NEW + "masterques/ischat?uid=" + uid + "&muid=" + muid, callback);
    }

    @Override
    public void payFromFragment(Fragment fragment, MasterQuestion masterQuestion, int requestCode) {
        // A null type name becomes empty, e.g. price 30 with no type name ends in "--30金币".
        // getContext() requires the fragment to be attached, and the same price is passed as both
        // amount arguments.
        String subject = "【" + fragment.getContext().getString(R.string.app_name) + "】" + "咨询大师服务-" + (masterQuestion.getTypename() == null ? "" : masterQuestion.getTypename()) + "-" + (masterQuestion.getPrice()) + "金币";
        UserSessionManager.getInstance().startDeposit(fragment, masterQuestion.getPrice(), masterQuestion.getPrice(), subject, requestCode);
    }

    @Override
    public void payFromActivity(Activity activity, MasterQuestionJson json) {
        // The price is a string here, so it is parsed below, and this subject has no 金币 suffix.
        String subject = "【" + activity.getString(R.string.app_name) + "】" + "咨询大师服务-" + (json.getMastertype() == null ? "" : json.getMastertype())
                + "-" + json.getPrice();
        try {
            // A fixed request code 1101 is used, unlike payFromFragment, whose caller chooses one.
            // A price that fails to parse skips the deposit and shows a toast instead.
            UserSessionManager.getInstance().startDeposit(activity, Integer.valueOf(json.getPrice()), Integer.valueOf(json.getPrice()), subject, 1101);
        } catch (NumberFormatException e) {
            Toast.makeText(activity, "充值金额获取错误，请 重试 或前往充值页面", Toast.LENGTH_SHORT).show();
        }
    }
}
