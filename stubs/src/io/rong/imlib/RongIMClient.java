/* Stand-in for the RongCloud IM SDK (not served by any registry here): the IM client. It reaches
   no server: a connect with a non-empty token succeeds on this machine as the user that the token
   names (the app's server stand-in gives "stub-im-token-<user id>"), and each user's conversations
   and messages are kept in memory for the running app only. As the IM server does, a private
   message is also kept for its target and handed to the receive listener (on the main thread)
   when that user next connects. */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    /** The connected user's conversations keyed by type name and target id, most recently active last. */
    private Map<String, Conversation> conversations = new LinkedHashMap<>();
    private Map<String, List<Message>> messages = new LinkedHashMap<>();
    /** Each user's conversations and messages on this device, by user id. */
    private final Map<String, Map<String, Conversation>> userConversations = new HashMap<>();
    private final Map<String, Map<String, List<Message>>> userMessages = new HashMap<>();
    /** What the IM server holds: private messages sent to each user and not yet delivered, by user id. */
    private final Map<String, List<Message>> undelivered = new HashMap<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageListener receiveMessageListener;
    private String token;
    private String userId;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    /**
     * Accepts any non-empty token; an empty one is reported as incorrect. The user's kept
     * conversations come back, and the messages sent to the user meanwhile are delivered.
     */
    public synchronized void connect(String token, ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        this.token = token;
        userId = token.substring(token.lastIndexOf('-') + 1);
        if (!userConversations.containsKey(userId)) {
            userConversations.put(userId, new LinkedHashMap<String, Conversation>());
            userMessages.put(userId, new LinkedHashMap<String, List<Message>>());
        }
        conversations = userConversations.get(userId);
        messages = userMessages.get(userId);
        final List<Message> arrived = undelivered.remove(userId);
        for (int i = 0; arrived != null && i < arrived.size(); i++) {
            store(arrived.get(i));
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) {
            callback.onSuccess(userId);
        }
        if (arrived != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < arrived.size(); i++) {
                        if (receiveMessageListener != null) {
                            receiveMessageListener.onReceived(arrived.get(i), arrived.size() - 1 - i);
                        }
                    }
                }
            });
        }
    }

    /** Disconnects; the signed-out user's conversations stay kept for the next connect. */
    public synchronized void logout() {
        token = null;
        userId = null;
        conversations = new LinkedHashMap<>();
        messages = new LinkedHashMap<>();
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** The connected user's id, or null while not connected. */
    public String getCurrentUserId() {
        return userId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus status) {
        this.status = status;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(status);
        }
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        this.connectionStatusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.receiveMessageListener = listener;
    }

    /** Keeps an outgoing message and marks it sent, a private one also for its target; fails when not connected. */
    public synchronized boolean saveSentMessage(Message message, String senderUserId) {
        message.setSenderUserId(senderUserId);
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return false;
        }
        message.setSentStatus(Message.SentStatus.SENT);
        store(message);
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // the target's copy is in the conversation with the sender
            Message received = Message.obtain(senderUserId, message.getConversationType(), message.getContent());
            received.setSenderUserId(senderUserId);
            received.setSentStatus(Message.SentStatus.RECEIVED);
            received.setReceivedStatus(new Message.ReceivedStatus(0));
            if (!undelivered.containsKey(message.getTargetId())) {
                undelivered.put(message.getTargetId(), new ArrayList<Message>());
            }
            undelivered.get(message.getTargetId()).add(received);
        }
        return true;
    }

    private void store(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.remove(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
        }
        conversation.setLatestMessage(message);
        conversations.put(key, conversation);
        List<Message> list = messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(key, list);
        }
        list.add(message);
    }

    /** The kept messages of one conversation, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<Message>() : new ArrayList<>(list);
    }

    /** Unread counts are not kept, so there is nothing to clear. */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
            messages.remove(key(type, targetId));
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setReceivedStatus(receivedStatus);
        message.setSentStatus(Message.SentStatus.RECEIVED);
        synchronized (this) {
            store(message);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    /** The conversations of the given types, most recently active first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            List<Conversation.ConversationType> wanted = Arrays.asList(types);
            for (Conversation conversation : conversations.values()) {
                if (types.length == 0 || wanted.contains(conversation.getConversationType())) {
                    result.add(0, conversation);
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public enum ErrorCode {
        RC_DISCONN_EXCEPTION("连接已断开");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED(0), DISCONNECTED(2);

            private final int value;

            ConnectionStatus(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
