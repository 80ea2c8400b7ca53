package io.rong.imkit.conversationprovider.message;

import io.rong.imlib.model.MessageContent;

/**
 * 打赏消息：发送方与接收方各看到自己的一段文字，各段以"#"分隔（标题#金币数#名称#提示）
 */
public class SmRewardMessage extends MessageContent {
    private String contentToMe;
    private String contentToOther;

    public SmRewardMessage(String contentToMe, String contentToOther) {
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
