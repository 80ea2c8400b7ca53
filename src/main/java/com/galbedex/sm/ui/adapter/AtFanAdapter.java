/*
 * Reuses AtUserAdapter unchanged, so fan rows get the same letter grouping and check state.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;

/**
 * @ 我的粉丝列表：和 AtUserAdapter 一样按首字母分组显示头像和名字，已选的打勾。
 */
public class AtFanAdapter extends AtUserAdapter {

    public AtFanAdapter(Context context) {
        super(context);
    }
}
