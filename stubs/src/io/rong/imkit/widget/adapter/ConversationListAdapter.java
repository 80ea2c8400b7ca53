/* Stand-in for the RongCloud IMKit (not served by any registry here): the conversation list's
   adapter; each row is drawn by the provider registered for its conversation type. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ConversationListAdapter extends BaseAdapter<UIConversation> {
    private final Context context;
    /** The provider that made each row view, so a recycled row is reused only by the same one. */
    private final Map<View, IContainerItemProvider.ConversationProvider> providers = new WeakHashMap<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation data = getItem(position);
        IContainerItemProvider.ConversationProvider provider =
                RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
        View view = convertView != null && providers.get(convertView) == provider ? convertView : null;
        if (view == null) {
            view = provider.newView(context, parent);
            providers.put(view, provider);
        }
        provider.bindView(view, position, data);
        return view;
    }
}
