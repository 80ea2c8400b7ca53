/* Stand-in for the RongCloud IM SDK (not served by any registry here): one chat message, kept in
   memory by the RongIMClient stand-in. */
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private String senderUserId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String objectName;
    private SentStatus sentStatus = SentStatus.SENDING;
    private ReceivedStatus receivedStatus;
    /**
     * Set when the object is made and never changed, since this stub has no setter for it, unlike
     * the SDK's Message, which has setSentTime.
     */
    private long sentTime = System.currentTimeMillis();

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setReceivedStatus(ReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "Message{type=" + conversationType + ", targetId=" + targetId + ", sender=" + senderUserId
                + ", objectName=" + objectName + "}";
    }

    public enum SentStatus {
        SENDING, FAILED, SENT, RECEIVED, READ
    }

    /** The received flags as an int bit set (1 read, 2 listened, 4 downloaded, 8 retrieved). */
    public static class ReceivedStatus {
        /**
         * The flag is stored but never read back here, whereas the SDK's ReceivedStatus exposes
         * its flag and checks such as isRead.
         */
        private final int flag;

        public ReceivedStatus(int flag) {
            this.flag = flag;
        }
    }
}
