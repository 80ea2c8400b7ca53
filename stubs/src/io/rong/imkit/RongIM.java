/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's facade. It runs on
   this machine only: connect accepts the app's token, sent messages are kept in memory by the
   RongIMClient stand-in (and delivered to their target when that user connects) and listed in the
   conversation screens, and nothing leaves the device. */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private static UserInfoProvider userInfoProvider;
    private static ConversationBehaviorListener conversationBehaviorListener;
    private static final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private OnSendMessageListener sendMessageListener;
    /** Screens showing messages, told when one is kept. */
    private final List<Runnable> messageObservers = new ArrayList<>();

    public static void init(Context context) {
        RongContext.init(context);
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Fails with RC_DISCONN_EXCEPTION until init has run, as the kit needs its context. */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        if (RongContext.getInstance() == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.RC_DISCONN_EXCEPTION);
            }
            return RongIMClient.getInstance();
        }
        RongIMClient.getInstance().connect(token, callback);
        return RongIMClient.getInstance();
    }

    /**
     * The type is only added to a list here; the kit also registers it with RongIMClient so that
     * messages of that type can be encoded and decoded.
     */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (!messageTypes.contains(type)) {
            messageTypes.add(type);
        }
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored in this stub, while the kit uses it to decide whether user
        // info from the provider is cached.
        userInfoProvider = provider;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    /** The app hears each received message first; then the screens showing messages read them again. */
    public static void setOnReceiveMessageListener(final RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean handled = listener.onReceived(message, left);
                INSTANCE.notifyMessageObservers();
                return handled;
            }
        });
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** The client, or null while not connected. */
    public RongIMClient getRongIMClient() {
        return getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                ? RongIMClient.getInstance() : null;
    }

    /** The connected user's id, or null while not connected. */
    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
        }
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo != null) {
            RongUserInfoManager.getInstance().setUserInfo(userInfo);
            notifyMessageObservers();
        }
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    public void startSubConversationList(Context context, Conversation.ConversationType type) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("subconversationlist").appendQueryParameter("type", type.getName()).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()));
    }

    /**
     * The CSCustomServiceInfo is ignored here and a plain conversation screen is opened; the kit
     * passes that info on to the customer-service conversation.
     */
    public void startCustomerServiceChat(Context context, String customerServiceId, String title, CSCustomServiceInfo info) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
    }

    /**
     * Keeps the message as sent by the current user when connected, else marks it failed; the
     * send listener sees it before and after.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are ignored in this stub, since nothing leaves the device; the
        // kit sends them as the push notification text and payload for an offline receiver.
        if (sendMessageListener != null) {
            message = sendMessageListener.onSend(message);
            if (message == null) {
                return;
            }
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        boolean sent = RongIMClient.getInstance().saveSentMessage(message, getCurrentUserId());
        if (callback != null) {
            if (sent) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, RongIMClient.ErrorCode.RC_DISCONN_EXCEPTION);
            }
        }
        if (sendMessageListener != null) {
            sendMessageListener.onSent(message, sent ? null : SentMessageErrorCode.NOT_CONNECTED);
        }
        notifyMessageObservers();
    }

    public void addMessageObserver(Runnable observer) {
        messageObservers.add(observer);
    }

    public void removeMessageObserver(Runnable observer) {
        messageObservers.remove(observer);
    }

    private void notifyMessageObservers() {
        for (Runnable observer : new ArrayList<>(messageObservers)) {
            observer.run();
        }
    }

    public enum SentMessageErrorCode {
        NOT_CONNECTED
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }
}
