/* Stand-in for the RongCloud IMKit (not served by any registry here): the kit's list adapter base,
   a list of items that the subclass draws. */
package io.rong.imkit.widget.adapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    private final List<T> items = new ArrayList<>();

    public void setItems(List<T> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
