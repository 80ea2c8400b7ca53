/*
 * Collects a surname, given name, sex and birth date and time for one person, and turns them into
 * request parameters. Tapping the birthday row or any of its date or time fields opens one shared
 * DateTimeDialog. When it is dismissed, its result string is parsed back into the text fields and
 * into the year, month, day, hour, minute and lunar-flag fields. validate() must succeed before
 * getParams() is called: it checks both name parts, fills any unpicked date part from its field's
 * hint and re-reads the radio buttons. getParams() then reads those fields and converts a solar
 * date through CalendarUtil.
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
import android.widget.Toast;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.chinesealmanac.CalendarUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.sm.R;

import java.util.Calendar;
import java.util.Map;

/**
 *
 * 生辰表单
 *
 */
public class NameBirthFragment extends BaseFragment implements View.OnClickListener,TestInputForm{
    EditText nameEt;
    EditText name2Et;
    RadioButton maleRb;
    RadioButton femaleRb;
    RadioButton lunarRb;
    RadioButton calendarRb;
    EditText yearEt;
    EditText monthEt;
    EditText dayEt;
    EditText timeEt;
    LinearLayout birthdayLayout;
    /**
     * Birth date parts, zero until picked in the dialog; validate() replaces a zero year, month or
     * day with its field's hint, while hour and minute stay 0 when no time was picked.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private DateTimeDialog dialog;
    /**
     * True when the date is lunar; set by the lunar radio listener, by the dialog result and again
     * in validate(), and it decides both the dialog mode and whether getParams() converts the
     * date.
     */
    private boolean isLunarFlag = true;
    //用户性别 0:女(默认值) 1:男
    private int sex;
    /**
     * Holds surname and given name joined by validate(), sent as "un".
     */
    private String surname;//姓名
    private String fullName;//姓
    private String givenName;//名
    @Override
    public int getLayoutID() {
        return R.layout.include_input_type4;
    }

    @Override
    protected void initViewsAndEvents(View parentView) {
        initViews(parentView);
        // A single dialog instance is reused for every click, so onClick replaces its dismiss
        // listener each time.
        dialog = new DateTimeDialog.Builder(getContext()).selecetFutureTime(false).create();
        lunarRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isLunarFlag = isChecked;
            }
        });
    }

    private void initViews(View parentView) {
        nameEt = (EditText)parentView.findViewById(R.id.test_input_name_et);
        name2Et = (EditText)parentView.findViewById(R.id.test_input_name2_et);
        maleRb = (RadioButton)parentView.findViewById(R.id.test_input_male_rb);
        femaleRb = (RadioButton)parentView.findViewById(R.id.test_input_female_rb);
        lunarRb = (RadioButton)parentView.findViewById(R.id.test_input_lunar_rb);
        calendarRb = (RadioButton)parentView.findViewById(R.id.test_input_calendar_rb);
        yearEt = (EditText)parentView.findViewById(R.id.test_input_year_et);
        monthEt = (EditText)parentView.findViewById(R.id.test_input_month_et);
        dayEt = (EditText)parentView.findViewById(R.id.test_input_day_et);
        timeEt = (EditText)parentView.findViewById(R.id.test_input_time_et);
        birthdayLayout = (LinearLayout)parentView.findViewById(R.id.test_input_birthday_layout);

        parentView.findViewById(R.id.test_input_birthday_layout).setOnClickListener(this);

        parentView.findViewById(R.id.test_input_year_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_month_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_day_et).setOnClickListener(this);
        parentView.findViewById(R.id.test_input_time_et).setOnClickListener(this);
    }


    @Override
    public void setTest(SmPayTest test) {

    }

    @Override
    public boolean validate() {
        // Returns false with a toast when the surname or given name is blank after trimming; only
        // when both are present are the date defaults and radio states captured.
        boolean flag=false;
        fullName = nameEt.getText().toString().trim();
        if(TextUtils.isEmpty(fullName)){
            Toast.makeText(getContext(),"请输入您的姓氏",Toast.LENGTH_SHORT).show();
        }else{
            givenName = name2Et.getText().toString().trim();
            if(TextUtils.isEmpty(givenName)){
                Toast.makeText(getContext(),"请输入您的名字",Toast.LENGTH_SHORT).show();
            }
            else{
                surname=fullName+givenName;
                flag=true;

                // A zero part means nothing was picked, so the hint is parsed instead; the hint
                // must hold a plain integer or parseInt throws.
                if(year==0){
                    year= Integer.parseInt(yearEt.getHint().toString().trim());
                }
                if(month==0){
                    month= Integer.parseInt(monthEt.getHint().toString().trim());
                }
                if(day==0){
                    day= Integer.parseInt(dayEt.getHint().toString().trim());
                }
                isLunarFlag=lunarRb.isChecked();
                sex=maleRb.isChecked()?1:0;
            }
        }
        return flag;

    }

    @Override
    public Map<String, String> getParams() {
        // Starts from the entered date; when it was entered as solar, a Calendar set to it goes
        // through CalendarUtil, and that object's getmLuchYear, getmLuchMonth and getmLuchDay
        // values are sent instead.
        int yearBefore=year;
        int monthBefore=month;
        int dayBefore=day;
        if(!isLunarFlag){
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, so month 3 is set as 2.
            calendar.set(year, month - 1, day);
            CalendarUtil calendarUtil = new CalendarUtil(calendar);
            yearBefore=calendarUtil.getmLuchYear();
            monthBefore=calendarUtil.getmLuchMonth();
            dayBefore=calendarUtil.getmLuchDay();
        }
        // Reads fields set by validate() and the dialog, so validate() must have returned true
        // first; hour and minute are sent as 0 when no time was picked.
        Map<String, String> map = new ArrayMap<>();
        map.put("un", surname);
        map.put("year", String.valueOf(yearBefore));
        map.put("month",String.valueOf(monthBefore));
        map.put("day", String.valueOf(dayBefore));
        map.put("hour", String.valueOf(hour));
        map.put("minute",String.valueOf(minute));
        map.put("sex", String.valueOf(sex));
        map.put("xing", fullName);
        map.put("ming", givenName);
        return map;
    }

    @Override
    public void onClick(View v) {
        // Every clicked view shares this handler; the dismiss listener is set again on each click,
        // replacing the previous one, and parses the dialog's result string.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                String s = NameBirthFragment.this.dialog.getDateTime();
                if (!TextUtils.isEmpty(s)) {
                    // A result containing 公历 marks a solar date; anything else is taken as lunar,
                    // and the matching radio button is checked.
                    if (s.contains("公历")) {
                        isLunarFlag = false;
                        calendarRb.setChecked(true);
                    } else {
                        isLunarFlag = true;
                        lunarRb.setChecked(true);
                    }
                    // The first two characters are dropped, then the rest splits on "-" into year,
                    // month and a third segment holding the day and an optional time.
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
                            // The day is the first two characters, so the segment must be at least
                            // two long; the local name day shadows the field, hence the qualified
                            // assignment.
                            String day = String.valueOf(split[i].subSequence(0, 2));
                            dayEt.setText(day);
                            NameBirthFragment.this.day = Integer.parseInt(day);

                            // Time is read only when 时 appears: hour lies between 时 and 点, minute
                            // between 点 and the last character. For example "05时10点30分" gives day
                            // 5, hour 10, minute 30 and time text "10时30分". Without 时, hour and
                            // minute keep their earlier values.
                            int shiIndex = split[i].indexOf("时");
                            if (shiIndex != -1) {
                                int dianIndex = split[i].indexOf("点");
                                hour = Integer.parseInt(split[i].substring(shiIndex + 1, dianIndex));
                                minute = Integer.parseInt(split[i].substring(dianIndex + 1, split[i].length() - 1));
                                String time = split[i].replace("点", "时");
                                timeEt.setText(time.subSequence(shiIndex + 1, time.length()));
                            }

                        }
                    }
                }
            }
        });
        // Shows YINLI mode when the flag is lunar, otherwise YANGLI.
        dialog.show(isLunarFlag ? DateTimeDialog.DATA_TYPE.YINLI : DateTimeDialog.DATA_TYPE.YANGLI);
    }
}
