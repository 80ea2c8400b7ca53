/*
 * Shows saved draft questions with their save time and trimmed description, and in edit mode adds
 * a checkbox to each row. Checked positions collect in a map that the screen reads to delete
 * drafts. setEditMode only changes the flag and clears the map on leaving edit mode; the caller
 * must refresh the list for the checkboxes to appear or hide. Selections are keyed by adapter
 * position.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.util.Map;

/**
 * 草稿箱中保存的提问：保存时间和问题描述；编辑模式下每行显示勾选框，勾选的位置记在
 * getCheckedPositions() 中供删除。
 */
public class DraftQuestionAdapter extends BaseRVAdapter<SmAskQuestionJson> {

    private final Context context;
    private final Handler handler;
    private boolean editMode = false;
    /** 勾选的位置，键与值相同 */
    private final ArrayMap<Integer, Integer> checkedPositions = new ArrayMap<>();

    public DraftQuestionAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode discards every selection; entering it keeps any existing ones.
        if (!editMode) {
            checkedPositions.clear();
        }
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
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position, int viewType) {
        SmAskQuestionJson question = getData().get(position);
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        viewHolder.setText(R.id.save_time_txt, question.getAskTime() == null ? "" : question.getAskTime());
        String content = question.getQueDes();
        // Blank or whitespace-only descriptions show a placeholder; e.g. "   " becomes (无主题).
        viewHolder.setText(R.id.save_content_txt, TextUtils.isEmpty(content) || content.trim().length() == 0
                ? "(无主题)" : content.trim());

        CheckBox deleteCheck = (CheckBox) viewHolder.getView(R.id.draft_delete_img);
        // The listener is removed before setChecked, so restoring a recycled checkbox's state does
        // not fire the previous row's listener and change the map.
        deleteCheck.setOnCheckedChangeListener(null);
        deleteCheck.setChecked(checkedPositions.containsKey(position));
        deleteCheck.setVisibility(editMode ? View.VISIBLE : View.GONE);
        deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedPositions.put(position, position);
                } else {
                    checkedPositions.remove(position);
                }
            }
        });
    }
}
