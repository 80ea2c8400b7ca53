/*
 * Collects a name, sex and birth date and time, and turns them into request parameters for a test.
 * Tapping the birthday row or any date field opens one shared DateTimeDialog in lunar or Gregorian
 * mode. When the dialog closes, its text is parsed into the year, month, day, hour and minute
 * fields and echoed into the edit boxes. Callers must run validate() before getParams(), because
 * validate() fills the name and sex and substitutes hints for unset date parts. getParams()
 * converts a Gregorian date to lunar, so the year, month and day it sends are lunar.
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

public class BasicInputFragment extends BaseFragment implements
        View.OnClickListener,TestInputForm {
    /**
     * The date edit boxes only display values; the numbers sent in the request live in the int
     * fields below.
     */
    EditText nameEdit,yearEdit, monthEdit, dayEdit, timeEdit;
    RadioButton lunarRadio, calendarRadio, maleRadio, femaleRadio;
    LinearLayout birthdayLayout;
    private String name;
    /**
     * Year, month and day stay 0 until the dialog sets them; validate treats 0 as unset and reads
     * the box's hint instead.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Hour and minute have no fallback: they stay 0 unless the picked text carries a time.
     */
    private int hour;
    private int minute;
    /**
     * Set only in validate: 1 when the male radio is checked, otherwise 0.
     */
    private int sex;
    private DateTimeDialog dateTimeDialog;
    private SmPayTest test;

    public BasicInputFragment() {
    }

    @Override
    public int getLayoutID() {
        return R.layout.include_input_type1;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        bindViews(view);
        //生辰选择DateTimeDialog
        dateTimeDialog = new DateTimeDialog.Builder(getContext()).selecetFutureTime(false).create();
        lunarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the calendar flag in step with the radio group, since both the dialog mode
                // and the conversion in getParams read it.
                lunar=isChecked;
            }
        });
    }

    /**
     * Starts true, so the first dialog opens in lunar mode.
     */
    private boolean lunar = true;//是否是阴历

    private void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.test_input_name_et);
        lunarRadio = (RadioButton) view.findViewById(R.id.test_input_lunar_rb);
        calendarRadio = (RadioButton) view.findViewById(R.id.test_input_calendar_rb);
        yearEdit = (EditText) view.findViewById(R.id.test_input_year_et);
        monthEdit = (EditText) view.findViewById(R.id.test_input_month_et);
        dayEdit = (EditText) view.findViewById(R.id.test_input_day_et);
        timeEdit = (EditText) view.findViewById(R.id.test_input_time_et);
        birthdayLayout = (LinearLayout) view.findViewById(R.id.test_input_birthday_layout);
        maleRadio = (RadioButton) view.findViewById(R.id.test_input_male_rb);
        femaleRadio = (RadioButton) view.findViewById(R.id.test_input_female_rb);

        // All five views share this fragment as listener, and onClick does not check which one was
        // tapped.
        view.findViewById(R.id.test_input_birthday_layout).setOnClickListener(this);
        view.findViewById(R.id.test_input_year_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_month_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_day_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_time_et).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
            // Setting the listener on each tap replaces the earlier one, so each dismissal runs
            // one parse.
            dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String selectedDateTime = dateTimeDialog
                            .getDateTime();
                    // Empty text means nothing was picked, so the current values are kept.
                    if (!TextUtils.isEmpty(selectedDateTime)){
                        // The prefix of the text gives the calendar mode, and the matching radio
                        // is checked so the screen shows it.
                        if (selectedDateTime.contains("公历")) {
                            lunar = false;
                            calendarRadio.setChecked(true);
                        } else {
                            lunar = true;
                            lunarRadio.setChecked(true);
                        }
                        // Drops the two-character calendar prefix and splits the rest on dashes
                        // into year, month and a day part that may carry a time.
                        String birth = selectedDateTime.substring(2, selectedDateTime.length());
                        String[] birthdays = birth.split("-");
                        for (int i = 0; i < birthdays.length; i++) {
                            if (i == 0) {
                                yearEdit.setText(birthdays[i]);
                                year = Integer.parseInt(birthdays[i]);
                            } else if (i == 1) {
                                monthEdit.setText(birthdays[i]);
                                month = Integer.parseInt(birthdays[i]);
                            } else if (i == 2) {
                                // The day is exactly the first two characters, so the dialog text
                                // must pad the day to two digits.
                                CharSequence b = birthdays[i].subSequence(0, 2);
                                String bj = String.valueOf(b);
                                dayEdit.setText(bj);
                                day = Integer.parseInt(bj);
                                // For a day part "08时14点30分", shiIndex is 2 and tongIndex 5,
                                // giving hour 14 and minute 30 with the last character dropped;
                                // the time box shows "14时30分".
                                int shiIndex = birthdays[i].indexOf("时");
                                if (shiIndex != -1) {
                                    int tongIndex = birthdays[i].indexOf("点");
                                    hour = Integer.parseInt(birthdays[i].substring(shiIndex + 1, tongIndex));
                                    minute = Integer.parseInt(birthdays[i].substring(tongIndex + 1, birthdays[i].length() - 1));
                                    String time = birthdays[i].replace("点", "时");
                                    timeEdit.setText(time.subSequence(shiIndex + 1, time.length()));
                                }
                            }
                        }
                    }
                }
            });

        // Opens in the mode last chosen, so the picker matches the radio group.
        dateTimeDialog.show(lunar ? DateTimeDialog.DATA_TYPE.YINLI
                : DateTimeDialog.DATA_TYPE.YANGLI);
    }

    @Override
    public void setTest(SmPayTest test) {
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params;
        int y, m, d;
        //公历转换为农历
        if (!lunar) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1; CalendarUtil then supplies the
            // lunar year, month and day.
            calendar.set(year, month - 1, day);
            final CalendarUtil calendarUtil = new CalendarUtil(
                    calendar);
            y = calendarUtil.getmLuchYear();
            m = calendarUtil.getmLuchMonth();
            d = calendarUtil.getmLuchDay();
        } else {
            y = year;
            m = month;
            d = day;
        }
        params = new ArrayMap<>();
        // Every value is sent as a string under these parameter names.
        params.put("un",name);
        params.put("year",String.valueOf(y));
        params.put("month",String.valueOf(m));
        params.put("day",String.valueOf(d));
        params.put("hour",String.valueOf(hour));
        params.put("minute",String.valueOf(minute));
        params.put("sex", String.valueOf(sex));
        return params;
    }

    @Override
    public boolean validate() {
        // A blank name is replaced by a fixed placeholder, so the request always carries one.
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            name = "匿名";
        }
        // Each date part still 0 is parsed from its box's hint, which must hold a plain integer or
        // parseInt throws.
        if (year == 0) {
            year = Integer.parseInt(yearEdit.getHint().toString().trim());
        }
        if (month == 0) {
            month = Integer.parseInt(monthEdit.getHint().toString().trim());
        }
        if (day == 0) {
            day = Integer.parseInt(dayEdit.getHint().toString().trim());
        }
        // Rereads the radio so the flag matches the screen even when the dialog was never used.
        lunar = lunarRadio.isChecked();
        sex =  maleRadio.isChecked()?1:0;
        // Always reports success, because the fallbacks stand in for checks.
        return true;
    }

}
