// Plain stand-in for the RongCloud IMKit extension manager, written for this project (no SDK code).
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/** Keeps the registered extension modules; starts with one DefaultExtensionModule. */
public class RongExtensionManager {
    private static RongExtensionManager sInstance;
    private final List<IExtensionModule> modules = new ArrayList<>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
    }

    public static synchronized RongExtensionManager getInstance() {
        if (sInstance == null) sInstance = new RongExtensionManager();
        return sInstance;
    }

    /** Stand-in: back to the single default module (done by RongIM.init). */
    public static synchronized void reset() {
        sInstance = new RongExtensionManager();
    }

    /** A copy of the registered modules, in registration order (safe to unregister while looping). */
    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) modules.add(module);
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }

    /** Stand-in: all plugins of all modules for a conversation type, module by module. */
    public List<IPluginModule> collectPluginModules(Conversation.ConversationType type) {
        List<IPluginModule> out = new ArrayList<>();
        for (IExtensionModule m : getExtensionModules()) {
            List<IPluginModule> l = m.getPluginModules(type);
            if (l != null) out.addAll(l);
        }
        return out;
    }
}
