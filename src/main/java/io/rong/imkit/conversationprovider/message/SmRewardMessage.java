/*
 * Reward message type that adds nothing to SmTipsMessage; its separate class is what lets its own
 * provider render it.
 */
package io.rong.imkit.conversationprovider.message;

/**
 * 打赏消息：发送方与接收方各看到自己的一段文字，各段以"#"分隔（标题#金币数#名称#提示）
 */
public class SmRewardMessage extends SmTipsMessage {

    public SmRewardMessage(String contentToMe, String contentToOther) {
        super(contentToMe, contentToOther);
    }
}
