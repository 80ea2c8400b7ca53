/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's context, made by
   RongIM.init. It holds the message and conversation-row providers the app registers. */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class RongContext extends ContextWrapper {
    private static RongContext instance;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider> messageProviders = new HashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider> conversationProviders = new HashMap<>();

    private RongContext(Context base) {
        super(base);
        // Only a private-conversation row provider is preset here, and no message providers,
        // unlike the kit, which registers its built-in providers for every conversation type and
        // its built-in messages at init; that is why getSummary falls back to fixed texts for
        // text, picture and voice messages.
        conversationProviders.put(Conversation.ConversationType.PRIVATE.getName(), new PrivateConversationProvider());
    }

    static void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    public static RongContext getInstance() {
        return instance;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException("ProviderTag not def MessageContent type");
        }
        messageProviders.put(tag.messageContent(), provider);
    }

    void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        io.rong.imkit.model.ConversationProviderTag tag = provider.getClass().getAnnotation(io.rong.imkit.model.ConversationProviderTag.class);
        conversationProviders.put(tag == null ? Conversation.ConversationType.PRIVATE.getName() : tag.conversationType(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<?> type) {
        return messageProviders.get(type);
    }

    public IContainerItemProvider.ConversationProvider getConversationTemplate(String type) {
        IContainerItemProvider.ConversationProvider provider = conversationProviders.get(type);
        return provider == null ? conversationProviders.get(Conversation.ConversationType.PRIVATE.getName()) : provider;
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider provider = messageProviders.get(type);
        return provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
    }

    /** Nothing is muted on this machine. */
    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        return Conversation.ConversationNotificationStatus.NOTIFY;
    }

    /** The one-line summary of a message body, from its registered provider or its kind. */
    @SuppressWarnings("unchecked")
    public Spannable getSummary(MessageContent content) {
        if (content == null) {
            return new SpannableString("");
        }
        IContainerItemProvider.MessageProvider provider = messageProviders.get(content.getClass());
        if (provider != null) {
            return provider.getContentSummary(content);
        } else if (content instanceof TextMessage) {
            return new SpannableString(((TextMessage) content).getContent());
        } else if (content instanceof ImageMessage) {
            return new SpannableString("[图片]");
        } else if (content instanceof VoiceMessage) {
            return new SpannableString("[语音]");
        }
        return new SpannableString("");
    }
}
