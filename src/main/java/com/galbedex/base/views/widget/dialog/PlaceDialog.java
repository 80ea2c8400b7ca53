/*
 * A place picker built in code: a province NumberPicker over the PROVINCES names, an optional city
 * field and a cancel/confirm row. Confirm combines the two into place and dismisses. Cancel and
 * show() both clear place, so getPlace returns text only after a confirm during the current
 * showing.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galbedex.base.R;

/**
 * 出生地点选择对话框：滚轮选省份，输入框填写城市/区县。点“确定”后 getPlace() 得到
 * “广东省 广州市”式的文字；取消或直接关闭时为空串。
 */
public class PlaceDialog extends Dialog {

    /**
     * The picker's value is an index into this array, which also supplies the displayed labels.
     */
    private static final String[] PROVINCES = {
            "北京市", "天津市", "上海市", "重庆市", "河北省", "山西省", "辽宁省", "吉林省", "黑龙江省",
            "江苏省", "浙江省", "安徽省", "福建省", "江西省", "山东省", "河南省", "湖北省", "湖南省",
            "广东省", "海南省", "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "台湾省",
            "内蒙古自治区", "广西壮族自治区", "西藏自治区", "宁夏回族自治区", "新疆维吾尔自治区",
            "香港特别行政区", "澳门特别行政区", "海外"
    };

    private final NumberPicker provincePicker;
    private final EditText cityEdit;
    private String place = "";

    public PlaceDialog(Context context) {
        super(context, R.style.dialog);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("选择出生地点");
        title.setTextColor(0xFF323232);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        provincePicker = new NumberPicker(context);
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        provincePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        provincePicker.setMinValue(0);
        // Values run from 0 to length-1, so each index maps to exactly one displayed name.
        // Wrapping is turned off, so scrolling stops at the first and last entries.
        provincePicker.setMaxValue(PROVINCES.length - 1);
        provincePicker.setDisplayedValues(PROVINCES);
        provincePicker.setWrapSelectorWheel(false);
        root.addView(provincePicker);

        cityEdit = new EditText(context);
        cityEdit.setHint("城市/区县（选填）");
        cityEdit.setSingleLine(true);
        root.addView(cityEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(UltimateCustomDialog.createButtonRow(context, pad, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                place = "";
                dismiss();
            }
        }, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String province = PROVINCES[provincePicker.getValue()];
                String city = cityEdit.getText().toString().trim();
                // The city is trimmed. Blank input gives just the province; otherwise one space
                // joins the two, so "广东省" and " 广州市 " give "广东省 广州市".
                place = TextUtils.isEmpty(city) ? province : province + " " + city;
                dismiss();
            }
        }));

        // Width is 85% of the screen width; the height wraps the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 选中的地点，未确定时为空串
     */
    public String getPlace() {
        return place;
    }


    @Override
    public void show() {
        // Clears a result left over from an earlier showing.
        place = "";
        super.show();
    }
}
