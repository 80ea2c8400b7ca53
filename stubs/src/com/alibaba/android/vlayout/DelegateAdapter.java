/* Stand-in for Alibaba's vlayout library (not served by any registry here): a small working
   replacement. It joins several sub-adapters into one RecyclerView adapter, one after another,
   keeps their view types apart and passes their change notices on at the right offsets. */
package com.alibaba.android.vlayout;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the items of its sub-adapters in list order, each laid out as its LayoutHelper says.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A section of a DelegateAdapter; onCreateLayoutHelper tells how its items are laid out.
     */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final VirtualLayoutManager layoutManager;
    /** True when the sub-adapters share view types, so a type needs no mapping. */
    private final boolean hasConsistItemType;
    private final List<Adapter> adapters = new ArrayList<>();
    private final Map<Adapter, LayoutHelper> helpers = new IdentityHashMap<>();
    private final Map<Adapter, RecyclerView.AdapterDataObserver> observers = new IdentityHashMap<>();
    private final Map<Adapter, SparseIntArray> typeToGlobal = new IdentityHashMap<>();
    private final SparseArray<Adapter> globalOwner = new SparseArray<>();
    private final SparseIntArray globalToLocal = new SparseIntArray();
    private int nextGlobalType = 1;

    public DelegateAdapter(VirtualLayoutManager layoutManager) {
        this(layoutManager, false);
    }

    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        this.layoutManager = layoutManager;
        this.hasConsistItemType = hasConsistItemType;
        layoutManager.setDelegateAdapter(this);
    }

    /** Replaces all sub-adapters; a null list removes them all. */
    public void setAdapters(List<Adapter> adapters) {
        for (Map.Entry<Adapter, RecyclerView.AdapterDataObserver> e : observers.entrySet()) {
            e.getKey().unregisterAdapterDataObserver(e.getValue());
        }
        observers.clear();
        helpers.clear();
        this.adapters.clear();
        if (adapters != null) {
            for (Adapter adapter : adapters) {
                this.adapters.add(adapter);
                LayoutHelper helper = adapter.onCreateLayoutHelper();
                helpers.put(adapter, helper);
                if (!observers.containsKey(adapter)) {
                    RecyclerView.AdapterDataObserver observer = new SubObserver(adapter);
                    adapter.registerAdapterDataObserver(observer);
                    observers.put(adapter, observer);
                }
            }
        }
        // The row is cut into the least common multiple of all the helpers' span counts.
        int spans = 1;
        for (LayoutHelper helper : helpers.values()) {
            if (helper != null) {
                spans = lcm(spans, Math.max(1, helper.getSpanCount()));
            }
        }
        layoutManager.setSpanCount(spans);
        notifyDataSetChanged();
    }

    private static int lcm(int a, int b) {
        int x = a, y = b;
        while (y != 0) {
            int t = x % y;
            x = y;
            y = t;
        }
        return a / x * b;
    }

    /** The sub-adapter at this index of the list given to setAdapters. */
    public Adapter findAdapterByIndex(int index) {
        return adapters.get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : adapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** Index of the sub-adapter holding a position, and the position inside it ({index, local}). */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < adapters.size(); i++) {
            int count = adapters.get(i).getItemCount();
            if (position < start + count) {
                return new int[]{i, position - start};
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    private int offsetOf(Adapter adapter) {
        int start = 0;
        for (Adapter a : adapters) {
            if (a == adapter) {
                return start;
            }
            start += a.getItemCount();
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        Adapter adapter = findAdapterByIndex(at[0]);
        int local = adapter.getItemViewType(at[1]);
        if (hasConsistItemType) {
            globalOwner.put(local, adapter);
            globalToLocal.put(local, local);
            return local;
        }
        SparseIntArray map = typeToGlobal.get(adapter);
        if (map == null) {
            map = new SparseIntArray();
            typeToGlobal.put(adapter, map);
        }
        int global = map.get(local, 0);
        if (global == 0) {
            global = nextGlobalType++;
            map.put(local, global);
            globalOwner.put(global, adapter);
            globalToLocal.put(global, local);
        }
        return global;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Adapter owner = globalOwner.get(viewType);
        return owner.onCreateViewHolder(parent, globalToLocal.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        Adapter adapter = findAdapterByIndex(at[0]);
        adapter.onBindViewHolder(holder, at[1]);
        applyBackground(adapter, holder);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int[] at = locate(position);
        Adapter adapter = findAdapterByIndex(at[0]);
        adapter.onBindViewHolder(holder, at[1], payloads);
        applyBackground(adapter, holder);
    }

    private void applyBackground(Adapter adapter, RecyclerView.ViewHolder holder) {
        LayoutHelper helper = helpers.get(adapter);
        if (helper != null && helper.getBgColor() != 0 && holder.itemView.getBackground() == null) {
            holder.itemView.setBackgroundColor(helper.getBgColor());
        }
    }

    /** Span count of the helper laying out this position (1 for one item a row). */
    int getHelperSpanCount(int position) {
        LayoutHelper helper = helpers.get(adapters.get(locate(position)[0]));
        return helper == null ? 1 : Math.max(1, helper.getSpanCount());
    }

    /** Gap above this position: the helper's gap for any item after its section's first row. */
    int getItemGap(int position) {
        int[] at = locate(position);
        LayoutHelper helper = helpers.get(adapters.get(at[0]));
        if (helper == null || at[1] < Math.max(1, helper.getSpanCount())) {
            return 0;
        }
        return helper.getItemGap();
    }

    /** Passes a sub-adapter's change notices on, shifted by the items before it. */
    private class SubObserver extends RecyclerView.AdapterDataObserver {
        private final Adapter adapter;

        SubObserver(Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeChanged(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeChanged(offset + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeInserted(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            int offset = offsetOf(adapter);
            if (offset >= 0) notifyItemRangeRemoved(offset + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int offset = offsetOf(adapter);
            if (offset < 0) {
                return;
            }
            if (itemCount == 1) {
                notifyItemMoved(offset + fromPosition, offset + toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
