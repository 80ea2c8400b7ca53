/*
 * Builds the input-panel plugin list for a conversation. It starts from the parent's defaults,
 * removes the stock file and image plugins and appends its own image plugin. For every
 * conversation type except customer service it then adds the order and contact plugins, and before
 * them the reward and upgrade plugins, but only when a user system is present and its appraise
 * type is not 1. The five plugins are fields created once per module, so every call hands back the
 * same instances, and any state a plugin keeps from a click carries over between calls.
 */
package io.rong.imkit.module;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.module.plugin.CustomServicePlugin;
import io.rong.imkit.module.plugin.ImagePlugin;
import io.rong.imkit.module.plugin.RewardPlugin;
import io.rong.imkit.module.plugin.UpdateServicePlugin;
import io.rong.imkit.module.plugin.WrapUpOrderPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {

    private RewardPlugin myPlugin = new RewardPlugin();
    private WrapUpOrderPlugin mWrapUpOrderPlugin = new WrapUpOrderPlugin();
    private CustomServicePlugin mCustomServicePlugin = new CustomServicePlugin();
    private ImagePlugin mImagePlugin = new ImagePlugin();
    private UpdateServicePlugin mUpdateServicePlugin = new UpdateServicePlugin();

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);

        // Drop the default file and image plugins; the own image plugin replaces them
        List<IPluginModule> willRemoveModules = new ArrayList<IPluginModule>();
        // Matches are collected first and removed after the loop, because removing from the list
        // during a for-each would throw a ConcurrentModificationException.
        for (IPluginModule module : pluginModules) {
            if (module instanceof FilePlugin) {
                willRemoveModules.add(module);
            }
            if (module instanceof io.rong.imkit.plugin.ImagePlugin) {
                willRemoveModules.add(module);
            }
        }
        for (IPluginModule willRemove : willRemoveModules) {
            pluginModules.remove(willRemove);
        }
        // Appended after the defaults, so the custom image plugin sits after whatever defaults
        // remain.
        pluginModules.add(mImagePlugin);

        if (conversationType != Conversation.ConversationType.CUSTOMER_SERVICE) {
            UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
            if (userSystem != null) {
                if (userSystem.getAppraiseType() != 1) {
                    pluginModules.add(myPlugin);
                    pluginModules.add(mUpdateServicePlugin);
                }
            }
            pluginModules.add(mWrapUpOrderPlugin);
            pluginModules.add(mCustomServicePlugin);
        }
        return pluginModules;
    }
}
