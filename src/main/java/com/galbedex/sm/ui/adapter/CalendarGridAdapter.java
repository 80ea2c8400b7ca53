/*
 * Builds one month's grid in the constructor and serves it as adapter items. fillMonth fills days
 * with the end of the previous month, every day of the month and the start of the next month, so
 * the count is always a multiple of seven, and it also picks the initial selection.
 * setSelectedPosition moves the single selected flag and redraws. getView styles the selected day
 * with selector resources, grays days outside the month, and shows the lunar date under the
 * Gregorian day.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmenia.chinesecalendar.util.LunarUtil;
import com.galbedex.base.dao.entity.CalendarMonth;
import com.galbedex.sm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 签到日历的月份网格（周日开头，7 列）：上月末尾几天、本月每一天、下月开头几天补满最后一行。
 * 本月页默认选中今天，其它月份默认选中 1 号；每格显示公历日和农历日。
 */
public class CalendarGridAdapter extends BaseAdapter {

    /**
     * 网格中的一天
     */
    public static class CalendarDay {
        private final Date mDate;
        private final boolean currentMonth;
        private final boolean today;
        /**
         * Only the adapter changes this; at most one day, the one at selectedPosition, has it set.
         */
        private boolean selected;

        CalendarDay(Date date, boolean currentMonth, boolean today) {
            this.mDate = date;
            this.currentMonth = currentMonth;
            this.today = today;
        }

        public Date getmDate() {
            return mDate;
        }

        public boolean isCurrentMonth() {
            return currentMonth;
        }

        public boolean isToday() {
            return today;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    private final Context context;
    private final LayoutInflater inflater;
    private final List<CalendarDay> days = new ArrayList<>();
    private int selectedPosition;

    public CalendarGridAdapter(Context context, CalendarMonth month) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        fillMonth(month);
    }

    private void fillMonth(CalendarMonth month) {
        // Cloned so that set and add below do not move the caller's month calendar.
        Calendar calendar = (Calendar) month.getmCalendar().clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Number of previous-month cells before day 1, from 0 for Sunday to 6 for Saturday; e.g. a
        // month starting on Wednesday (DAY_OF_WEEK 4) gets 3 leading cells.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        Calendar cursor = (Calendar) calendar.clone();
        cursor.add(Calendar.DATE, -leading);
        for (int i = 0; i < leading; i++) {
            days.add(new CalendarDay(cursor.getTime(), false, false));
            cursor.add(Calendar.DATE, 1);
        }

        Calendar now = Calendar.getInstance();
        boolean thisMonth = now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The default selection is day 1, at index leading; when viewing the current month,
        // today's index replaces it.
        selectedPosition = leading;
        for (int day = 1; day <= maxDay; day++) {
            boolean isToday = thisMonth && now.get(Calendar.DAY_OF_MONTH) == day;
            days.add(new CalendarDay(cursor.getTime(), true, isToday));
            if (isToday) {
                selectedPosition = leading + day - 1;
            }
            cursor.add(Calendar.DATE, 1);
        }

        // Pads the last row with next-month days; e.g. 3 leading cells plus 31 days make 34 cells,
        // which grow to 35.
        while (days.size() % 7 != 0) {
            days.add(new CalendarDay(cursor.getTime(), false, false));
            cursor.add(Calendar.DATE, 1);
        }
        days.get(selectedPosition).selected = true;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Positions out of range or equal to the current selection are ignored, so they trigger no
        // refresh.
        if (position < 0 || position >= days.size() || position == selectedPosition) {
            return;
        }
        days.get(selectedPosition).selected = false;
        selectedPosition = position;
        days.get(selectedPosition).selected = true;
        notifyDataSetChanged();
    }

    public CalendarDay getDayAt(int position) {
        return days.get(position);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return getDayAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_month_grid, parent, false);
        }
        TextView dayText = (TextView) convertView.findViewById(R.id.tv_day);
        TextView chinaDayText = (TextView) convertView.findViewById(R.id.tv_china_day);
        CalendarDay day = getDayAt(position);
        if (day.isSelected()) {
            dayText.setTextColor(context.getResources().getColorStateList(R.color.calendar_today_text_color_selector));
            dayText.setBackgroundResource(R.drawable.calendar_today_text_bg_selector);
        } else {
            // Padding days from other months are drawn gray and days of this month near-black.
            dayText.setTextColor(day.isCurrentMonth() ? Color.parseColor("#080808") : Color.parseColor("#969696"));
            dayText.setBackgroundResource(R.drawable.calendar_other_day_text_bg_selector);
        }
        // A fresh Calendar per cell only reads the day of month and feeds LunarUtil.
        Calendar cal = Calendar.getInstance();
        cal.setTime(day.getmDate());
        dayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        chinaDayText.setText(new LunarUtil(cal).toString());
        return convertView;
    }
}
