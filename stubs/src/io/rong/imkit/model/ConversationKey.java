/* Stand-in for the RongCloud IMKit (not served by any registry here): the key of a conversation,
   its target id and type. */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class ConversationKey {
    private final String key;

    private ConversationKey(String key) {
        this.key = key;
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        return new ConversationKey(type.getName() + "/" + targetId);
    }
}
