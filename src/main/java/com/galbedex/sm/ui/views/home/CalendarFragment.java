/*
 * Shows one month of a paged calendar grid and loads the almanac entries for the weeks that month
 * covers. The page number picks the month as an offset from page 500, the current month. onCreate
 * builds the month and the adapter, and onCreateView posts a handler message so that loadMonthData
 * runs after the view is returned. A one-shot layout listener measures the row heights. Entries
 * come from the local store when at least 28 exist for the range; otherwise a remote request's
 * callback saves them and stores them. The host must be a DailySignInActivity, which receives the
 * selected entry and the collapse heights.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.CalendarMonth;
import com.galbedex.base.dao.entity.HuangliJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.UiCallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.CalendarGridAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description :日历
 */
public class CalendarFragment extends com.trello.rxlifecycle2.components.support.RxFragment implements AdapterView.OnItemClickListener {
    private static final String ARG_PAGE = "page";
    private static final String TAG = CalendarFragment.class.getSimpleName();
    /**
     * Pager position: 500 is the current month, and each step away from it shifts the month by
     * one.
     */
    private int page;
    private GridView gridView;
    private CalendarGridAdapter adapter;
    private DailySignInActivity activity;
    /**
     * Almanac entries indexed by grid position; null until they are loaded and while a remote
     * request is pending.
     */
    private ArrayList<HuangliJson> huangliList;
    /**
     * Message 0 loads the month holding selectedDate. Because onCreateView sends it, the load runs
     * on a later pass of the main loop, after the view exists.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadMonthData(selectedDate);
                    break;
            }
            return true;
        }
    });
    /**
     * gridHeight is the grid's measured height and pinnedHeight is the height of one cell row.
     * insertHeight is the number of rows above the selected cell times that row height.
     */
    private int gridHeight;
    private int insertHeight;
    private int pinnedHeight;
    private CalendarMonth calendarMonth;
    private Date selectedDate;
    private UserSystem userSystem;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CalendarFragment newInstance(int sectionNumber, UserSystem userSystem) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, sectionNumber);
        args.putSerializable("UserSystem", userSystem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws unless the host activity is a DailySignInActivity, and the rest of the
        // fragment relies on that type.
        this.activity = (DailySignInActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt(ARG_PAGE);
        userSystem = (UserSystem) getArguments().getSerializable("UserSystem");
        calendarMonth = createCalendarMonth(page);
        // The built month sits at midnight, normally on its first day, so this date seeds the
        // month load.
        selectedDate = calendarMonth.getmCalendar().getTime();
        adapter = new CalendarGridAdapter(activity, calendarMonth);
        // A refresh broadcast goes out as each page is created.
        Intent intent = new Intent("com.tomome.dailySignIn.refresh");
        getActivity().sendBroadcast(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_calendar_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_calendar);
        gridView.setAdapter(adapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //gridView有高度后，获取
                gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The listener removed itself just above, so these measurements are taken once, on
                // the first layout that gives the grid a height.
                gridHeight = gridView.getMeasuredHeight();
                Log.e(TAG, page + " gvCalendarHeight " + gridHeight);

                View firstChild = gridView.getChildAt(0);
                // Before any cells are drawn the grid has no children, so a fresh view from the
                // adapter is used to read a row height.
                if (firstChild == null) {
                    //第一次加载，还未绘制
                    firstChild = adapter.getView(0, null, gridView);
                }

                if (firstChild == null) {
                    Log.e(TAG, "null firstChild when onGlobalLayout ");
                } else {
                    pinnedHeight = firstChild.getMeasuredHeight();
                    int selectLocation = adapter.getSelectedPosition();
                    Log.e(TAG, " selectLocation " + selectLocation);
                    // A row holds seven cells. Position 16 gives 16 / 7.0 = 2.28, which floors to
                    // row 2, so insertHeight is two row heights.
                    int row = (int) Math.floor(selectLocation / 7.0);
                    Log.e(TAG, " row " + row);
                    insertHeight = row * pinnedHeight;
                    Log.e(TAG, "pinnedHeight " + pinnedHeight + " insertHeight " + insertHeight);
                }
            }
        });

        gridView.setOnItemClickListener(this);
        handler.obtainMessage(0).sendToTarget();
        return view;
    }

    /**
     * Recomputes the clicked row's offset (for example, position 20 lies in row 2) and marks the
     * cell as selected. It hands both heights to the activity, then shows that day's entry, or
     * null when the list is missing or too short.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //重新设置展开行的高度
        insertHeight = (int) Math.floor(position / 7.0) * pinnedHeight;

        adapter.setSelectedPosition(position);
        activity.setCollapseHeights(insertHeight, pinnedHeight);

        HuangliJson selectedHuangliJson = null;
        if (huangliList != null && position < huangliList.size()) {
            selectedHuangliJson = huangliList.get(position);
        }
        activity.showDayAlmanac(selectedHuangliJson);
        activity.updateDateHeader();
    }

    /**
     * Entry for the selected cell, or null while no list is loaded or while the selection lies
     * past the list's end.
     */
    public HuangliJson getSelectedHuangli() {
        HuangliJson selectedHuangliJson = null;
        if (adapter != null) {
            int selectLocation = adapter.getSelectedPosition();
            if (huangliList != null && selectLocation < huangliList.size()) {
                selectedHuangliJson = huangliList.get(selectLocation);
            }
        }
        return selectedHuangliJson;
    }

    /**
     * Reads the date of the adapter's day at the selected position; the result is null only before
     * the adapter exists.
     */
    public Date getSelectedDate() {
        Date date = null;
        if (adapter != null) {
            int selectLocation = adapter.getSelectedPosition();
            date = adapter.getDayAt(selectLocation).getmDate();
        }
        return date;
    }

    public ArrayList<HuangliJson> getHuangliList() {
        return huangliList;
    }

    /**
     * Returns 0 when no list is loaded or when the selection lies beyond the list.
     */
    public int getSelectedPosition() {
        int selectedPosition = 0;
        if (adapter != null) {
            int selectLocation = adapter.getSelectedPosition();
            if (huangliList != null && selectLocation < huangliList.size()) {
                selectedPosition = selectLocation;
            }
        }
        return selectedPosition;
    }

    public int getGridHeight() {
        Log.e(TAG, page + " getGvCalendarHeight " + gridHeight);
        return gridHeight;
    }

    public int getInsertHeight() {
        return insertHeight;
    }

    public int getPinnedHeight() {
        return pinnedHeight;
    }

    /**
     * Builds the month for a pager page at midnight. getActualMinimum gives the month's first day,
     * and the flag is set only when today is that day. The month is shifted by page minus 500 and
     * then, unless the flag was set, moved to that first day. For example, page 502 on the 15th
     * moves two months ahead and then back to the 1st.
     */
    public static CalendarMonth createCalendarMonth(int page) {
        boolean currentMonth = false;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        int today = cal.getActualMinimum(Calendar.DAY_OF_MONTH);
        if (cal.get(Calendar.DAY_OF_MONTH) == today) {
            currentMonth = true;
        }
        // page 500 is the current month
        int offset = page - 500;
        if (offset != 0) {
            cal.add(Calendar.MONTH, offset);
            // Reading the time and setting it back makes the calendar recompute its fields before
            // the next set.
            cal.setTime(cal.getTime());
        }
        Log.d(TAG, page + " month1 is = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()));
        if (!currentMonth) {
            cal.set(Calendar.DAY_OF_MONTH, today);
            cal.setTime(cal.getTime());
        }
        Log.d(TAG, page + " month2 is = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()));
        CalendarMonth calendarMonth = new CalendarMonth(cal, currentMonth);
        // The current flag marks only page 500, independent of the day flag passed to the
        // constructor.
        calendarMonth.setCurrent(offset == 0);
        return calendarMonth;
    }

    /**
     * Covers every full week the month touches, from the Sunday on or before its first day to the
     * Saturday on or after its last day. Fewer than 28 local entries (less than four weeks) means
     * the store lacks the month. In that case the list is cleared and the month is requested by
     * its year-month string; otherwise the local list is used at once.
     */
    private void loadMonthData(Date monthDate) {
        Log.d(TAG, page + " startLoadTestUserData monthDate = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(monthDate.getTime()));
        Calendar start = Calendar.getInstance();
        start.setFirstDayOfWeek(Calendar.SUNDAY);
        start.setTime(monthDate);
        // With Sunday as the first day, day-of-week 1 moves back within the same week, so a month
        // that starts on a Wednesday starts the range three days earlier.
        start.set(Calendar.DAY_OF_WEEK, 1);
        Date start_date = start.getTime();
        Log.d(TAG, page + " startLoadTestUserData start = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(start_date.getTime()));

        Calendar end = Calendar.getInstance();
        end.setFirstDayOfWeek(Calendar.SUNDAY);
        end.setTime(monthDate);
        // One month later minus one day is the month's last day, which is then moved forward to
        // that week's Saturday.
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        end.set(Calendar.DAY_OF_WEEK, 7);
        Date end_date = end.getTime();
        Log.d(TAG, page + " startLoadTestUserData end = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end_date.getTime()));
        ArrayList<HuangliJson> localHuangliList = (ArrayList<HuangliJson>) NetManagers.getHuangliManager().loadHuangli(start_date.getTime(), end_date.getTime());
        if (localHuangliList == null || localHuangliList.size() == 0 || localHuangliList.size() < 28) {
            huangliList = null;
            String time = new SimpleDateFormat("yyyy-MM").format(monthDate.getTime());
            NetManagers.getPostObject().getAlmanac(activity, userSystem.getUserId(), time, new LoadMonthCallback(this, 0));
        } else {
            Log.d(TAG, page + " " + localHuangliList.get(0).getGongliriqi());
            Log.d(TAG, page + " " + localHuangliList.get(localHuangliList.size() - 1).getGongliriqi());
            huangliList = localHuangliList;
            // On this local path only the current-month page pushes its selected entry to the
            // activity; the remote callback does so for every page.
            if (page == 500) {
                int selectLocation = adapter.getSelectedPosition();
                activity.showChildAlmanac(page, selectLocation < huangliList.size() ? huangliList.get(selectLocation) : null);
            }
        }
    }

    /**
     * Keeps the response body and, once the request ends, parses it into the outer fragment's
     * list. Type 0 is the month load and the only type handled.
     */
    private class LoadMonthCallback extends UiCallback {
        private String responseBody;
        private int type;

        public LoadMonthCallback(com.trello.rxlifecycle2.components.support.RxFragment fragment, int type) {
            super(fragment);
            this.type = type;
        }

        /**
         * Failures are ignored, so huangliList stays null until another load runs.
         */
        @Override
        protected void showFailure(okhttp3.Call call, Exception e) {

        }

        @Override
        public void handleResponse(okhttp3.Call call, String s) throws IOException {
            this.responseBody = s;
        }

        @Override
        public void onFinished() {
            Log.d(TAG, type + " " + responseBody);
            switch (type) {
                case 0:
                    // Bodies that match SMTextUtils.isEmail, or that equal "-1" or "1", carry no
                    // entries and end the callback with the list still null.
                    if (SMTextUtils.isEmail(responseBody) || "-1".equals(responseBody) || "1".equals(responseBody)) {
                        return;
                    }
                    ArrayList<HuangliJson> remoteList = GsonSingleton.getInstance().fromJson(responseBody, new TypeToken<ArrayList<HuangliJson>>() {
                    }.getType());
                    if (remoteList != null && remoteList.size() > 0) {
                        //存数据
                        NetManagers.getHuangliManager().saveHuangli(activity, remoteList);
                        // Once the entries are saved, later loads of this range can take the local
                        // path instead of the network.
                        huangliList = remoteList;

                        int selectLocation = adapter.getSelectedPosition();
                        // A selection past the end of the fetched list shows no entry rather than
                        // indexing out of range.
                        if (selectLocation >= huangliList.size()) {
                            activity.showChildAlmanac(page, null);
                        } else {
                            activity.showChildAlmanac(page, huangliList.get(selectLocation));

                        }
                    }
                    break;
            }
        }
    }
}
