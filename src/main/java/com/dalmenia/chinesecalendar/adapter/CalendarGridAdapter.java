/*
 * Builds the cells of one month for a seven-column grid and draws each cell as a day number with a
 * second line of text from LunarUtil. fillMonth turns a CalendarMonth into a flat list: days from
 * the previous month back to the first Sunday, every day of the month, then days of the next month
 * to finish the last week. While building the list it marks one cell as selected and records its
 * index. setSelectedPosition later moves that mark, and getView reads it through each
 * CalendarDay's selected flag.
 */
package com.dalmenia.chinesecalendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalmenia.chinesecalendar.R;
import com.dalmenia.chinesecalendar.util.LunarUtil;
import com.dalmenia.chinesecalendar.bean.CalendarDay;
import com.dalmenia.chinesecalendar.bean.CalendarMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridAdapter extends BaseAdapter {

    private static final String TAG = "CalendarGridAdapter";

    private Context context;

    private LayoutInflater inflater;

    private List<CalendarDay> days;

    /**
     * Index into days of the selected cell, counting the leading cells from the previous month.
     */
    private int selectedPosition;

    public CalendarGridAdapter(Context context, CalendarMonth month) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        Log.d(TAG, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(month.getCalendar().getTime()));
        fillMonth(month);
    }

    public void fillMonth(CalendarMonth month) {
        days = new ArrayList<CalendarDay>();
        Calendar calendar = month.getCalendar();

        // With the calendar on the month's first day, DAY_OF_WEEK runs from Sunday=1 to
        // Saturday=7, so minimumWeek - 1 cells from the previous month come before the 1st; a
        // month that starts on a Wednesday (4) gets three.
        int minimumWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Log.d(TAG, "minimumWeek " + minimumWeek);
        boolean isFill = false;
        for (int i = 1; i < minimumWeek; i++) {
            isFill = true;
            // Steps back one day at a time and inserts each day at the front, so the three days
            // end up in order: Sunday, Monday, Tuesday.
            calendar.add(Calendar.DATE, -1);
            CalendarDay prevDay = new CalendarDay(calendar.getTime(), false);
            prevDay.setCurrentMonth(false);
            days.add(0, prevDay);
        }
        Log.d(TAG, "isFill " + isFill);
        // The backward walk left the calendar in the previous month. Setting that month's first
        // day and adding one month returns it to the 1st of the shown month, and
        // setTime(getTime()) forces the fields to recompute.
        if (isFill) {
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            calendar.setTime(calendar.getTime());
            calendar.add(Calendar.MONTH, 1);
            calendar.setTime(calendar.getTime());
        }

        Calendar today = Calendar.getInstance();
        int actualMaxNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int dayOfMonth = 1; dayOfMonth <= actualMaxNum; dayOfMonth++) {
            calendar.set(Calendar.DATE, dayOfMonth);
            Date date = calendar.getTime();
            boolean selected = false;
            boolean isOnSameDay = false;
            // Only one cell is selected. In the current month it is the 1st when the month says
            // today is the first, otherwise the cell that matches today. In any other month it is
            // the 1st.
            if (month.isCurrentMonth()) {
                if (dayOfMonth == 1 && month.isFirstDayOfMonth()) {
                    isOnSameDay = true;
                    selected = true;
                    // The position is the number of leading cells plus the zero-based day: a
                    // Wednesday start with today on the 10th gives 3 + 9 = 12, which is row 1 of
                    // the grid.
                    selectedPosition = minimumWeek - 1 + dayOfMonth - 1;
                } else if (LunarUtil.isSameDay(date, today.getTime())) {
                    isOnSameDay = true;
                    selected = true;
                    selectedPosition = minimumWeek - 1 + dayOfMonth - 1;
                }
            } else if (dayOfMonth == 1) {
                selected = true;
                selectedPosition = minimumWeek - 1 + dayOfMonth - 1;
            }

            CalendarDay day = new CalendarDay(date, isOnSameDay);
            day.setSelected(selected);
            days.add(day);
        }

        // The calendar now sits on the last day of the month, and trailing cells run up to
        // Saturday. A last day on Thursday (5) gives minimumNum 6 and two cells, Friday and
        // Saturday; a last day on Saturday gives 8 and no cells.
        int minimumNum = calendar.get(Calendar.DAY_OF_WEEK) + 1;
        for (int i = minimumNum; i < 8; i++) {
            calendar.add(Calendar.DATE, 1);
            CalendarDay prevDay = new CalendarDay(calendar.getTime(), false);
            prevDay.setCurrentMonth(false);
            days.add(prevDay);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Clears the old cell's flag, sets the new cell's flag and redraws; it does nothing when the
     * index is unchanged. Both indexes must lie within days.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition != this.selectedPosition) {
            CalendarDay lastSelectedDay = days.get(this.selectedPosition);
            lastSelectedDay.setSelected(false);
            days.set(this.selectedPosition, lastSelectedDay);
            this.selectedPosition = selectedPosition;
            CalendarDay selectedDay = days.get(this.selectedPosition);
            selectedDay.setSelected(true);
            days.set(this.selectedPosition, selectedDay);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return days != null ? days.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    public CalendarDay getDay(int position) {
        // Returns null only while days is unset; an index outside the list throws from List.get.
        return days != null ? days.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled cell's ViewHolder, so the two TextViews are looked up only when a
        // cell is first inflated.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_calendar_month_grid,
                    parent, false);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_day);
            holder.chinaDayText = (TextView) convertView.findViewById(R.id.tv_china_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CalendarDay day = getDay(position);

        // A selected cell takes the today selectors. Other cells get dark text for this month and
        // grey text for the neighbouring months.
        if (day.isSelected()) {
            holder.dayText.setTextColor(context.getResources().getColorStateList(
                    R.color.calendar_today_text_color_selector));
            holder.dayText.setBackgroundResource(R.drawable.calendar_today_text_bg_selector);
        } else {
            if (day.isCurrentMonth()) {
                holder.dayText.setTextColor(Color.parseColor("#080808"));
            } else {
                holder.dayText.setTextColor(Color.parseColor("#969696"));
            }
            holder.dayText.setBackgroundResource(R.drawable.calendar_other_day_text_bg_selector);
        }

        // Disabled days turn off the number and hide the second line. The else branch restores
        // both, because a recycled view keeps whatever state it was last given.
        if (day.isDisabled()) {
            holder.dayText.setEnabled(false);
            holder.chinaDayText.setVisibility(View.GONE);
        } else {
            holder.dayText.setEnabled(true);
            holder.chinaDayText.setVisibility(View.VISIBLE);
        }
        Date date = day.getDate();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Date.getDate() gives the day of the month, so only the number is shown. The second line
        // comes from a LunarUtil built on a Calendar set to the same day.
        holder.dayText.setText(String.valueOf(date.getDate()));
        holder.chinaDayText.setText(new LunarUtil(cal).toString());

        return convertView;
    }

    private class ViewHolder {
        TextView dayText;
        TextView chinaDayText;
    }

}
