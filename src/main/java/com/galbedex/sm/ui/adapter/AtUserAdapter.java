/*
 * Lists users for @-selection, putting a letter header before the first user of each initial and
 * ticking users whose id, as a string, is in NewAskAtActivity.selectedIds. Headers assume the list
 * is already sorted by getLetter: a header shows only where a row's letter differs from the
 * previous row's. getPositionForSection uses the same getLetter, so an index bar can jump to the
 * first row of a letter. Subclasses reuse getView and the ViewHolder stored in each row's tag.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.galbedex.sm.ui.NewAskAtActivity;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ 认证专家列表（AtFanAdapter 为我的粉丝列表）：按首字母分组显示头像和名字，已选（NewAskAtActivity.selectedIds 中）的打勾。
 */
public class AtUserAdapter extends BaseAdapter {

    public static class ViewHolder {
        public ImageView headView;
        public TextView nameView;
        public TextView letterView;
        public CheckBox checkBox;
    }

    private final Context context;
    /**
     * Protected so subclasses can read the rows; setData keeps it non-null.
     */
    protected List<? extends UserBase> data = new ArrayList<>();

    public AtUserAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<? extends UserBase> data) {
        // A null list becomes an empty one, so getCount and getView need no null checks.
        this.data = data == null ? new ArrayList<UserBase>() : data;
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
            holder.letterView = (TextView) convertView.findViewById(R.id.at_user_letter);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.at_user_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserBase user = data.get(position);
        char letter = getLetter(user.getUserName());
        // Example: rows with letters A, A, B get headers on rows 0 and 2 only.
        if (position == 0 || getLetter(data.get(position - 1).getUserName()) != letter) {
            holder.letterView.setVisibility(View.VISIBLE);
            holder.letterView.setText(String.valueOf(letter));
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(user.getUserName());
        ImageLoader.getInstance().load(context, HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()),
                R.drawable.icon_default_head, holder.headView);
        // Ids are compared as strings, so selectedIds must hold String.valueOf(userId) values.
        holder.checkBox.setChecked(NewAskAtActivity.selectedIds != null
                && NewAskAtActivity.selectedIds.contains(String.valueOf(user.getUserId())));
        return convertView;
    }

    /**
     * 名字的首字母（大写）：汉字取拼音首字母，英文字母取本身，其余为 '#'
     */
    private static char getLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return '#';
        }
        char c = name.charAt(0);
        // 0x4e00 to 0x9fa5 is the common CJK ideograph range; the first letter of the first pinyin
        // reading is used, and a character with no reading stays as it is and falls through to
        // '#'.
        if (c >= 0x4e00 && c <= 0x9fa5) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                c = pinyins[0].charAt(0);
            }
        }
        c = Character.toUpperCase(c);
        // Digits, symbols and non-Latin letters all map to '#'; e.g. "7up" gives '#' and "bob"
        // gives 'B'.
        return (c >= 'A' && c <= 'Z') ? c : '#';
    }

    /**
     * 第一个首字母为 section 的位置，没有时为 -1
     */
    public int getPositionForSection(char section) {
        // A linear scan that returns -1 when no row has that letter, so the caller must check the
        // result before scrolling.
        char target = Character.toUpperCase(section);
        for (int i = 0; i < getCount(); i++) {
            if (getLetter(data.get(i).getUserName()) == target) {
                return i;
            }
        }
        return -1;
    }
}
