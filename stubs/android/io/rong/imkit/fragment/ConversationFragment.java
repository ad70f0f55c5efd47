// Plain stand-in for the RongCloud IMKit conversation screen, written for this project: views are built in
// code, messages come from the in-memory store of RongIMClient.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.MessageSummary;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one target. The conversation comes from the host activity's intent data
 * (rong://&lt;pkg&gt;/conversation/&lt;type&gt;?targetId=..&amp;title=..). Shows the stored messages,
 * an input box with a send button (sends a TextMessage through RongIM.sendMessage) and the
 * extension bar with the plugins of all registered extension modules. Opening the screen clears
 * the conversation's unread count.
 */
public class ConversationFragment extends Fragment implements RongIMClient.StoreListener {

    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private String targetId;
    private String title;

    private ListView listView;
    private EditText inputEditText;
    private Button sendButton;
    private RongExtension rongExtension;
    private MessageAdapter adapter;
    private boolean resumed;

    public ConversationFragment() {
    }

    private void readUri() {
        FragmentActivity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) return;
        String typeName = uri.getLastPathSegment();
        Conversation.ConversationType t = Conversation.ConversationType.fromName(typeName);
        if (t != null) conversationType = t;
        targetId = uri.getQueryParameter("targetId");
        title = uri.getQueryParameter("title");
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        readUri();
        Context ctx = inflater.getContext();

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(ctx);
        // No layout resource is inflated here, unlike IMKit. The list, input bar and extension bar
        // are built in code, and the rc_* names are set as content descriptions rather than view
        // ids.
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(ctx);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setPadding(dp(8), dp(4), dp(8), dp(4));
        inputEditText = new EditText(ctx);
        inputEditText.setContentDescription("rc_edit_text");
        inputBar.addView(inputEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(ctx);
        sendButton.setText("发送");
        sendButton.setContentDescription("rc_send_toggle");
        sendButton.setOnClickListener(v -> sendText());
        inputBar.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        HorizontalScrollView scroll = new HorizontalScrollView(ctx);
        rongExtension = new RongExtension(ctx);
        rongExtension.setContentDescription("rc_extension");
        rongExtension.setFragment(this);
        rongExtension.setConversation(conversationType, targetId);
        rongExtension.setPluginModules(RongExtensionManager.getInstance().collectPluginModules(conversationType));
        scroll.addView(rongExtension);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        refresh();
        return root;
    }

    private void sendText() {
        if (inputEditText == null) return;
        String text = inputEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(targetId)) return;
        inputEditText.setText("");
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        RongIMClient.getInstance().addStoreListener(this);
        clearUnread();
        refresh();
    }

    @Override
    public void onPause() {
        resumed = false;
        RongIMClient.getInstance().removeStoreListener(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeStoreListener(this);
        super.onDestroyView();
    }

    private void clearUnread() {
        if (TextUtils.isEmpty(targetId)) return;
        RongIMClient client = RongIMClient.getInstance();
        if (client.getUnreadCount(conversationType, targetId) > 0) {
            client.clearMessagesUnreadStatus(conversationType, targetId, System.currentTimeMillis(), null);
        }
    }

    @Override
    public void onStoreChanged(Conversation.ConversationType type, String changedTargetId) {
        if (type != null && (type != conversationType || !TextUtils.equals(changedTargetId, targetId))) return;
        if (resumed && type != null) clearUnread();
        refresh();
    }

    private void refresh() {
        if (adapter == null) return;
        // The whole list is reloaded from the store on each change, with no paging of older
        // history, unlike IMKit, which loads earlier messages in pages as the user scrolls up.
        List<Message> messages = TextUtils.isEmpty(targetId) ? new ArrayList<Message>()
                : RongIMClient.getInstance().getStoredMessages(conversationType, targetId);
        adapter.setMessages(messages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rongExtension != null && rongExtension.onActivityPluginResult(requestCode, resultCode, data)) return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------------------ stand-in accessors

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTitle() {
        return title;
    }

    public ListView getListView() {
        return listView;
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public RongExtension getRongExtension() {
        return rongExtension;
    }

    // ------------------------------------------------------------ rows

    private final class MessageAdapter extends BaseAdapter {
        private final List<Message> messages = new ArrayList<>();

        void setMessages(List<Message> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context ctx = parent.getContext();
            final Message message = getItem(position);
            final boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
            final String senderId = message.getSenderUserId();
            final UserInfo user = RongUserInfoManager.getInstance().getUserInfo(senderId);

            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(8), dp(6), dp(8), dp(6));
            row.setGravity(mine ? Gravity.END : Gravity.START);

            ImageView portrait = new ImageView(ctx);
            // The portrait is a flat coloured square, blue for sent messages and grey for received
            // ones. The sender's portrait image is never loaded, unlike IMKit.
            portrait.setImageDrawable(new ColorDrawable(mine ? 0xFF4A90E2 : 0xFF9E9E9E));
            portrait.setContentDescription("rc_left_portrait");
            portrait.setOnClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                if (l != null) l.onUserPortraitClick(ctx, conversationType, user, senderId);
            });
            portrait.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                return l != null && l.onUserPortraitLongClick(ctx, conversationType, user, senderId);
            });
            LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(dp(40), dp(40));

            LinearLayout texts = new LinearLayout(ctx);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(dp(8), 0, dp(8), 0);
            texts.setGravity(mine ? Gravity.END : Gravity.START);
            TextView name = new TextView(ctx);
            name.setTextSize(12);
            name.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName()
                    : senderId == null ? "" : senderId);
            TextView content = new TextView(ctx);
            content.setText(MessageSummary.of(message.getContent()));
            content.setOnClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                if (l != null) l.onMessageClick(ctx, v, message);
            });
            content.setOnLongClickListener(v -> {
                RongIM.ConversationClickListener l = RongIM.getConversationClickListener();
                return l != null && l.onMessageLongClick(ctx, v, message);
            });
            texts.addView(name);
            texts.addView(content);
            // A failed send shows only a text line with no way to resend, unlike IMKit, whose
            // failed messages carry a tappable resend mark.
            if (message.getSentStatus() == Message.SentStatus.FAILED) {
                TextView failed = new TextView(ctx);
                failed.setTextSize(10);
                failed.setText("发送失败");
                texts.addView(failed);
            }

            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mine) {
                row.addView(texts, tlp);
                row.addView(portrait, plp);
            } else {
                row.addView(portrait, plp);
                row.addView(texts, tlp);
            }
            return row;
        }
    }
}
