/*
 * Lists saved reply drafts, showing each draft's save time and trimmed text, and in edit mode a
 * checkbox per row for picking drafts. Checked rows are kept in a map keyed by data position,
 * which callers read through getCheckedPositions. setEditMode only stores the flag, so the list
 * must be bound again before checkboxes appear or disappear.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.Map;

public class ReplyTempAdapter extends BaseRVAdapter<ReplyTempBean> {
    private Context context;
    public boolean editMode = false;
    /**
     * Key and value are both the data position of a checked row. The getter returns this map
     * itself, so callers see later changes.
     */
    private ArrayMap<Integer, Integer> checkedPositions;


    public ReplyTempAdapter(Context context) {
        this.context = context;
        checkedPositions = new ArrayMap<>();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }


    public Map<Integer, Integer> getCheckedPositions() {
        return checkedPositions;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.draftbox_item, parent, false);
        return new SparseArrayViewHolder(itemView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int realPosition) {


        ReplyTempBean replyTempBean = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        if (replyTempBean != null) {
            // A null save time leaves the view's existing text.
            if (replyTempBean.getCreattime() != null) {
                viewHolder.setText(R.id.save_time_txt, replyTempBean.getCreattime());
            }

            // Null, empty or whitespace-only content shows "(无主题)"; otherwise the text is shown
            // trimmed.
            if (replyTempBean.getContent() != null && replyTempBean.getContent().trim().length() > 0) {
                viewHolder.setText(R.id.save_content_txt, replyTempBean.getContent().trim());
            } else {
                viewHolder.setText(R.id.save_content_txt, "(无主题)");
            }
        }
        CheckBox deleteCheck = (CheckBox) viewHolder.getView(R.id.draft_delete_img);
        if (editMode) {
            // The old listener, which on a recycled view may belong to another position, is
            // detached first so restoring the checked state does not change the map.
            deleteCheck.setOnCheckedChangeListener(null);
            // The checked state is restored from the map, so checks survive scrolling.
            deleteCheck.setChecked(checkedPositions.containsKey(position));
            deleteCheck.setVisibility(View.VISIBLE);
        } else {
            deleteCheck.setChecked(false);
            deleteCheck.setVisibility(View.GONE);
        }
        // Attached after the state is set, so only later user toggles update the map for this
        // position.
        deleteCheck.setOnCheckedChangeListener(new CheckChangeListener(position));
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        public CheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checking stores the position; unchecking removes it when present.
                checkedPositions.put(position, position);
            } else if (checkedPositions.containsKey(position)) {
                checkedPositions.remove(position);
            }
        }
    }

}
