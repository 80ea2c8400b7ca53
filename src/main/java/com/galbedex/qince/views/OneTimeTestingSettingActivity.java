/*
 * Shows the login user's trial flag as a switch and saves changes to the server. Each toggle calls
 * saveTrial, which sends nothing when the switch already matches the stored value. The callback
 * updates the session user only on code 1. restore then redraws the switch from the stored user,
 * so a refusal or an error snaps it back.
 */
package com.galbedex.qince.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.qince.R;

/**
 * 试测设置：大师开启或关闭一次性的试测服务（用户可先试测，再升级为亲测服务）
 */
public class OneTimeTestingSettingActivity extends BaseActivity {
    private Switch trialSwitch;
    private TextView stateTv;
    private SmProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_one_time_testing_setting;
    }

    @Override
    protected void initViewsAndEvents() {
        ImageButton ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("试测设置");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        trialSwitch = (Switch) findViewById(R.id.one_time_testing_switch);
        stateTv = (TextView) findViewById(R.id.one_time_testing_state_tv);

        // Without a login user the screen closes before any listener is attached.
        UserSystem user = getLoginUser();
        if (user == null) {
            Toast.makeText(mContext, "请您先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Runs before the listener is set, so this first setChecked does not trigger a save.
        showState(user.getTrial() == 1);
        trialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTrial(isChecked);
            }
        });
    }

    private void showState(boolean open) {
        trialSwitch.setChecked(open);
        stateTv.setText(open ? "试测服务已开启" : "试测服务已关闭");
    }

    /**
     * 保存到服务器，成功后更新本地用户；失败时开关回到原来的状态
     */
    private void saveTrial(final boolean open) {
        final UserSystem user = UserSessionManager.getInstance().getUserSystem();
        // Also stops echo saves: when the switch is set back to the stored value, open equals the
        // stored state and no request is sent.
        if (user == null || (user.getTrial() == 1) == open) {
            return;
        }
        progressDialog = new SmProgressDialog.Builder(this).setMessage("请稍等...").setCancelable(false).show();
        NetManagers.getPostModelImpl().editConfigStatus(user.getUserId(), -1, open ? 1 : 0, new ResultUICallback<ReturnJson>(this) {
            @Override
            public void onNext(ReturnJson entity) {
                // The server's message is shown whatever the code; only code 1 updates and
                // persists the user.
                Toast.makeText(mContext, entity.getContent(), Toast.LENGTH_SHORT).show();
                if (entity.getCode() == 1) {
                    user.setTrial(open ? 1 : 0);
                    UserSessionManager.getInstance().saveUserSystem(user);
                }
                // Runs on both success and refusal, so the switch ends up matching the stored
                // user.
                restore(user);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                restore(user);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                progressDialog.dismiss();
            }
        });
    }

    private void restore(UserSystem user) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The listener is detached while the state is redrawn, otherwise setChecked would call
        // saveTrial again; it is then reattached.
        trialSwitch.setOnCheckedChangeListener(null);
        showState(user.getTrial() == 1);
        trialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveTrial(isChecked);
            }
        });
    }
}
