/*
 * Holds one shared instance for two chat-side jobs. One posts a copy of a chat message to the
 * backend as a form; the other opens the deposit screen when an upgrade needs more gold. The
 * backup is fire-and-forget: the caller gets no result and failures are only logged.
 */
package io.rong.imkit.net;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.QinceConversationJson;
import com.galbedex.base.net.http.HttpHelper;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 聊天组件的网络请求：把发出的每条消息备份到服务器，金币不足时打开充值页
 */
public class IMKitNetManager {
    private static final IMKitNetManager INSTANCE = new IMKitNetManager();

    public static IMKitNetManager getInstance() {
        return INSTANCE;
    }

    /**
     * 备份一条消息
     *
     * @param type     0 文字，1 图片，2 语音，3 打赏，4 提示
     * @param content  文字内容
     * @param ssurl    图片地址
     * @param hdurl    高清图片地址
     * @param fid      发送者
     * @param tid      接收者
     * @param duration 语音时长（秒）
     * @param voiceUrl 语音地址
     */
    public void sendMessageToServer(int type, String content, String ssurl, String hdurl, String fid, String tid, int duration, String voiceUrl) {
        // Null text and null ids are sent as empty strings, so these four fields are always
        // present. type and duration are always sent as numbers.
        FormBody.Builder body = new FormBody.Builder()
                .add("type", String.valueOf(type))
                .add("content", content == null ? "" : content)
                .add("fid", fid == null ? "" : fid)
                .add("tid", tid == null ? "" : tid)
                .add("duration", String.valueOf(duration));
        // The three URLs are added only when non-empty, so a call without them posts only the base
        // fields.
        if (!TextUtils.isEmpty(ssurl)) {
            body.add("ssurl", ssurl);
        }
        if (!TextUtils.isEmpty(hdurl)) {
            body.add("hdurl", hdurl);
        }
        if (!TextUtils.isEmpty(voiceUrl)) {
            // The form key is lower-case voiceurl, unlike the parameter name.
            body.add("voiceurl", voiceUrl);
        }
        HttpHelper.enqueuePost(BaseNetConfig.GET_URL_NEW + "masterques/chatmsg", body.build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged; nothing retries the backup.
                Logger.t("rongIM").d("消息备份失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is never read, but the response is closed so OkHttp can release the
                // connection.
                response.close();
            }
        });
    }

    /**
     * 升级服务金币不足时去充值，充值结果以请求码1101回到该页面
     */
    public void goToPayActivity(Fragment fragment, QinceConversationJson data) {
        // Example: an upprice of 179 gives a subject ending in "升级亲测服务-179金币", with the app name
        // inside the 【】 prefix.
        String subject = "【" + fragment.getString(com.galbedex.qince.R.string.app_name) + "】升级亲测服务-" + data.getUpprice() + "金币";
        // The upgrade difference is passed as both amounts. 1101 is the request code that the
        // fragment's onActivityResult must match to see the recharge result.
        UserSessionManager.getInstance().startDeposit(fragment, data.getUpprice(), data.getUpprice(), subject, 1101);
    }
}
