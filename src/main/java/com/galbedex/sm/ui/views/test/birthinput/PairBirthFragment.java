/*
 * Collects names and birth dates and times for two people and turns them into one parameter map.
 * The first person is sent with sex 1 and plain keys, the second with sex 0 and keys ending in 1.
 * Each person has a separate radio pair, date and time fields, and DateTimeDialog. onClick routes
 * by view id to the matching dialog, and that dialog's dismissal result is parsed into that
 * person's fields. validate() always returns true after substituting defaults, and must run before
 * getParams(), which reads the values it set and converts any solar date through CalendarUtil.
 */
package com.galbedex.sm.ui.views.test.birthinput;

import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.chinesealmanac.CalendarUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.sm.R;

import java.util.Calendar;
import java.util.Map;

/**
 *
 * 姻缘测状生辰输入表单
 *
 *
 */
public class PairBirthFragment extends BaseFragment implements View.OnClickListener,TestInputForm{
    EditText nameEt;
    RadioButton lunarRb;
    RadioButton calendarRb;
    EditText yearEt;
    EditText monthEt;
    EditText dayEt;
    EditText timeEt;
    LinearLayout birthdayLayout;
    EditText femaleNameEt;
    RadioButton femaleLunarRb;
    RadioButton femaleCalendarRb;
    EditText femaleYearEt;
    EditText femaleMonthEt;
    EditText femaleDayEt;
    EditText femaleTimeEt;
    LinearLayout femaleBirthdayLayout;
    /**
     * First person's birth date parts, zero until picked; validate() fills a zero year, month or
     * day from the field's hint, while hour and minute stay 0 if no time is picked.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Second person's counterparts, filled the same way by femaleDialog and validate().
     */
    private int femaleYear;
    private int femaleMonth;
    private int femaleDay;
    private int femaleHour;
    private int femaleMinute;
    /**
     * Trimmed names set in validate(), replaced with a fixed placeholder when blank.
     */
    private String name;
    private String femaleName;
    /**
     * Two separate dialogs, so each person's pick stays in its own instance and each dismiss
     * listener reads only its own result.
     */
    private DateTimeDialog dialog;
    private DateTimeDialog femaleDialog;
    /**
     * True when that person's date is lunar; kept in step by the radio listeners, the dialog
     * results and validate(), and deciding the dialog mode and whether getParams() converts the
     * date.
     */
    private boolean isLunar= true;
    private boolean isFemaleLunar= true;
    @Override
    public int getLayoutID() {
        return R.layout.include_input_type2;
    }

    @Override
    protected void initViewsAndEvents(View parentView) {
        initViews(parentView);
        dialog = new DateTimeDialog.Builder(getContext()).selecetFutureTime(false).create();
        // The second dialog is built with the same options as the first.
        femaleDialog = new DateTimeDialog.Builder(getContext()).selecetFutureTime(false).create();
        lunarRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isLunar = isChecked;
            }
        });

        // Only the lunar buttons are listened to; when one is unchecked, its flag becomes false.
        femaleLunarRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFemaleLunar = isChecked;
            }
        });
    }

    private void initViews(View parentView) {
        nameEt = (EditText)parentView.findViewById(R.id.test_input_name_et);
        lunarRb = (RadioButton)parentView.findViewById(R.id.test_input_lunar_rb);
        calendarRb = (RadioButton)parentView.findViewById(R.id.test_input_calendar_rb);
        yearEt = (EditText)parentView.findViewById(R.id.test_input_year_et);
        monthEt = (EditText)parentView.findViewById(R.id.test_input_month_et);
        dayEt = (EditText)parentView.findViewById(R.id.test_input_day_et);
        timeEt = (EditText)parentView.findViewById(R.id.test_input_time_et);
        birthdayLayout = (LinearLayout)parentView.findViewById(R.id.test_input_birthday_layout);
        femaleNameEt = (EditText)parentView.findViewById(R.id.test_input_female_name_et);
        femaleLunarRb = (RadioButton)parentView.findViewById(R.id.test_input_lunar_female_rb);
        femaleCalendarRb = (RadioButton)parentView.findViewById(R.id.test_input_calendar_female_rb);
        femaleYearEt = (EditText)parentView.findViewById(R.id.test_input_year_female_et);
        femaleMonthEt = (EditText)parentView.findViewById(R.id.test_input_month_female_et);
        femaleDayEt = (EditText)parentView.findViewById(R.id.test_input_day_female_et);
        femaleTimeEt = (EditText)parentView.findViewById(R.id.test_input_time_female_et);
        femaleBirthdayLayout = (LinearLayout)parentView.findViewById(R.id.test_input_birthday_female_layout);

        // The row and every date and time field of each person share this click handler; onClick
        // tells them apart by view id.
        parentView.findViewById(R.id.test_input_year_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_month_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_day_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_time_et).setOnClickListener(this);

        parentView.findViewById(R.id.test_input_birthday_layout).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_birthday_female_layout).setOnClickListener(this);

        parentView.findViewById(R.id.test_input_year_female_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_month_female_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_day_female_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_time_female_et).setOnClickListener(this);
    }


    @Override
    public void setTest(SmPayTest test) {

    }

    @Override
    public boolean validate() {
        // Never rejects input: blank names get a placeholder and unpicked dates take their hints,
        // so it returns true unless a hint is not a plain integer, in which case parseInt throws.
        name = nameEt.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            name="匿名";
        }
        if(year==0){
            year= Integer.parseInt(yearEt.getHint().toString().trim());
        }
        if(month==0){
            month= Integer.parseInt(monthEt.getHint().toString().trim());
        }
        if(day==0){
            day= Integer.parseInt(dayEt.getHint().toString().trim());
        }
        // The radio state is re-read here so getParams() sees the final choice for each person.
        isLunar=lunarRb.isChecked();
        femaleName = femaleNameEt.getText().toString().trim();
        if(TextUtils.isEmpty(femaleName)){
            femaleName="匿名";
        }
        if(femaleYear==0){
            femaleYear= Integer.parseInt(femaleYearEt.getHint().toString().trim());
        }
        if(femaleMonth==0){
            femaleMonth= Integer.parseInt(femaleMonthEt.getHint().toString().trim());
        }
        if(femaleDay==0){
            femaleDay= Integer.parseInt(femaleDayEt.getHint().toString().trim());
        }
        isFemaleLunar=femaleLunarRb.isChecked();

        return true;
    }

    @Override
    public Map<String, String> getParams() {
        // The first person's date is sent as entered when lunar; for a solar entry a Calendar
        // (zero-based month, so 3 becomes 2) goes through CalendarUtil, and its getmLuchYear,
        // getmLuchMonth and getmLuchDay values are sent.
        int yearBefore=year;
        int monthBefore=month;
        int dayBefore=day;
        if(!isLunar){
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month - 1, day);
            CalendarUtil calendarUtil = new CalendarUtil(calendar);
            yearBefore=calendarUtil.getmLuchYear();
            monthBefore=calendarUtil.getmLuchMonth();
            dayBefore=calendarUtil.getmLuchDay();
        }
        // Requires validate() to have run first, since the names are null and dates may be zero
        // before it.
        Map<String, String> map = new ArrayMap<>();
        map.put("un", name);
        map.put("year", String.valueOf(yearBefore));
        map.put("month",String.valueOf(monthBefore));
        map.put("day", String.valueOf(dayBefore));
        map.put("hour", String.valueOf(hour));
        map.put("minute",String.valueOf(minute));
        // The first person is always sent with sex 1 and the second with sex 0, whatever the
        // input.
        map.put("sex", String.valueOf(1));
        //女方
        int yearBefore1=femaleYear;
        int monthBefore1=femaleMonth;
        int dayBefore1=femaleDay;
        // The same conversion for the second person, chosen by that person's own flag, so the two
        // dates may be entered in different calendars.
        if(!isFemaleLunar){
            Calendar calendar = Calendar.getInstance();
            calendar.set(femaleYear, femaleMonth - 1, femaleDay);
            CalendarUtil calendarUtil = new CalendarUtil(calendar);
            yearBefore1=calendarUtil.getmLuchYear();
            monthBefore1=calendarUtil.getmLuchMonth();
            dayBefore1=calendarUtil.getmLuchDay();
        }
        // The second person's keys repeat the first person's with a trailing 1.
        map.put("un1", femaleName);
        map.put("year1", String.valueOf(yearBefore1));
        map.put("month1",String.valueOf(monthBefore1));
        map.put("day1", String.valueOf(dayBefore1));
        map.put("hour1", String.valueOf(femaleHour));
        map.put("minute1", String.valueOf(femaleMinute));
        map.put("sex1", String.valueOf(0));
        return map;
    }


    @Override
    public void onClick(View v) {
        // Clicks on the first person's row or fields open dialog, and the second person's open
        // femaleDialog; each case sets its dismiss listener again before showing.
        switch (v.getId()) {
            case R.id.test_input_year_et:
            case R.id.test_input_month_et:
            case R.id.test_input_day_et:
            case R.id.test_input_time_et:
            case R.id.test_input_birthday_layout:
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The onDismiss parameter named dialog shadows the field, hence the
                        // qualified reference.
                        String s = PairBirthFragment.this.dialog.getDateTime();
                        if (!TextUtils.isEmpty(s)) {
                            // A result containing 公历 marks a solar date, otherwise lunar, and the
                            // matching radio button is checked.
                            if (s.contains("公历")) {
                                isLunar =  false;
                                calendarRb.setChecked(true);
                            } else {
                                isLunar =  true;
                                lunarRb.setChecked(true);
                            }
                            // After the first two characters are dropped, the rest splits on "-"
                            // into year, month and a segment holding the day and an optional time.
                            String birthday = s.substring(2, s.length());
                            String[] split = birthday.split("-");
                            for (int i = 0; i < split.length; i++) {
                                if (i == 0) {
                                    yearEt.setText(split[i]);
                                    year = Integer.parseInt(split[i]);
                                } else if (i == 1) {
                                    monthEt.setText(split[i]);
                                    month = Integer.parseInt(split[i]);
                                } else if (i == 2) {
                                    // The day is the first two characters; the local day shadows
                                    // the field, so the field is assigned through
                                    // PairBirthFragment.this.
                                    String day = String.valueOf(split[i].subSequence(0, 2));
                                    dayEt.setText(day);
                                    PairBirthFragment.this.day = Integer.parseInt(day);

                                    // Time is read only when 时 is present; hour sits between 时 and
                                    // 点, minute runs from after 点 up to but not including the last
                                    // character. For "05时10点30分" this gives hour 10, minute 30 and
                                    // time text "10时30分" once 点 becomes 时.
                                    int shiIndex = split[i].indexOf("时");
                                    if (shiIndex != -1) {
                                        int dianIndex = split[i].indexOf("点");
                                        hour = Integer.parseInt(split[i].substring(shiIndex + 1, dianIndex));
                                        minute = Integer.parseInt(split[i].substring(dianIndex + 1, split[i].length() - 1));
                                        String time = split[i].replace("点", "时");
                                        //还原
                                        timeEt.setText(time.subSequence(shiIndex + 1, time.length()));
                                    }

                                }
                            }
                        }
                    }
                });
                // Shows YINLI mode when isLunar is true, otherwise YANGLI.
                dialog.show(isLunar ? DateTimeDialog.DATA_TYPE.YINLI : DateTimeDialog.DATA_TYPE.YANGLI);
                break;

            case R.id.test_input_year_female_et:
            case R.id.test_input_month_female_et:
            case R.id.test_input_day_female_et:
            case R.id.test_input_time_female_et:
            case R.id.test_input_birthday_female_layout:
                femaleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // femaleDialog is not shadowed by the parameter, so it is read directly.
                        String s = femaleDialog.getDateTime();
                        if (!TextUtils.isEmpty(s)) {
                            if (s.contains("公历")) {
                                isFemaleLunar =  false;
                                femaleCalendarRb.setChecked(true);
                            } else {
                                isFemaleLunar =  true;
                                femaleLunarRb.setChecked(true);
                            }
                            // Parsed exactly like the first person's result, but written to the
                            // female fields and flag.
                            String birthday = s.substring(2, s.length());
                            String[] split = birthday.split("-");
                            for (int i = 0; i < split.length; i++) {
                                if (i == 0) {
                                    femaleYearEt.setText(split[i]);
                                    PairBirthFragment.this.femaleYear = Integer.parseInt(split[i]);
                                } else if (i == 1) {
                                    femaleMonthEt.setText(split[i]);
                                    femaleMonth = Integer.parseInt(split[i]);
                                } else if (i == 2) {
                                    String day = String.valueOf(split[i].subSequence(0, 2));
                                    femaleDayEt.setText(day);
                                    femaleDay = Integer.parseInt(day);
                                    // Same time rule as the first person; without 时, femaleHour
                                    // and femaleMinute keep their earlier values.
                                    int shiIndex = split[i].indexOf("时");
                                    if (shiIndex != -1) {
                                        int dianIndex = split[i].indexOf("点");
                                        femaleHour = Integer.parseInt(split[i].substring(shiIndex + 1, dianIndex));
                                        femaleMinute = Integer.parseInt(split[i].substring(dianIndex + 1, split[i].length() - 1));
                                        String time = split[i].replace("点", "时");
                                        //还原
                                        femaleTimeEt.setText(time.subSequence(shiIndex + 1, time.length()));
                                    }

                                }
                            }
                        }
                    }
                });
                // The mode follows isFemaleLunar, independent of the first person's flag.
                femaleDialog.show(isFemaleLunar ? DateTimeDialog.DATA_TYPE.YINLI : DateTimeDialog.DATA_TYPE.YANGLI);
                break;
        }
    }
}
