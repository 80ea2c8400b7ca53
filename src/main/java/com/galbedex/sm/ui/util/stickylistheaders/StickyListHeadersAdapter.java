package com.galbedex.sm.ui.util.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * StickyListHeadersListView 的数据源: 同一分组 (例如同一拼音首字母) 的项返回相同的 headerId,
 * 列表顶部悬停显示当前分组的 header
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
