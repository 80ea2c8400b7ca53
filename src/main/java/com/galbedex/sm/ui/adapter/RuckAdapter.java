package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.sm.R;

import java.util.List;
import java.util.Map;

/**
 * “我的钱包”网格：每项有图标（imgid）、名称（name），以及可选的金币数角标（golds 文字，
 * gold_bj 为角标背景，0 表示没有角标）。
 */
public class RuckAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, Object>> items;

    public RuckAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ruck_grid, parent, false);
        }
        Map<String, Object> item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.ruck_item_icon)).setImageResource((Integer) item.get("imgid"));
        ((TextView) convertView.findViewById(R.id.ruck_item_name)).setText((String) item.get("name"));
        TextView goldsView = (TextView) convertView.findViewById(R.id.ruck_item_golds);
        String golds = (String) item.get("golds");
        int badge = item.get("gold_bj") == null ? 0 : (Integer) item.get("gold_bj");
        if (TextUtils.isEmpty(golds) || badge == 0) {
            goldsView.setVisibility(View.GONE);
        } else {
            goldsView.setVisibility(View.VISIBLE);
            goldsView.setText(golds);
            goldsView.setBackgroundResource(badge);
        }
        return convertView;
    }
}
