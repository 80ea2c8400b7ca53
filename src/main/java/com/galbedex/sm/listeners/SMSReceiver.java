/*
 * Decodes incoming SMS broadcasts and hands each message to SMSSDK.readVerificationCode, together
 * with the listener given at construction. It has no no-arg constructor, so it has to be
 * registered in code rather than declared in the manifest.
 */
package com.galbedex.sm.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import cn.smssdk.SMSSDK;
import cn.smssdk.SMSSDK.VerifyCodeReadListener;

/**短信广播接收器*/
public class SMSReceiver extends BroadcastReceiver {

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private VerifyCodeReadListener verifyCodeListener;

	public SMSReceiver(VerifyCodeReadListener verifyCodeListener) {
		this.verifyCodeListener = verifyCodeListener;
	}

	@Override
    public void onReceive(Context context, Intent intent) {

		// Other actions are ignored; the "pdus" extra carries one raw PDU per message part, and
		// each is decoded with createFromPdu.
		if (TextUtils.equals(SMS_RECEIVED_ACTION, intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				SmsMessage[] messages;
				Object[] pdus = (Object[]) bundle.get("pdus");
				messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}

				for (SmsMessage msg : messages) {
					// Null results from decoding are skipped.
					if (msg != null) {
                        SMSSDK.readVerificationCode(msg, verifyCodeListener);
					}
				}

			}
		}
	}
}
