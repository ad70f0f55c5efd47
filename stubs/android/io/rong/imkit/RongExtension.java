// Plain stand-in for the RongCloud IMKit extension bar, written for this project (no SDK code).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar under the chat input: one button per plugin (icon above title). It knows its
 * conversation (getTargetId / getConversationType) and the fragment that hosts it, and routes
 * activity results back to the plugin that asked.
 */
public class RongExtension extends LinearLayout {
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<IPluginModule> plugins = new ArrayList<>();

    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** The plugins shown, in order (button i is getChildAt(i)). */
    public List<IPluginModule> getPluginModules() {
        return new ArrayList<>(plugins);
    }

    /** Replaces the plugins and rebuilds one button per plugin; a click calls plugin.onClick. */
    public void setPluginModules(List<IPluginModule> modules) {
        plugins.clear();
        if (modules != null) plugins.addAll(modules);
        removeAllViews();
        Context ctx = getContext();
        int icon = (int) (32 * ctx.getResources().getDisplayMetrics().density);
        int pad = (int) (8 * ctx.getResources().getDisplayMetrics().density);
        for (final IPluginModule plugin : plugins) {
            TextView button = new TextView(ctx);
            button.setGravity(Gravity.CENTER);
            button.setPadding(pad, pad, pad, pad);
            button.setText(plugin.obtainTitle(ctx));
            Drawable d = plugin.obtainDrawable(ctx);
            if (d != null) {
                d.setBounds(0, 0, icon, icon);
                button.setCompoundDrawables(null, d, null, null);
            }
            button.setTag(plugin);
            button.setClickable(true);
            button.setOnClickListener(v -> plugin.onClick(fragment, RongExtension.this));
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Starts an activity for a result that comes back to plugin.onActivityResult with the same
     * request code (which must be below 256).
     */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        int index = plugins.indexOf(plugin);
        int code = index < 0 ? requestCode : ((index + 1) << 8) | requestCode;
        // Without an attached fragment this falls back to the host activity, or to a plain start
        // that returns no result; the real bar always starts through its fragment.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, code);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, code);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /** Hands a result started by startActivityForPluginResult to its plugin; false if not ours. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= plugins.size()) return false;
        plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }
}
