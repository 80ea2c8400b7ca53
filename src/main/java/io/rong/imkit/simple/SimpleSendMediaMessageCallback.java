/*
 * Send callback that ignores progress and attach events and only logs success or the error code
 * under the RongLog tag, for callers that need no result.
 */
package io.rong.imkit.simple;

import com.orhanobut.logger.Logger;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * 发送消息的空回调：只记录发送结果，调用方无需关心时传入
 */
public class SimpleSendMediaMessageCallback implements IRongCallback.ISendMediaMessageCallback {
    @Override
    public void onProgress(Message message, int progress) {
    }

    @Override
    public void onAttached(Message message) {
    }

    @Override
    public void onSuccess(Message message) {
        Logger.t("RongLog").d("消息发送成功：" + message);
    }

    @Override
    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        Logger.t("RongLog").d("消息发送失败：" + errorCode.getMessage());
    }
}
