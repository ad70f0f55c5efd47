/*
 * Supplies the chat input panel's plugin list: the default modules plus nine custom plugins, minus
 * the first file, audio and video plugin found. The plugin objects are created once per module
 * instance, and the same objects are added on every call.
 */
package com.obvatro.utils;

import io.rong.callkit.AudioPlugin;
import io.rong.callkit.VideoPlugin;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {

    private ChufangPlugin chufangPlugin = new ChufangPlugin();
    private CheckPlugin checkPlugin = new CheckPlugin();
    private JiuzhenPlugin jiuzhenPlugin = new JiuzhenPlugin();
    private ChufangjiPlugin chufangjiPlugin = new ChufangjiPlugin();
    private CheckRecordPlugin checkRecordPlugin = new CheckRecordPlugin();
    private ConsultationServicePlugin consultationServicePlugin = new ConsultationServicePlugin();
    private ChufangjiluPlugin chufangjiluPlugin = new ChufangjiluPlugin();
    private ChufangPlanPlugin chufangPlanPlugin = new ChufangPlanPlugin();
    private OnlineVideoPlugin onlineVideoPlugin = new OnlineVideoPlugin();

    public MyExtensionModule() {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // The superclass list is changed in place and returned, so it must be mutable.
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        pluginModules.add(chufangPlugin);
        pluginModules.add(checkPlugin);
        pluginModules.add(jiuzhenPlugin);
        pluginModules.add(chufangjiPlugin);
        pluginModules.add(checkRecordPlugin);
        pluginModules.add(consultationServicePlugin);
        pluginModules.add(chufangjiluPlugin);
        pluginModules.add(chufangPlanPlugin);
        pluginModules.add(onlineVideoPlugin);

        // Each loop removes at most one match and breaks at once, because going on with a for-each
        // after remove would throw ConcurrentModificationException; hence one separate pass per
        // plugin type.
        for (IPluginModule module : pluginModules) {
            if (module instanceof FilePlugin) {
                pluginModules.remove(module);
                break;
            }
        }

        for (IPluginModule module : pluginModules) {
            if (module instanceof AudioPlugin) {
                pluginModules.remove(module);
                break;
            }
        }

        for (IPluginModule module : pluginModules) {
            if (module instanceof VideoPlugin) {
                pluginModules.remove(module);
                break;
            }
        }

        return pluginModules;
    }
}
