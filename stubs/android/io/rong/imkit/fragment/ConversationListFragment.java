// Plain stand-in for the RongCloud IMKit conversation list screen, written for this project: views are
// built in code, conversations come from the in-memory store of RongIMClient.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.MessageSummary;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The stored conversations, newest first: title (user name or target id), last message and unread
 * count. Which types are shown comes from the Uri (setUri, else the host activity's intent data):
 * the query parameter names that are conversation type names (e.g. ?private=false&amp;group=false);
 * with none, every type. Tapping a row starts that conversation.
 */
public class ConversationListFragment extends Fragment implements RongIMClient.StoreListener {
    private Uri uri;
    private ListView listView;
    private ConversationAdapter adapter;

    public ConversationListFragment() {
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Stand-in: the list view, or null when a subclass built its own view. */
    public ListView getListView() {
        return listView;
    }

    private Set<Conversation.ConversationType> shownTypes() {
        Uri u = uri;
        if (u == null) {
            FragmentActivity activity = getActivity();
            Intent intent = activity == null ? null : activity.getIntent();
            u = intent == null ? null : intent.getData();
        }
        Set<Conversation.ConversationType> types = EnumSet.noneOf(Conversation.ConversationType.class);
        if (u != null && u.isHierarchical()) {
            for (String name : u.getQueryParameterNames()) {
                Conversation.ConversationType t = Conversation.ConversationType.fromName(name);
                // This stub looks only at which conversation type names appear as query parameters
                // and ignores their values, so a type given as true is listed like one given as
                // false, unlike IMKit, where true folds that type's conversations into one
                // aggregated row and false lists each conversation separately.
                if (t != null) types.add(t);
            }
        }
        if (types.isEmpty()) types = EnumSet.allOf(Conversation.ConversationType.class);
        return types;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Context ctx = inflater.getContext();
        listView = new ListView(ctx);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Conversation c = adapter.getItem(position);
            RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(),
                    titleOf(c));
        });
        refresh();
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            RongIMClient.getInstance().addStoreListener(this);
            refresh();
        }
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeStoreListener(this);
        super.onPause();
    }

    @Override
    public void onStoreChanged(Conversation.ConversationType type, String targetId) {
        refresh();
    }

    private void refresh() {
        if (adapter == null) return;
        Set<Conversation.ConversationType> types = shownTypes();
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : RongIMClient.getInstance().getStoredConversations()) {
            if (types.contains(c.getConversationType())) list.add(c);
        }
        adapter.setItems(list);
    }

    private static String titleOf(Conversation c) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(c.getTargetId());
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : c.getTargetId();
    }

    private final class ConversationAdapter extends BaseAdapter {
        private final List<Conversation> items = new ArrayList<>();

        void setItems(List<Conversation> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Conversation getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = parent.getContext();
            Conversation c = getItem(position);
            int pad = (int) (10 * ctx.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(ctx);
            int unread = c.getUnreadMessageCount();
            title.setText(unread > 0 ? titleOf(c) + "  (" + unread + ")" : titleOf(c));
            TextView last = new TextView(ctx);
            last.setTextSize(12);
            last.setText(MessageSummary.of(c.getLatestMessage()));
            row.addView(title);
            row.addView(last);
            return row;
        }
    }
}
