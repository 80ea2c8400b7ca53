/*
 * Collects the same name, sex and birth date and time as the plain birth form, plus two spinner
 * choices stored as numeric indexes. An int "type" argument decides how the second spinner is
 * filled and shown, and which indexes go into the request. A tap on the birthday row or any date
 * box opens a shared DateTimeDialog whose text is parsed on dismissal. Callers run validate() to
 * fill the name and sex and replace unset date parts with hints, then getParams() to build the
 * map. getParams() converts Gregorian dates to lunar and adds the logged-in user's id.
 */
package com.galbedex.sm.ui.views.test.birthinput;

import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.util.chinesealmanac.CalendarUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.sm.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

public class FengShuiInputFragment extends BaseFragment implements View.OnClickListener,TestInputForm {
    /**
     * The date boxes only display values; the request uses the int fields below.
     */
    EditText nameEdit,yearEdit, monthEdit, dayEdit, timeEdit;
    LinearLayout birthdayLayout;
    RadioButton lunarRadio, calendarRadio, maleRadio, femaleRadio;
    /**
     * chaoxiangSpinner always lists the chaoxiang array; fangweiSpinner gets its own array only
     * when type is 3.
     */
    AppCompatSpinner chaoxiangSpinner, fangweiSpinner;
    TextView fangweiTip;
    /**
     * Year, month and day stay 0 until the dialog sets them, and validate treats 0 as unset.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Hour and minute stay 0 unless the picked text contains a time, and validate gives them no
     * fallback.
     */
    private int hour;
    private int minute;
    private int sex;
    private DateTimeDialog dateTimeDialog;
    private String name;
    @Override
    public int getLayoutID() {
        return R.layout.include_input_type3;
    }

    @Override
    protected void initViewsAndEvents(View view) {

        bindViews(view);
        // Read once from the fragment arguments before the spinner setup that depends on it;
        // Bundle.getInt yields 0 when the key is absent.
        type = getArguments().getInt("type");

        //生辰选择DateTimeDialog
        dateTimeDialog = new DateTimeDialog.Builder(getContext()).selecetFutureTime(false).create();
        // Kept in a field; the adapter wraps a list view of this array.
        chaoxiangItems = getResources().getStringArray(R.array.fengshui_chaoxiang);
        chaoxiangSpinner.setPrompt("大门朝向");
        ArrayAdapter<String> chaoxiangAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, Arrays.asList(chaoxiangItems));
        chaoxiangAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        chaoxiangSpinner.setAdapter(chaoxiangAdapter);
        chaoxiangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored 1-based, so the first item gives 1; with nothing selected it also falls
                // back to 1.
                chaoxiangIndex = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                chaoxiangIndex = 1;
            }
        });
        // For type 3 the second spinner and its tip are hidden but still get the fangwei array, so
        // fangweiIndex can only come from that list.
        if (type == 3) {
            view.findViewById(R.id.test_input_fangwei_tip).setVisibility(View.GONE);
            view.findViewById(R.id.test_input_fangwei_et).setVisibility(View.GONE);

            fangweiItems = getResources().getStringArray(R.array.fengshui_fangwei);

            // This prompt is overwritten by the one set after the branch.
            fangweiSpinner.setPrompt("大门朝向");
            ArrayAdapter<String> fangweiAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, Arrays.asList(fangweiItems));
            fangweiAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            fangweiSpinner.setAdapter(fangweiAdapter);
        } else {
            // Any other type reuses the chaoxiang adapter, so both spinners list the same items.
            fangweiSpinner.setAdapter(chaoxiangAdapter);
        }

        fangweiSpinner.setPrompt("大门方位");
        fangweiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 7 give 1 to 8, and position 8 gives 9, which is then mapped to 0.
                fangweiIndex = position + 1;
                //第9项对应0
                if (fangweiIndex == 9) {
                    fangweiIndex = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the index falls back to 1, the same as the first item.
                fangweiIndex = 1;
            }
        });
        lunarRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lunar = isChecked;
            }
        });



    }
    /**
     * Both indexes start at 0 and change only through the spinner callbacks.
     */
    int chaoxiangIndex;
    int fangweiIndex;
    /**
     * Only the values 3 and 4 change behaviour here, in the spinner setup and in getParams.
     */
    private int type;
    String[] fangweiItems;
    String[] chaoxiangItems;
    /**
     * Starts true, so the first dialog opens in lunar mode; the radio listener and the dialog both
     * update it.
     */
    private boolean lunar = true;//是否是阴历

    @Override
    public void setTest(SmPayTest test) {

    }

    private void bindViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.test_input_name_et);
        maleRadio = (RadioButton) view.findViewById(R.id.test_input_male_rb);
        femaleRadio = (RadioButton) view.findViewById(R.id.test_input_female_rb);
        lunarRadio = (RadioButton) view.findViewById(R.id.test_input_lunar_rb);
        calendarRadio = (RadioButton) view.findViewById(R.id.test_input_calendar_rb);
        yearEdit = (EditText) view.findViewById(R.id.test_input_year_et);
        monthEdit = (EditText) view.findViewById(R.id.test_input_month_et);
        dayEdit = (EditText) view.findViewById(R.id.test_input_day_et);
        timeEdit = (EditText) view.findViewById(R.id.test_input_time_et);
        birthdayLayout = (LinearLayout) view.findViewById(R.id.test_input_birthday_layout);
        chaoxiangSpinner = (AppCompatSpinner) view.findViewById(R.id.test_input_chaoxiang_et);
        fangweiTip = (TextView) view.findViewById(R.id.test_input_fangwei_tip);
        fangweiSpinner = (AppCompatSpinner) view.findViewById(R.id.test_input_fangwei_et);
        // All five views open the dialog, and onClick does not check which one was tapped.
        view.findViewById(R.id.test_input_birthday_layout).setOnClickListener(this);
        view.findViewById(R.id.test_input_year_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_month_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_day_et).setOnClickListener(this);
        view.findViewById(R.id.test_input_time_et).setOnClickListener(this);
    }

    @Override
    public boolean validate() {
        // A blank name is replaced by a fixed placeholder, so the request always has one.
        name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            name = "匿名";
        }
        // Each date part still 0 is parsed from its box's hint, which must be a plain integer or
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
        // Rereads the radio so the flag matches the screen even if the dialog was never opened.
        lunar = lunarRadio.isChecked();
        sex =  maleRadio.isChecked()?1:0;
        // Always returns true, since the fallbacks take the place of checks.
        return true;
    }
    @Override
    public Map<String, String> getParams() {
        Map<String, String> params;
        // Uses 0 when no user is logged in; getLoginUser is called a second time to read the id.
        int uid = getLoginUser()==null?0:getLoginUser().getUserId();
        int y, m, d;
        //公历转换为农历
        if (!lunar) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence month - 1; CalendarUtil then supplies the
            // lunar date.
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
        params.put("uid", String.valueOf(uid));
        params.put("un",name);
        params.put("year",String.valueOf(y));
        params.put("month",String.valueOf(m));
        params.put("day",String.valueOf(d));
        params.put("hour",String.valueOf(hour));
        params.put("minute",String.valueOf(minute));
        params.put("sex", String.valueOf(sex));
        // Type 4 sends both indexes, type 3 sends only the second, and any other type sends
        // neither.
        if (type == 4) {
            params.put("zhaicx", String.valueOf(chaoxiangIndex));
            params.put("zhaimw", String.valueOf(fangweiIndex));
        } else if (type == 3) {
            params.put("zhaimw", String.valueOf(fangweiIndex));
        }
        return params;
    }


    @Override
    public void onClick(View v) {
            // Each tap replaces the earlier dismiss listener, so each dismissal runs one parse.
            dateTimeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    String selectedDateTime = dateTimeDialog
                            .getDateTime();
                    if (!TextUtils.isEmpty(selectedDateTime)) {
                        // The calendar prefix sets the mode, and the matching radio is checked to
                        // mirror it.
                        if (selectedDateTime.contains("公历")) {
                            lunar = false;
                            calendarRadio.setChecked(true);
                        } else {
                            lunar = true;
                            lunarRadio.setChecked(true);
                        }
                        // Drops the two-character prefix and splits the rest on dashes into year,
                        // month and a day part.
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
                                // The day must be exactly two leading characters, so single digits
                                // must arrive zero-padded.
                                CharSequence b = birthdays[i].subSequence(0, 2);
                                String bj = String.valueOf(b);
                                dayEdit.setText(bj);
                                day = Integer.parseInt(bj);
                                // For a day part "08时14点30分", shiIndex is 2 and tongIndex 5, so
                                // hour is 14 and minute is 30, and the time box shows "14时30分".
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

        // Opens in the mode last chosen, keeping the picker in step with the radios.
        dateTimeDialog.show(lunar ? DateTimeDialog.DATA_TYPE.YINLI
                : DateTimeDialog.DATA_TYPE.YANGLI);
    }

}
