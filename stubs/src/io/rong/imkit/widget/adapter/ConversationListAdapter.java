/* Stand-in for the RongCloud IMKit (not served by any registry here): the conversation list's
   adapter; each row is drawn by the provider registered for its conversation type. */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;

public class ConversationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<UIConversation> items = new ArrayList<>();
    /** The provider that made each row view, so a recycled row is reused only by the same one. */
    private final Map<View, IContainerItemProvider.ConversationProvider> providers = new WeakHashMap<>();

    public ConversationListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<UIConversation> conversations) {
        items.clear();
        items.addAll(conversations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        UIConversation data = items.get(position);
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
