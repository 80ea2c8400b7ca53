/* Stand-in for the RongCloud IMKit (not served by any registry here): the chat input bar's plugin
   panel, a row with one button per plugin of the registered modules. */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

/**
 * Only the plugin button row is built here, with one plain Button per plugin; the kit's
 * RongExtension is the whole input bar with text, voice and emoji controls.
 */
public class RongExtension extends LinearLayout {
    private String targetId;
    private final List<IPluginModule> plugins = new ArrayList<>();

    public RongExtension(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public String getTargetId() {
        return targetId;
    }

    /** Builds the buttons for a conversation from every registered module's plugins. */
    public void setConversation(final Fragment fragment, Conversation.ConversationType type, String targetId) {
        this.targetId = targetId;
        removeAllViews();
        plugins.clear();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modules = module.getPluginModules(type);
            if (modules != null) {
                plugins.addAll(modules);
            }
        }
        for (final IPluginModule plugin : plugins) {
            Button button = new Button(getContext());
            button.setText(plugin.obtainTitle(getContext()));
            Drawable drawable = plugin.obtainDrawable(getContext());
            button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPluginModule plugin : new ArrayList<>(plugins)) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
