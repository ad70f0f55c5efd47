// Plain stand-in for the RongCloud IMKit entry point, written for this project: it drives the in-memory
// store of RongIMClient and talks to no server.
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MainThread;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IMKit entry point. Callbacks run on the main thread (at once when called there).
 * init() starts from a clean state (empty store, default extension module, no listeners).
 */
public class RongIM {
    private static final String TAG = "RongIM";

    /** Told before (onSend, may replace or cancel the message with null) and after (onSent) each send. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Why a send failed; onSent gets null after a successful send. */
    public enum SentMessageErrorCode {
        UNKNOWN(-1), NOT_CONNECTED(30001), NOT_IN_GROUP(22406), REJECTED_BY_BLACKLIST(405);

        private final int code;

        SentMessageErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    /** Clicks inside the conversation screen; returning true means handled. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user,
                                    String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                        UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** The app's source of names and portraits. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM sInstance;
    private static ConversationClickListener sConversationClickListener;
    private static final List<Class<? extends MessageContent>> sMessageTypes = new ArrayList<>();

    private OnSendMessageListener sendMessageListener;
    private boolean newComingMessageIconEnabled;
    private boolean unreadMessageIconEnabled;

    private RongIM() {
    }

    public static void init(Context context) {
        init(context, null);
    }

    /** Starts from a clean state: empty store, default extension module, no listeners, no user. */
    public static synchronized void init(Context context, String appKey) {
        // appKey is never read here, while the real kit uses it to set up its connection to the
        // server.
        RongIMClient.getInstance().reset();
        RongExtensionManager.reset();
        RongUserInfoManager.getInstance().reset();
        RongCallKit.reset();
        sConversationClickListener = null;
        sMessageTypes.clear();
        sInstance = new RongIM();
    }

    public static synchronized RongIM getInstance() {
        if (sInstance == null) sInstance = new RongIM();
        return sInstance;
    }

    /** Fake connect (see RongIMClient.connect): a non-empty token succeeds. */
    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient client = RongIMClient.getInstance();
        client.connect(token, callback);
        return client;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        sConversationClickListener = listener;
    }

    /** Stand-in: the listener the conversation screen reports clicks to. */
    public static ConversationClickListener getConversationClickListener() {
        return sConversationClickListener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> messageContentClass) {
        // This only lists the class, while the real kit registers it with the client so messages
        // of that type can be encoded and decoded.
        if (messageContentClass != null && !sMessageTypes.contains(messageContentClass)) {
            sMessageTypes.add(messageContentClass);
        }
    }

    /** Stand-in: the custom message types registered so far. */
    public static synchronized List<Class<? extends MessageContent>> getRegisteredMessageTypes() {
        return new ArrayList<>(sMessageTypes);
    }

    public void enableNewComingMessageIcon(boolean state) {
        // The flag is only kept for its getter; the real kit uses it to show a new-message icon in
        // the chat screen.
        newComingMessageIconEnabled = state;
    }

    public void enableUnreadMessageIcon(boolean state) {
        // The flag is only kept for its getter; the real kit uses it to show an unread-message
        // icon in the chat screen.
        unreadMessageIconEnabled = state;
    }

    public boolean isNewComingMessageIconEnabled() {
        return newComingMessageIconEnabled;
    }

    public boolean isUnreadMessageIconEnabled() {
        return unreadMessageIconEnabled;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public OnSendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    /**
     * Sends into the in-memory store: OnSendMessageListener.onSend first (null cancels), the
     * message is stored with an id and the current user as sender, then onAttached, then onSuccess
     * (connected and a target id given) or onError, then OnSendMessageListener.onSent.
     */
    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message == null) {
            MainThread.run(() -> {
                if (callback != null) callback.onError(null, RongIMClient.ErrorCode.PARAMETER_ERROR);
            });
            return;
        }
        final OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            message = listener.onSend(message);
            if (message == null) return;
        }
        final RongIMClient client = RongIMClient.getInstance();
        final Message stored = client.storeOutgoing(message, pushContent, pushData);
        final boolean hasTarget = !TextUtils.isEmpty(stored.getTargetId()) && stored.getConversationType() != null;
        // Success here rests only on a target and the local connected flag, while the real kit
        // reports the server's answer.
        final boolean ok = hasTarget && client.isConnected();
        MainThread.run(() -> {
            if (callback != null) callback.onAttached(stored);
            client.markSent(stored, ok);
            if (ok) {
                if (callback != null) callback.onSuccess(stored);
            } else if (callback != null) {
                callback.onError(stored, hasTarget ? RongIMClient.ErrorCode.NOT_CONNECTED
                        : RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            if (listener != null) {
                listener.onSent(stored, ok ? null
                        : hasTarget ? SentMessageErrorCode.NOT_CONNECTED : SentMessageErrorCode.UNKNOWN);
            }
        });
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    /**
     * Starts the implicit ACTION_VIEW intent for
     * rong://&lt;package&gt;/conversation/&lt;type name&gt;?targetId=..&amp;title=..
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType,
                                  String targetId, String title) {
        if (context == null || conversationType == null || TextUtils.isEmpty(targetId)) {
            Log.e(TAG, "startConversation: context, type and targetId are required");
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + uri, e);
        }
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** Stand-in: raise a connection status (e.g. KICKED_OFFLINE_BY_OTHER_CLIENT) to the listener. */
    public void raiseConnectionStatus(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        RongIMClient.getInstance().raiseConnectionStatus(status);
    }

    /** Stand-in: a message arrives from senderUserId in (type, targetId); see RongIMClient.receiveMessage. */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content) {
        return RongIMClient.getInstance().receiveMessage(type, targetId, senderUserId, content);
    }
}
