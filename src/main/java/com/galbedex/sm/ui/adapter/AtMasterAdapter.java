/*
 * AtUserAdapter variant whose checkbox state comes from a position-keyed SparseBooleanArray
 * instead of the shared selectedIds, and whose letter headers are always hidden. getView lets the
 * parent bind the row first, then overrides header visibility and check state.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import com.galbedex.base.dao.entity.UserBase;

import java.util.List;

/**
 * @ 专家选择列表（AtFansAdapter 为粉丝选择列表）：和 AtUserAdapter 一样的头像、名字和勾选框，不分首字母组；
 * 勾选状态按位置记在 checkedStates 中，由页面在点击时更新。
 */
public class AtMasterAdapter extends AtUserAdapter {

    /** 位置 → 是否已勾选 */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();

    public AtMasterAdapter(Context context) {
        super(context);
        checkedStates = new SparseBooleanArray();
    }

    @Override
    public void setData(List<? extends UserBase> data) {
        super.setData(data);
        // Positions from the old list would point at different users, so loading new data drops
        // every check.
        checkedStates.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.letterView.setVisibility(View.GONE);
        holder.checkBox.setChecked(checkedStates.get(position, false));
        return view;
    }
}
