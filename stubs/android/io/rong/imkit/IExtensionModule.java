// Plain stand-in for the RongCloud IMKit extension module interface, written for this project (no SDK code).
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/** A provider of extension bar plugins; registered with RongExtensionManager. */
public interface IExtensionModule {
    /** The plugins for a conversation of this type; a fresh, mutable list on every call. */
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
