/*
 * Adds to AtMasterAdapter a way to pre-check the rows whose user id appears in an already selected
 * list.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;

import com.galbedex.base.dao.entity.UserBase;

import java.util.List;

/**
 * @ 粉丝选择列表：和 AtMasterAdapter 一样显示头像、名字和勾选框，另可把已选的用户标为勾选。
 */
public class AtFansAdapter extends AtMasterAdapter {

    public AtFansAdapter(Context context) {
        super(context);
    }

    /**
     * 把已选中的用户（按 userId）标为勾选
     */
    public void markSelected(List<UserBase> selectedUsers) {
        if (selectedUsers == null) {
            return;
        }
        // Each row is compared with each selected user; a match only sets its position to true, so
        // rows that are already checked stay checked.
        for (int i = 0; i < data.size(); i++) {
            for (UserBase selected : selectedUsers) {
                if (selected.getUserId() == data.get(i).getUserId()) {
                    checkedStates.put(i, true);
                    break;
                }
            }
        }
    }
}
