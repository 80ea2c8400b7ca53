package com.galbedex.sm.listeners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 绑定手机页的短信验证码回调: 把 SMSSDK 的结果在主线程分成 已发送 / 验证通过 / 失败.
 */
public abstract class SmsCodeEventHandler extends EventHandler {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmsCodeEventHandler(Context context) {
        this.context = context;
    }

    @Override
    public void afterEvent(final int event, final int result, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        onCodeVerified();
                    } else {
                        onCodeSent();
                    }
                } else {
                    String message = data instanceof Throwable ? ((Throwable) data).getMessage() : null;
                    Toast.makeText(context, message != null ? message : "验证码获取或验证失败,请重试", Toast.LENGTH_SHORT).show();
                    // 获取验证码失败时才重置倒计时, 以便重新获取
                    onFailure(event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE);
                }
            }
        });
    }

    /** 失败; resetCountDown 为 true 时应重置验证码倒计时 */
    public abstract void onFailure(boolean resetCountDown);

    /** 验证码已发送 */
    public abstract void onCodeSent();

    /** 验证码验证通过 */
    protected abstract void onCodeVerified();
}
