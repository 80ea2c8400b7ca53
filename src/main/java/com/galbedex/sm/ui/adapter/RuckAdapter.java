/*
 * Binds a grid of wallet entries given as maps. SimpleAdapter fills the icon, name and golds text
 * from the keys imgid, name and golds, and getView then decides whether the golds badge shows,
 * using the gold_bj entry as the badge's background drawable.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galbedex.sm.R;

import java.util.List;
import java.util.Map;

/**
 * “我的钱包”网格：每项有图标（imgid）、名称（name），以及可选的金币数角标（golds 文字，
 * gold_bj 为角标背景，0 表示没有角标）。
 */
public class RuckAdapter extends SimpleAdapter {

    public RuckAdapter(Context context, List<Map<String, Object>> items) {
        super(context, items, R.layout.item_ruck_grid, new String[]{"imgid", "name", "golds"},
                new int[]{R.id.ruck_item_icon, R.id.ruck_item_name, R.id.ruck_item_golds});
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent call has already put the golds text into the view, so the check below reads
        // the bound text.
        View view = super.getView(position, convertView, parent);
        Map<?, ?> item = (Map<?, ?>) getItem(position);
        TextView goldsView = (TextView) view.findViewById(R.id.ruck_item_golds);
        // A missing gold_bj counts as 0. The badge is hidden when the golds text is empty or
        // gold_bj is 0, so a row with text but no background id shows no badge.
        int badge = item.get("gold_bj") == null ? 0 : (Integer) item.get("gold_bj");
        if (TextUtils.isEmpty(goldsView.getText()) || badge == 0) {
            goldsView.setVisibility(View.GONE);
        } else {
            goldsView.setVisibility(View.VISIBLE);
            goldsView.setBackgroundResource(badge);
        }
        return view;
    }
}
