/*
 * Receives verification code results from the SMS SDK and turns each one into one of three
 * callbacks on the main thread: verified, code sent, or failed. afterEvent posts the dispatch to a
 * Handler on the main looper, so subclasses can update views directly. On failure it first shows a
 * toast with the Throwable's message, or a fixed fallback text when the data carries none.
 */
package com.galbedex.sm.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 注册/找回密码页的短信验证码回调: 把 SMSSDK 的结果在主线程分成 已发送 / 验证通过 / 失败.
 */
public abstract class SmsEventHandler extends EventHandler {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmsEventHandler(Context context) {
        this.context = context;
    }

    @Override
    public void afterEvent(final int event, final int result, final Object data) {
        // The callbacks never run inside afterEvent itself, only later from this post on the main
        // looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    // Any completed event other than code submission, such as a code request,
                    // counts as code sent.
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        onVerified();
                    } else {
                        onCodeSent();
                    }
                } else {
                    String message = data instanceof Throwable ? ((Throwable) data).getMessage() : null;
                    Toast.makeText(context, message != null ? message : "验证码获取或验证失败,请重试", Toast.LENGTH_SHORT).show();
                    // 获取验证码失败时才重置倒计时, 以便重新获取
                    onFailed(event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE);
                }
            }
        });
    }

    /** 验证码验证通过 */
    protected abstract void onVerified();

    /** 验证码已发送 */
    public abstract void onCodeSent();

    /** 失败; isSusses 为 true 时应重置验证码倒计时 */
    public abstract void onFailed(boolean isSusses);
}
