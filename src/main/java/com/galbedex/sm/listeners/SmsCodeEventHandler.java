package com.galbedex.sm.listeners;

import android.content.Context;

/**
 * 绑定手机页的短信验证码回调: 和 SmsEventHandler 一样在主线程分成 已发送 / 验证通过 / 失败,
 * 只是回调的名字不同.
 */
public abstract class SmsCodeEventHandler extends SmsEventHandler {

    public SmsCodeEventHandler(Context context) {
        super(context);
    }

    @Override
    protected void onVerified() {
        onCodeVerified();
    }

    @Override
    public void onFailed(boolean resetCountDown) {
        onFailure(resetCountDown);
    }

    /** 失败; resetCountDown 为 true 时应重置验证码倒计时 */
    public abstract void onFailure(boolean resetCountDown);

    /** 验证码验证通过 */
    protected abstract void onCodeVerified();
}
