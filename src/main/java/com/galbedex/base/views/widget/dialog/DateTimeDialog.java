/*
 * Builds a birth date-time picker entirely in code: a solar/lunar radio toggle, five NumberPicker
 * columns and a button row. The Builder's options are fixed at construction. Changes to the year,
 * the month or the calendar type all call updateDayRange to resize the day wheel. Confirming first
 * checks isFuture when future times are not allowed, then stores buildDateTime's text in dateTime;
 * show() and the cancel button reset it to the empty string.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbedex.base.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 生辰选择对话框：公历/农历切换，年、月、日、时、分滚轮。点“确定”后 getDateTime() 得到
 * “公历1990-05-12子时08点30分”式的文字（前两个字为历法，日后面是时辰地支和具体时间；
 * 隐藏日或时间滚轮时相应部分省略）；取消或直接关闭时 getDateTime() 为空串。
 */
public class DateTimeDialog extends Dialog {

    /** YINLI 农历，YANGLI 公历 */
    public enum DATA_TYPE {
        YINLI, YANGLI
    }

    /**
     * Earthly branches in order; buildDateTime picks one for each two-hour period.
     */
    private static final String[] DI_ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};

    private final boolean futureTime;
    private final boolean showTime;
    private final boolean showDay;
    private final int startYear;
    private final int endYear;

    private final RadioGroup typeGroup;
    private final RadioButton yangRadio;
    private final RadioButton yinRadio;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private String dateTime = "";

    private DateTimeDialog(Context context, Builder builder) {
        super(context, R.style.dialog);
        this.futureTime = builder.futureTime;
        this.showTime = builder.showTime;
        this.showDay = builder.showDay;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // A start year of 0 or less counts as unset and falls back to 1900. The end year defaults
        // to the current year, or to ten years later when future times are allowed.
        this.startYear = builder.startYear > 0 ? builder.startYear : 1900;
        int end = builder.endYear > 0 ? builder.endYear : (futureTime ? thisYear + 10 : thisYear);
        // Keeps the range non-empty: a start year later than the computed end gives a range
        // holding only that start year.
        this.endYear = Math.max(end, startYear);

        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(RadioGroup.HORIZONTAL);
        typeGroup.setGravity(Gravity.CENTER);
        yangRadio = new RadioButton(context);
        // Generated ids let the RadioGroup check and report each button; isLunar compares the
        // checked id with yinRadio's id.
        yangRadio.setId(View.generateViewId());
        yangRadio.setText("公历");
        yinRadio = new RadioButton(context);
        yinRadio.setId(View.generateViewId());
        yinRadio.setText("农历");
        typeGroup.addView(yangRadio);
        typeGroup.addView(yinRadio);
        // Solar is checked at first. show(DATA_TYPE) only switches the type while the toggle is
        // visible.
        typeGroup.check(yangRadio.getId());
        if (!builder.showSolarOrLunar) {
            typeGroup.setVisibility(View.GONE);
            yinRadio.setVisibility(View.GONE);
        }
        root.addView(typeGroup);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearPicker = addPicker(context, wheels, "年");
        monthPicker = addPicker(context, wheels, "月");
        dayPicker = addPicker(context, wheels, "日");
        hourPicker = addPicker(context, wheels, "时");
        minutePicker = addPicker(context, wheels, "分");
        root.addView(wheels);

        yearPicker.setMinValue(startYear);
        yearPicker.setMaxValue(endYear);
        // The initial year is 20 years before the current year, or the current year when future
        // times are allowed, clamped into startYear..endYear.
        yearPicker.setValue(Math.min(Math.max(thisYear - (futureTime ? 0 : 20), startYear), endYear));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(1);
        dayPicker.setMinValue(1);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // Sizes the day wheel for the initial month before its value is set; month 1 gives 31
        // days.
        updateDayRange();
        dayPicker.setValue(1);
        // Each picker sits in its own column with its unit label, so hiding the parent hides both.
        if (!showDay) {
            ((View) dayPicker.getParent()).setVisibility(View.GONE);
        }
        if (!showTime) {
            ((View) hourPicker.getParent()).setVisibility(View.GONE);
            ((View) minutePicker.getParent()).setVisibility(View.GONE);
        }

        // The year and month wheels share one listener because either can change the number of
        // days in the month.
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateDayRange();
            }
        });

        root.addView(UltimateCustomDialog.createButtonRow(context, pad, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTime = "";
                dismiss();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With future times disallowed, a future choice shows a toast and returns without
                // storing or dismissing, so the dialog stays open.
                if (!futureTime && isFuture()) {
                    android.widget.Toast.makeText(getContext(), "不能选择未来的时间", android.widget.Toast.LENGTH_SHORT).show();
                    return;
                }
                dateTime = buildDateTime();
                dismiss();
            }
        }));

        // Width is 90% of the screen width; the height wraps the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Wraps the picker and its unit label in a vertical column with weight 1, so the visible
     * columns share the row width evenly. Blocking descendant focus keeps the picker's inner text
     * field from taking focus.
     */
    private static NumberPicker addPicker(Context context, LinearLayout parent, String unit) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        column.addView(picker);
        TextView unitView = new TextView(context);
        unitView.setText(unit);
        unitView.setTextColor(0xFF323232);
        unitView.setGravity(Gravity.CENTER);
        column.addView(unitView);
        parent.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private boolean isLunar() {
        return typeGroup.getCheckedRadioButtonId() == yinRadio.getId();
    }

    /** 农历每月按 30 天；公历按实际天数 */
    private void updateDayRange() {
        int max;
        if (isLunar()) {
            max = 30;
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // Calendar months are zero-based, hence the minus one, and clear() first keeps
            // leftover time fields out. A leap-year February gives a maximum of 29, and April
            // gives 30.
            calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
            max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        dayPicker.setMaxValue(max);
    }

    private boolean isFuture() {
        if (isLunar()) {
            // 农历日期只比较年份
            return yearPicker.getValue() > Calendar.getInstance().get(Calendar.YEAR);
        }
        // clear() zeroes seconds and milliseconds. Hidden wheels count as day 1 and 00:00, so only
        // the visible fields decide, and the result is compared with the current moment.
        Calendar chosen = Calendar.getInstance();
        chosen.clear();
        chosen.set(yearPicker.getValue(), monthPicker.getValue() - 1, showDay ? dayPicker.getValue() : 1,
                showTime ? hourPicker.getValue() : 0, showTime ? minutePicker.getValue() : 0);
        return chosen.after(Calendar.getInstance());
    }

    private String buildDateTime() {
        StringBuilder sb = new StringBuilder();
        sb.append(isLunar() ? "农历" : "公历");
        sb.append(yearPicker.getValue()).append('-')
                .append(String.format(Locale.CHINA, "%02d", monthPicker.getValue()));
        // Time is appended only inside this branch, so hiding the day wheel also drops the time
        // even when showTime is true.
        if (showDay) {
            sb.append('-').append(String.format(Locale.CHINA, "%02d", dayPicker.getValue()));
            if (showTime) {
                // Worked values: hour 0 gives (0+1)/2 = 0, 子; hour 23 gives 24/2 % 12 = 0, 子; hour
                // 8 gives 9/2 = 4, 辰.
                int hour = hourPicker.getValue();
                // 23 点起算子时，每两小时一个时辰
                sb.append(DI_ZHI[((hour + 1) / 2) % 12]).append("时")
                        .append(String.format(Locale.CHINA, "%02d点%02d分", hour, minutePicker.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * 选中的生辰，未确定时为空串
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * 农历选项；不显示公历/农历切换时它也不可见
     */
    public RadioButton getYinRadio() {
        return yinRadio;
    }

    @Override
    public void show() {
        // Clears any earlier result, so getDateTime reflects only this showing; closing without
        // pressing a button leaves it empty.
        dateTime = "";
        super.show();
    }

    /**
     * 以农历或公历打开
     */
    public void show(DATA_TYPE type) {
        // When the toggle is hidden, the requested type is ignored.
        if (typeGroup.getVisibility() == View.VISIBLE) {
            typeGroup.check(type == DATA_TYPE.YINLI ? yinRadio.getId() : yangRadio.getId());
        }
        show();
    }

    /**
     * Collects options for create(); each create call builds a new dialog with its own views.
     */
    public static class Builder {
        private final Context context;
        private boolean futureTime = false;
        private boolean showTime = true;
        private boolean showDay = true;
        private boolean showSolarOrLunar = true;
        /**
         * 0 means unset, and the constructor then applies its defaults.
         */
        private int startYear;
        private int endYear;

        public Builder(Context context) {
            this.context = context;
        }

        /** 是否允许选择未来的时间 */
        public Builder selecetFutureTime(boolean future) {
            this.futureTime = future;
            return this;
        }

        public Builder showTimeWheelView(boolean show) {
            this.showTime = show;
            return this;
        }

        public Builder showDayWheelView(boolean show) {
            this.showDay = show;
            return this;
        }

        /** 是否显示公历/农历切换 */
        public Builder showSolarOrLunar(boolean show) {
            this.showSolarOrLunar = show;
            return this;
        }

        /** 起始年份 */
        public Builder setStarTime(int year) {
            this.startYear = year;
            return this;
        }

        /** 结束年份 */
        public Builder setEndTime(int year) {
            this.endYear = year;
            return this;
        }

        public DateTimeDialog create() {
            return new DateTimeDialog(context, this);
        }
    }
}
