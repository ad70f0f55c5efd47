// Plain stand-in for the RongCloud IMKit default extension module, written for this project (no SDK code).
package io.rong.imkit;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * The module registered by default. For private, group and discussion chats it gives a file
 * plugin and (folded in here from the call kit) an audio and a video call plugin; other types get
 * none. Every call returns a new mutable list.
 */
public class DefaultExtensionModule implements IExtensionModule {

    public DefaultExtensionModule() {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // No image plugin is offered here, unlike the real default module, which adds one.
        List<IPluginModule> list = new ArrayList<>();
        if (conversationType == Conversation.ConversationType.PRIVATE
                || conversationType == Conversation.ConversationType.GROUP
                || conversationType == Conversation.ConversationType.DISCUSSION) {
            list.add(new FilePlugin());
            list.add(new AudioPlugin());
            list.add(new VideoPlugin());
        }
        return list;
    }
}
