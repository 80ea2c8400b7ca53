/*
 * Lets the user choose one of three image-display modes, shown as three rows whose checkboxes act
 * like a single-choice group. On start, the current mode is read from the session's
 * SmSystemSetting and the matching box is checked. Each row tap updates the boxes and writes the
 * new index onto that same setting object. The adjust row maps to 0, the always row to 1 and the
 * no row to 2.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.SmSystemSetting;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class SettingImageShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the object returned by UserSessionManager, and onClick changes it in place through
     * setImageShow.
     */
    private SmSystemSetting setting;
    RelativeLayout adjustLayout;
    RelativeLayout alwaysLayout;
    RelativeLayout noLayout;
    CheckBox adjustCheck;
    CheckBox alwaysCheck;
    CheckBox noCheck;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_image_show;
    }

    @Override
    protected void initViewsAndEvents() {
        adjustLayout = (RelativeLayout) findViewById(R.id.setting_image_show_adjust);
        adjustCheck = (CheckBox) findViewById(R.id.setting_image_show_adjust_cb);
        alwaysLayout = (RelativeLayout) findViewById(R.id.setting_image_show_always);
        alwaysCheck = (CheckBox) findViewById(R.id.setting_image_show_always_cb);
        noLayout = (RelativeLayout) findViewById(R.id.setting_image_show_no);
        noCheck = (CheckBox) findViewById(R.id.setting_image_show_no_cb);


        setToolBarTitle("图片浏览设置");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hideToolBarRightButton();


        // getSystemSetting must return a non-null setting, because its image mode is read right
        // away.
        setting = UserSessionManager.getInstance().getSystemSetting();
        updateCheckboxes(setting.getImageShow());

        adjustLayout.setOnClickListener(this);
        alwaysLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);

    }

    /**
     * 更新选项 重置
     *
     * @param index 当前选中项
     */
    private void updateCheckboxes(int index) {
        // All three boxes are cleared first, so exactly one ends up checked whatever the previous
        // state was.
        alwaysCheck.setChecked(false);
        adjustCheck.setChecked(false);
        noCheck.setChecked(false);
        switch (index) {
            case 0:
                adjustCheck.setChecked(true);
                break;
            case 1:
                alwaysCheck.setChecked(true);
                break;
            case 2:
                noCheck.setChecked(true);
                break;
            // Any other stored value, for example -1 or 3, shows the always option, the same as 1.
            default:
                alwaysCheck.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.setting_image_show_adjust:
                index = 0;
                break;

            case R.id.setting_image_show_no:
                index = 2;
                break;

            // Only three rows register this listener, so this case covers the always row.
            default:
                index = 1;
                break;
        }

        // The boxes are updated before the value is written, and both use the same index.
        updateCheckboxes(index);
        setting.setImageShow(index);
    }
}
