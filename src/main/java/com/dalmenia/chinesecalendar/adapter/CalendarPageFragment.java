/*
 * Shows one month of the pager as a seven-column grid and picks the month from its page index,
 * with page 500 as the current month. onCreate builds the CalendarMonth and its
 * CalendarGridAdapter. onCreateView creates the grid, and after the first layout it measures the
 * grid, one row, and the offset of the selected row. A tap moves the selection, passes the row
 * offset and row height to the CalendarLayout if one is set, and then reports the selected date to
 * the listener.
 */
package com.dalmenia.chinesecalendar.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalmenia.chinesecalendar.util.DensityUtil;
import com.dalmenia.chinesecalendar.bean.CalendarMonth;
import com.dalmenia.chinesecalendar.widget.CalendarGridView;
import com.dalmenia.chinesecalendar.widget.CalendarLayout;
import com.dalmenia.chinesecalendar.widget.CalendarMonthView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarPageFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_PAGE = "page";

    private static final String TAG = CalendarPageFragment.class.getSimpleName();
    private CalendarGridAdapter adapter;

    private CalendarLayout calendarLayout;

    private CalendarMonth month;

    private Date currentMonthDate;

    private Date startDate;

    private Date endDate;

    private int page;

    /**
     * Set directly on the instance rather than through the arguments Bundle, so only this object
     * holds it.
     */
    private CalendarMonthView.DateSelectListener dateSelectedListener;

    private GridView gridView;

    /**
     * These three are set in the first layout pass: gridHeight is the grid's measured height,
     * pinnedHeight is one cell's height, and insertHeight is the top of the selected row (row ×
     * pinnedHeight). All three read 0 before that pass.
     */
    private int gridHeight;

    private int insertHeight;

    private int pinnedHeight;

    /**
     * Puts the page into the arguments so onCreate can read it back; the listener is set on the
     * fragment directly.
     */
    public static CalendarPageFragment newInstance(int page, CalendarMonthView.DateSelectListener dateSelectedListener) {

            CalendarPageFragment fragment = new CalendarPageFragment();
            fragment.setDateSelectedListener(dateSelectedListener);
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE, page);
            fragment.setArguments(args);
            return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt(ARG_PAGE);

        month = createMonth(page);
        // Read before the adapter is built, so the date is taken before fillMonth moves the
        // calendar that month.getCalendar() returns.
        currentMonthDate = month.getCalendar().getTime();
        adapter = new CalendarGridAdapter(getContext(), month);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridView gvCalendar = new CalendarGridView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gvCalendar.setBackgroundColor(getResources().getColor(android.R.color.white));
        gvCalendar.setLayoutParams(lp);
        // The minimum height is 160dp, and seven columns give one row per week.
        gvCalendar.setMinimumHeight(DensityUtil.dip2px(getContext(), 160.0F));
        gvCalendar.setNumColumns(7);
        gridView = gvCalendar;
        gridView.setAdapter(adapter);

        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removes itself first so the measuring runs only once, on the first layout.
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                gridHeight = gridView.getMeasuredHeight();
                Log.e(TAG, page + " gvCalendarHeight " + gridHeight);
                View view = gridView.getChildAt(0);
                if (null == view) {
                    // If no child has been laid out yet, a cell is inflated through the adapter so
                    // its height can be read.
                    view = adapter.getView(0, null, gridView);
                }
                if (null == view) {
                    Log.e(TAG, "null firstChild when onGlobalLayout ");
                }else {
                    pinnedHeight =  view.getMeasuredHeight();
                    int floor = adapter.getSelectedPosition();
                    Log.e(TAG, " selectLocation " + floor);
                    // Finds the selected cell's row: position 12 gives floor(12 / 7) = 1, so
                    // insertHeight equals one row height.
                    int floor1 = (int) Math.floor(floor / 7.0);
                    Log.e(TAG, " row " + floor1);
                    insertHeight = floor1 * pinnedHeight;
                    Log.e(TAG, "pinnedHeight " + pinnedHeight + " insertHeight " + insertHeight);

                }
            }
        });

        gridView.setOnItemClickListener(this);
        return gridView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Computed from the tapped position before the selection moves, so calendarLayout receives
        // the offset of the new row.
        insertHeight = (int) Math.floor(position / 7.0) * pinnedHeight;
        adapter.setSelectedPosition(position);
        if (null != calendarLayout) {
            calendarLayout.setOffsets(insertHeight, pinnedHeight);
        }
        // Runs after setSelectedPosition, so getSelectedDate already returns the tapped day.
        if (null != dateSelectedListener) {
            dateSelectedListener.onDateSelected(getSelectedDate());
        }
    }


    /**
     * Returns null before onCreate has created the adapter.
     */
    public Date getSelectedDate() {
        Date selectedDate = null;
        if (null != adapter) {
            int selectedPosition = adapter.getSelectedPosition();
            selectedDate = adapter.getDay(selectedPosition).getDate();
        }
        return selectedDate;
    }


    public void setCalendarLayout(CalendarLayout calendarLayout) {
        this.calendarLayout = calendarLayout;
    }

    public int getSelectedPosition() {
        // Returns 0 before onCreate.
        return adapter != null ? adapter.getSelectedPosition() : 0;
    }


    public int getGridHeight() {
        return gridHeight;
    }

    public int getInsertHeight() {
        return insertHeight;
    }

    public int getPinnedHeight() {
        return pinnedHeight;
    }

    /**
     * Returns the first day, at midnight, of the month that lies pagePosition - 500 months from
     * now, with weeks starting on Sunday. isFirstDayOfMonth says whether today is the 1st on every
     * page, and the month is marked current only for page 500. Months are added before the day is
     * set to the 1st, so from the 15th, page 498 moves back two months to the 15th and then to the
     * 1st.
     */
    public static CalendarMonth createMonth(int pagePosition) {
        Calendar firstDayOfMonth = Calendar.getInstance();
        firstDayOfMonth.set(Calendar.MILLISECOND, 0);
        firstDayOfMonth.set(Calendar.SECOND, 0);
        firstDayOfMonth.set(Calendar.MINUTE, 0);
        firstDayOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfMonth.setFirstDayOfWeek(Calendar.SUNDAY);

        int firstDay = firstDayOfMonth.getActualMinimum(Calendar.DAY_OF_MONTH);
        boolean isFirstDayOfMonth = firstDayOfMonth.get(Calendar.DAY_OF_MONTH) == firstDay;
        boolean isToday = false;
        // page 500 is the current month
        int monthOffset = pagePosition - 500;
        if (monthOffset != 0) {
            isToday = false;
            firstDayOfMonth.add(Calendar.MONTH, monthOffset);
            // setTime(getTime()) forces the shifted fields to recompute before the day is changed.
            firstDayOfMonth.setTime(firstDayOfMonth.getTime());
        }else{
            isToday = true;
        }
        Log.d(TAG, pagePosition + " month1 is = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(firstDayOfMonth.getTime()));
        if (!isFirstDayOfMonth) {
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, firstDay);
            firstDayOfMonth.setTime(firstDayOfMonth.getTime());
        }
        Log.d(TAG, pagePosition + " month2 is = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(firstDayOfMonth.getTime()));
        CalendarMonth calendarMonth = new CalendarMonth(firstDayOfMonth, isFirstDayOfMonth);

        calendarMonth.setCurrentMonth(isToday);

        return calendarMonth;
    }


    private void computeDateRange(Date monthDate) {

        Log.d(TAG, page + " startLoadTestUserData monthDate = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(monthDate.getTime()));

        Calendar instance = Calendar.getInstance();
        instance.setTime(monthDate);
        instance.set(Calendar.DAY_OF_WEEK, 1);
        startDate = instance.getTime();
        Log.d(TAG, page + " startLoadTestUserData start = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startDate.getTime()));

        Calendar instance2 = Calendar.getInstance();
        instance2.setTime(monthDate);
        instance2.add(Calendar.MONTH, 1);
        instance2.add(Calendar.DATE, -1);
        instance2.set(Calendar.DAY_OF_WEEK, 7);

        endDate = instance2.getTime();
        Log.d(TAG, page + " startLoadTestUserData end = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(endDate.getTime()));
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Set in onCreate; null before that.
     */
    public Date getCurrentMonthDate() {
        return currentMonthDate;
    }

    public void setDateSelectedListener(CalendarMonthView.DateSelectListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }
}
