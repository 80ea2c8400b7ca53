/*
 * Message content holding two texts, one shown on the sender's side and one on the receiver's.
 * Both are set once in the constructor and can only be read afterwards.
 */
package io.rong.imkit.conversationprovider.message;

import io.rong.imlib.model.MessageContent;

/**
 * 会话中的提示消息（预约开始、订单结束、服务升级）：发送方与接收方各看到自己的一段文字
 */
public class SmTipsMessage extends MessageContent {
    private String contentToMe;
    private String contentToOther;

    public SmTipsMessage(String contentToMe, String contentToOther) {
        this.contentToMe = contentToMe;
        this.contentToOther = contentToOther;
    }

    public String getContentToMe() {
        return contentToMe;
    }

    public String getContentToOther() {
        return contentToOther;
    }
}
