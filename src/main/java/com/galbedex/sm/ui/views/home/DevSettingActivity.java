/*
 * Builds a developer options screen with two parts. A server choice row appears only when the app
 * environment string contains "debug", and picking an entry stores its index as the network type.
 * A label also shows the current image display mode from the shared system setting.
 */
package com.galbedex.sm.ui.views.home;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;

/**
 *
 * 开发者选项
 */
public class DevSettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_settings;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("开发者选项");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String env = AppEnvUtil.getEnvironment(this);
        // An empty environment, or one without "debug", hides the server choice row.
        if(TextUtils.isEmpty(env)||!env.contains("debug")){
            findViewById(R.id.ll_dev_test).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_dev_test).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dev_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checked entry is the stored network type, so the option order must match
                    // the stored values 0 to 2. Picking an entry closes the dialog and saves its
                    // index.
                    new AlertDialog.Builder(DevSettingActivity.this).setSingleChoiceItems(
                            new String[]{"正式服务器", "线上测试服务器", "本地测试服务器"},
                            UserSessionManager.getInstance().getSystemSetting().getNetworkType(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, final int pos) {
                                    dialog.dismiss();
                                    UserSessionManager.getInstance().getSystemSetting().setNetworkType(pos);
                                }
                            }).show();
                }
            });
        }

        TextView workMode = (TextView) findViewById(R.id.ll_list_image_tv);
        // The label is skipped if the layout has no such view.
        if (workMode != null) {
            // Modes 0 and 2 have their own labels; every other value, including 1, shows the
            // default label.
            switch (UserSessionManager.getInstance().getSystemSetting().getImageShow()) {
                case 0:
                    workMode.setText("自适应");
                    break;
                case 2:
                    workMode.setText("不显示");
                    break;
                default:
                    workMode.setText("显示");
                    break;
            }
        }
    }
}
