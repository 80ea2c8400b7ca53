/*
 * Turns push SDK broadcasts into start commands for MyPushMessageService. A client-id broadcast
 * becomes a bind request carrying that id, and a payload broadcast becomes either a page-jump
 * request or a plain-message request. A broadcast with no extras, no payload or any other action
 * starts nothing.
 */
package com.galbedex.sm.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.igexin.sdk.PushConsts;

/**
 * 个推的广播接收器: 把个推的 clientid 和透传消息交给 MyPushMessageService 处理.
 * 带 pageGoto 的透传打开对应页面, 其余的透传只提示有新消息.
 */
public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Intent service = new Intent(context, MyPushMessageService.class);
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_CLIENTID:
                service.putExtra(MyPushMessageService.WHAT_KEY, MyPushMessageService.TYPE_BIND_CID);
                // The client id is sent under USER_ID_KEY.
                service.putExtra(MyPushMessageService.USER_ID_KEY, bundle.getString("clientid"));
                break;
            case PushConsts.GET_MSG_DATA:
                byte[] payload = bundle.getByteArray("payload");
                if (payload == null) {
                    return;
                }
                // Decoded with the platform's default charset.
                String data = new String(payload);
                // A plain substring test: any payload whose text contains pageGoto anywhere, even
                // inside a message body, is routed as a page jump.
                if (data.contains("pageGoto")) {
                    service.putExtra(MyPushMessageService.WHAT_KEY, MyPushMessageService.TYPE_PAGE_GOTO);
                    service.putExtra(MyPushMessageService.CUSTOM_CONTENT_KEY, data);
                } else {
                    service.putExtra(MyPushMessageService.WHAT_KEY, MyPushMessageService.TYPE_SHOW_MESSAGE);
                    service.putExtra(MyPushMessageService.MESSAGE_KEY, data);
                }
                break;
            default:
                return;
        }
        context.startService(service);
    }
}
