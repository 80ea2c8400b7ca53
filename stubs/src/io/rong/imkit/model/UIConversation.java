/* Stand-in for the RongCloud IMKit (not served by any registry here): one conversation-list row's
   data, read from a kept conversation. */
package io.rong.imkit.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Wraps a kept conversation and reads each row field from it on demand. Unlike IMKit, getDraft
 * always gives null and getMentionedFlag always gives false, because neither is tracked here.
 */
public class UIConversation {
    private final Conversation conversation;

    private UIConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    /** The conversation's title, else the target's known name, else the target id. */
    public String getUIConversationTitle() {
        if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
            return conversation.getConversationTitle();
        }
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
        return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : conversation.getTargetId();
    }

    public long getUIConversationTime() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? 0 : latest.getSentTime();
    }

    /** Drafts are not kept. */
    public String getDraft() {
        return null;
    }

    public boolean getMentionedFlag() {
        return false;
    }

    public Spannable getConversationContent() {
        RongContext context = RongContext.getInstance();
        return context == null ? new SpannableString("") : context.getSummary(getMessageContent());
    }

    public Message.SentStatus getSentStatus() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? null : latest.getSentStatus();
    }

    public String getConversationSenderId() {
        return conversation.getSenderUserId();
    }

    public MessageContent getMessageContent() {
        Message latest = conversation.getLatestMessage();
        return latest == null ? null : latest.getContent();
    }

    public String getConversationTargetId() {
        return conversation.getTargetId();
    }

    public Conversation.ConversationType getConversationType() {
        return conversation.getConversationType();
    }
}
