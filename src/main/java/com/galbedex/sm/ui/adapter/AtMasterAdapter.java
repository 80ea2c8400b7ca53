package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 专家选择列表（AtFansAdapter 为粉丝选择列表）：头像、名字和勾选框；勾选状态按位置记在 checkedStates 中，由页面在点击时更新。
 */
public class AtMasterAdapter extends BaseAdapter {

    /** 位置 → 是否已勾选 */
    public static SparseBooleanArray checkedStates = new SparseBooleanArray();

    public static class ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public CheckBox checkBox;
    }

    private final Context context;
    protected List<? extends UserBase> data = new ArrayList<>();

    public AtMasterAdapter(Context context) {
        this.context = context;
        checkedStates = new SparseBooleanArray();
    }

    public void setData(List<? extends UserBase> data) {
        this.data = data == null ? new ArrayList<UserBase>() : data;
        checkedStates.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_at_user, parent, false);
            holder = new ViewHolder();
            holder.headView = (ImageView) convertView.findViewById(R.id.at_user_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.at_user_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.at_user_check);
            convertView.findViewById(R.id.at_user_letter).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBase user = data.get(position);
        holder.nameView.setText(user.getUserName());
        ImageLoader.getInstance().load(context, HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()),
                R.drawable.icon_default_head, holder.headView);
        holder.checkBox.setChecked(checkedStates.get(position, false));
        return convertView;
    }
}
