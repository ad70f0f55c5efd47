// Plain stand-in for the RongCloud IMLib client, written for this project: an in-memory message store and a
// fake connection; it talks to no server.
package io.rong.imlib;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection and in-memory message store. Every callback runs on the main thread (at once when the
 * call is made there). Members marked "stand-in" exist so tests can drive and inspect the store.
 */
public class RongIMClient {
    // ---------------------------------------------------------------- nested types

    /** Result of connect: onDatabaseOpened then onSuccess(userId), or onError. */
    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told about every connection status change. */
    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
            CONNECTED(0, "Connect Success."),
            CONNECTING(1, "Connecting"),
            UNCONNECTED(2, "Disconnected"),
            KICKED_OFFLINE_BY_OTHER_CLIENT(3, "Login on the other device, and be kicked offline."),
            TOKEN_INCORRECT(4, "Token incorrect."),
            CONN_USER_BLOCKED(6, "User blocked by admin"),
            SIGN_OUT(12, "user sign out");

            private final int value;
            private final String message;

            ConnectionStatus(int value, String message) {
                this.value = value;
                this.message = message;
            }

            public int getValue() {
                return value;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * Only four error codes exist in this stub, while the SDK's ErrorCode enum defines many more,
     * so code that names any other SDK code will not compile against it.
     */
    public enum ErrorCode {
        UNKNOWN(-1, "unknown"),
        PARAMETER_ERROR(33003, "parameter error"),
        NOT_CONNECTED(30001, "not connected"),
        MESSAGE_NOT_FOUND(33004, "message not found");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Only three connection error codes are defined here, far fewer than the SDK's enum.
     */
    public enum ConnectionErrorCode {
        UNKNOWN(-1),
        TOKEN_INCORRECT(31004),
        NETWORK_UNAVAILABLE(30002);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    /** Stand-in: told (on the main thread) whenever a conversation of the store changes. */
    public interface StoreListener {
        void onStoreChanged(Conversation.ConversationType type, String targetId);
    }

    /** Stand-in: one sendMessage call as logged (kept even when the message is deleted later). */
    public static final class SentRecord {
        public final Message message;
        public final String pushContent;
        public final String pushData;

        SentRecord(Message message, String pushContent, String pushData) {
            this.message = message;
            this.pushContent = pushContent;
            this.pushData = pushData;
        }
    }

    private static final class ConvEntry {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        ConvEntry(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    // ---------------------------------------------------------------- state

    private static RongIMClient sInstance;

    private final Object lock = new Object();
    private final LinkedHashMap<String, ConvEntry> conversations = new LinkedHashMap<>();
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final List<SentRecord> sentLog = new ArrayList<>();
    private final CopyOnWriteArrayList<StoreListener> storeListeners = new CopyOnWriteArrayList<>();
    private ConnectionStatusListener connectionStatusListener;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private String currentUserId;
    private int nextMessageId = 1;

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) sInstance = new RongIMClient();
        return sInstance;
    }

    /**
     * Stand-in: forget everything (store, log, user, listeners), as in a fresh process. The tokens
     * registered by the app's server belong to the IM service and stay.
     */
    public void reset() {
        synchronized (lock) {
            conversations.clear();
            sentLog.clear();
            nextMessageId = 1;
            currentUserId = null;
            status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
        }
        storeListeners.clear();
        connectionStatusListener = null;
    }

    // ---------------------------------------------------------------- connection

    /** Stand-in: connect(token) will succeed with this user id (default: the token itself). */
    public void registerTokenUser(String token, String userId) {
        synchronized (lock) {
            tokenUsers.put(token, userId);
        }
    }

    /**
     * Fake connect: an empty token fails with TOKEN_INCORRECT; any other token succeeds with the
     * user id given by registerTokenUser, or the token itself.
     */
    public void connect(final String token, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
                }
            });
            return;
        }
        final String userId;
        synchronized (lock) {
            String mapped = tokenUsers.get(token);
            userId = mapped != null ? mapped : token;
            currentUserId = userId;
        }
        // Unlike the SDK, which reaches CONNECTED only after the server accepts the token, the
        // stub sets CONNECTING and then CONNECTED at once; a caller on the main thread has its
        // listener hear both statuses before connect returns.
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                    callback.onSuccess(userId);
                }
            }
        });
    }

    /**
     * Here disconnect only changes the status and tells the listener; there is no connection to
     * close, and the current user and the in-memory store are left as they are.
     */
    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
    }

    public void logout() {
        synchronized (lock) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.SIGN_OUT);
    }

    public String getCurrentUserId() {
        synchronized (lock) {
            return currentUserId;
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        synchronized (lock) {
            return status;
        }
    }

    public boolean isConnected() {
        return getCurrentConnectionStatus() == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        this.connectionStatusListener = listener;
    }

    public ConnectionStatusListener getConnectionStatusListener() {
        return connectionStatusListener;
    }

    /**
     * Stand-in: change the connection status as the server would (e.g.
     * KICKED_OFFLINE_BY_OTHER_CLIENT) and tell the registered listener on the main thread.
     */
    public void raiseConnectionStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        setStatus(newStatus);
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (lock) {
            status = newStatus;
        }
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusListener l = connectionStatusListener;
                if (l != null) l.onChanged(newStatus);
            }
        });
    }

    // ---------------------------------------------------------------- messages

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? "null" : type.getName()) + "|" + targetId;
    }

    private static int flagOf(MessageContent content) {
        if (content == null) return MessageTag.ISCOUNTED;
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISCOUNTED : tag.flag();
    }

    private ConvEntry entry(Conversation.ConversationType type, String targetId) {
        String k = key(type, targetId);
        ConvEntry e = conversations.get(k);
        if (e == null) {
            e = new ConvEntry(type, targetId);
            conversations.put(k, e);
        }
        return e;
    }

    /**
     * Stores an outgoing message (status SENDING, sender = current user) and returns the stored
     * copy. Used by RongIM.sendMessage; call sendMessage there rather than this.
     */
    public Message storeOutgoing(Message message, String pushContent, String pushData) {
        synchronized (lock) {
            message.setMessageId(nextMessageId++);
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentStatus(Message.SentStatus.SENDING);
            long now = System.currentTimeMillis();
            message.setSentTime(now);
            message.setReceivedTime(now);
            if ((flagOf(message.getContent()) & MessageTag.ISPERSISTED) != 0) {
                ConvEntry e = entry(message.getConversationType(), message.getTargetId());
                e.messages.add(message);
            }
            sentLog.add(new SentRecord(message, pushContent, pushData));
        }
        notifyStore(message.getConversationType(), message.getTargetId());
        return message;
    }

    /** Marks a stored outgoing message SENT or FAILED. */
    public void markSent(Message message, boolean ok) {
        synchronized (lock) {
            message.setSentStatus(ok ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
        }
        notifyStore(message.getConversationType(), message.getTargetId());
    }

    /**
     * Stand-in: a message arrives from senderUserId in conversation (type, targetId). It is stored
     * and counted unread according to its MessageTag flag (untagged bodies are stored and counted).
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        Message m = Message.obtain(targetId, type, content);
        synchronized (lock) {
            m.setMessageId(nextMessageId++);
            m.setSenderUserId(senderUserId);
            m.setMessageDirection(Message.MessageDirection.RECEIVE);
            m.setSentStatus(Message.SentStatus.RECEIVED);
            long now = System.currentTimeMillis();
            m.setSentTime(now);
            m.setReceivedTime(now);
            int flag = flagOf(content);
            if ((flag & MessageTag.ISPERSISTED) != 0) {
                ConvEntry e = entry(type, targetId);
                e.messages.add(m);
                if ((flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) e.unread++;
            }
        }
        notifyStore(type, targetId);
        return m;
    }

    /** Removes the messages with these ids; onSuccess(true). */
    public void deleteMessages(final int[] messageIds, final ResultCallback<Boolean> callback) {
        if (messageIds == null || messageIds.length == 0) {
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            });
            return;
        }
        List<ConvEntry> touched = new ArrayList<>();
        synchronized (lock) {
            for (ConvEntry e : conversations.values()) {
                boolean changed = false;
                for (Iterator<Message> it = e.messages.iterator(); it.hasNext(); ) {
                    Message m = it.next();
                    for (int id : messageIds) {
                        if (m.getMessageId() == id) {
                            it.remove();
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) touched.add(e);
            }
        }
        for (ConvEntry e : touched) notifyStore(e.type, e.targetId);
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(true);
            }
        });
    }

    /** Clears the unread count of the conversation (messages up to timestamp are taken as read). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, long timestamp,
                                          final OperationCallback callback) {
        boolean changed = false;
        synchronized (lock) {
            ConvEntry e = conversations.get(key(type, targetId));
            if (e != null && e.unread > 0) {
                int left = 0;
                int counted = 0;
                for (int i = e.messages.size() - 1; i >= 0 && counted < e.unread; i--) {
                    Message m = e.messages.get(i);
                    if (m.getMessageDirection() != Message.MessageDirection.RECEIVE) continue;
                    counted++;
                    if (m.getSentTime() > timestamp) left++;
                }
                e.unread = left;
                changed = true;
            }
        }
        if (changed) notifyStore(type, targetId);
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    // ---------------------------------------------------------------- store reading (stand-in)

    /** Stand-in: snapshot of all stored conversations, newest activity first. */
    public List<Conversation> getStoredConversations() {
        List<Conversation> out = new ArrayList<>();
        synchronized (lock) {
            for (ConvEntry e : conversations.values()) out.add(snapshot(e));
        }
        Collections.sort(out, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return out;
    }

    /** Stand-in: snapshot of one conversation, or null when nothing was ever stored for it. */
    public Conversation getStoredConversation(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            ConvEntry e = conversations.get(key(type, targetId));
            return e == null ? null : snapshot(e);
        }
    }

    /** Stand-in: the stored messages of a conversation, oldest first (copies). */
    public List<Message> getStoredMessages(Conversation.ConversationType type, String targetId) {
        List<Message> out = new ArrayList<>();
        synchronized (lock) {
            ConvEntry e = conversations.get(key(type, targetId));
            if (e != null) for (Message m : e.messages) out.add(m.copy());
        }
        return out;
    }

    /** Stand-in: unread count of one conversation. */
    public int getUnreadCount(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            ConvEntry e = conversations.get(key(type, targetId));
            return e == null ? 0 : e.unread;
        }
    }

    /** Stand-in: unread count over all conversations. */
    public int getTotalUnreadCount() {
        int n = 0;
        synchronized (lock) {
            for (ConvEntry e : conversations.values()) n += e.unread;
        }
        return n;
    }

    /** Stand-in: every sendMessage call so far, oldest first, with its push content and data. */
    public List<SentRecord> getSentLog() {
        synchronized (lock) {
            return new ArrayList<>(sentLog);
        }
    }

    public void addStoreListener(StoreListener l) {
        if (l != null) storeListeners.addIfAbsent(l);
    }

    public void removeStoreListener(StoreListener l) {
        storeListeners.remove(l);
    }

    /** Tells store listeners that (type, targetId) changed; at once when called on the main thread. */
    public void notifyStore(final Conversation.ConversationType type, final String targetId) {
        MainThread.run(storeNotice(type, targetId));
    }

    /**
     * Tells store listeners later, on the next main-looper turn (type null: a user's info changed;
     * used by RongUserInfoManager so a screen that asks for user info while drawing is not re-entered).
     */
    public void notifyStoreLater(final Conversation.ConversationType type, final String targetId) {
        MainThread.post(storeNotice(type, targetId));
    }

    private Runnable storeNotice(final Conversation.ConversationType type, final String targetId) {
        return new Runnable() {
            @Override
            public void run() {
                for (StoreListener l : storeListeners) {
                    l.onStoreChanged(type, targetId);
                }
            }
        };
    }

    private static Conversation snapshot(ConvEntry e) {
        Conversation c = new Conversation(e.type, e.targetId);
        c.setUnreadMessageCount(e.unread);
        if (!e.messages.isEmpty()) c.setLatestMessageObject(e.messages.get(e.messages.size() - 1).copy());
        return c;
    }
}
