/*
 * Verifies a phone number by SMSSDK code and then binds it to the logged-in user through
 * InitDataPresenter. The code button is enabled only for an 11-character number; the user picks an
 * SMS or a voice code, types or receives the code, and taps OK to submit it. Results come back on
 * smsEventHandler: a sent code starts the shared BaseConfig count-down, and a verified code hands
 * the phone and perfectInfo to the presenter. showMessage then stores the phone on the login user,
 * broadcasts the change, and returns it to the caller with result code 101. Both the SDK handler
 * and the SMS receiver registered during setup are released in onDestroy.
 */
package com.galbedex.sm.ui.views.info;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.InitDataPresenter;
import com.galbedex.sm.listeners.SMSReceiver;
import com.galbedex.sm.listeners.SmsCodeEventHandler;
import com.galbedex.sm.ui.view.MessageView;

import io.reactivex.functions.Consumer;

/**
 * 绑定验证手机
 */
@Presenter(InitDataPresenter.class)
public class BindPhoneActivity extends BaseActivity<InitDataPresenter> implements View.OnClickListener, MessageView {

    @InjectParam(key = "title")
    String toolbarTitle;
    @InjectParam(key = "isPerfectInfo")
    String perfectInfoFlag;
    /**
     * Set to the int "isPerfectInfo" extra, or parsed from perfectInfoFlag when that extra is 0 or
     * absent, and passed to the presenter after verification.
     */
    private int perfectInfo;

    /**
     * Filled by validateInputs and submitted with phone to SMSSDK.
     */
    private String verifyCode;
    /**
     * Set on the code-button click (trimmed) and again by validateInputs (untrimmed); the
     * verified-code callback and showMessage both use this last value.
     */
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bin_phone;
    }

    Button okButton, codeButton;
    EditText phoneEdit, codeEdit;
    UserSystem loginUser;
    ImageButton toolbarRightButton, toolbarLeftButton;


    @Override
    protected void initViewsAndEvents() {

        // Must run first, because toolbarTitle and perfectInfoFlag are read further down in this
        // method.
        Router.injectParams(this);

        okButton = (Button) findViewById(R.id.ok_btn);
        codeButton = (Button) findViewById(R.id.code_btn);
        codeEdit = (EditText) findViewById(R.id.code_et);
        phoneEdit = (EditText) findViewById(R.id.phone_et);

        toolbarRightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        toolbarLeftButton = (ImageButton) findViewById(R.id.toolbar_left_ib);

        codeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // This runs inside setup, so the handler is already in place before any click can send an
        // SMSSDK request.
        registerSmsCallbacks();

        toolbarRightButton.setVisibility(View.GONE);
        // The title is chosen in order: the injected value, then the raw "title" extra, then the
        // default text.
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = getIntent().getStringExtra("title");
        }
        if (TextUtils.isEmpty(toolbarTitle)) {
            toolbarTitle = "验证手机";
        }
        setToolBarTitle(toolbarTitle);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppEnvUtil.hideSoftInput(phoneEdit);
                finish();
            }
        });
        perfectInfo = getIntent().getIntExtra("isPerfectInfo", 0);
        if (perfectInfo == 0) {
            // A string flag such as "1" gives 1, while an empty or non-digit value such as "yes"
            // gives 0.
            perfectInfo = TextUtils.isEmpty(perfectInfoFlag) || !TextUtils.isDigitsOnly(perfectInfoFlag) ? 0 : Integer.valueOf(perfectInfoFlag);
        }

        loginUser = getLoginUser();
        //手机号满11位时才可获取验证码
        RxTextView.textChanges(phoneEdit).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object textChange) throws Exception {
                // Only an exact length of 11 enables the button; 10 or 12 characters disable it
                // again on each text change.
                if (phoneEdit.getText().length() == 11) {
                    codeButton.setEnabled(true);
                } else {
                    codeButton.setEnabled(false);
                }
            }
        });

        // The button is registered here and released again in onDestroy.
        BaseConfig.registerSMSCodeButton(codeButton);
    }

    private BroadcastReceiver smsReceiver;
    EventHandler smsEventHandler;


    private void registerSmsCallbacks() {

        // Each callback first dismisses the progress dialog that onClick showed before calling
        // SMSSDK.
        smsEventHandler = new SmsCodeEventHandler(this) {
            @Override
            public void onFailure(boolean resetCountDown) {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The flag from SmsCodeEventHandler decides whether the count-down on the code
                // button is reset after a failure.
                if (resetCountDown) {
                    BaseConfig.resetCountDownSMS();
                }
            }

            @Override
            public void onCodeSent() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, getString(R.string.sms_virificaition_code_sent), Toast.LENGTH_SHORT).show();
                startCountDown();
            }

            @Override
            protected void onCodeVerified() {
                if (null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The count-down is cleared once the code is accepted, and only then does the
                // presenter bind the phone, using the fields captured at submit time.
                BaseConfig.resetCountDownSMS();

                UserSystem userSystem = getLoginUser();

                getPresenter().startToSendAllWithPhone(BindPhoneActivity.this, userSystem, phone, perfectInfo);
            }

        };

        smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
            @Override
            public void onReadVerifyCode(final String code) {
                // The EditText is changed through runOnUiThread because views may only be touched
                // on the main thread.
                BindPhoneActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (codeEdit != null) {
                            codeEdit.setText(code);
                        }
                    }
                });
            }
        });

        // Registration is skipped when the activity is already finishing, and onDestroy
        // unregisters the handler whenever it is non-null.
        if (smsEventHandler != null && !isFinishing()) {
            SMSSDK.registerEventHandler(smsEventHandler);
        }

        if (smsReceiver != null) {
            // Listens for incoming SMS broadcasts so a received code can fill codeEdit
            // automatically.
            registerReceiver(smsReceiver,
                    new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    /**
     * Code Button 开始倒计时
     */
    private void startCountDown() {
        BaseConfig.startToCountDownSMS();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.code_btn:
                phone = phoneEdit.getText().toString().trim();
                // 处理错误的输入
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(mContext, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                new AlertDialog.Builder(this)
                        .setTitle("选择发送方式：")
                        .setItems(
                                new String[]{"短信验证码", "语音验证码"},
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // The button stays disabled while a request is pending,
                                        // until the count-down or a reset changes its state.
                                        codeButton.setEnabled(false);
                                        // Item 0 is SMS: a progress dialog covers the wait, and
                                        // onCodeSent or onFailure closes it and starts or resets
                                        // the count-down. The voice option shows no dialog and
                                        // starts the count-down at once.
                                        if (which == 0) {
                                            if (null != progressDialog) {
                                                progressDialog.dismiss();
                                            }
                                            progressDialog = new SmProgressDialog.Builder(BindPhoneActivity.this).show();
                                            // 发送短信获取验证码
                                            SMSSDK.getVerificationCode("86",
                                                    phone);
                                        } else {
                                            SMSSDK.getVoiceVerifyCode("86", phone);
                                            Toast.makeText(mContext,
                                                    "请注意接听语音短信来电", Toast.LENGTH_SHORT)
                                                    .show();
                                            startCountDown();
                                        }
                                        codeEdit.requestFocus();
                                    }
                                }).show();
                break;

            case R.id.ok_btn:
                // validateInputs also refreshes phone and verifyCode, so the submit uses the
                // current field values.
                if (validateInputs()) {
                    // The old dialog is closed before the field is replaced, so no dialog is left
                    // on screen without a reference.
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new SmProgressDialog.Builder(this).show();
                    SMSSDK.submitVerificationCode("86", phone, verifyCode);
                }
                break;

            default:
                break;
        }
    }


    private SmProgressDialog progressDialog;

    /**
     * Returns true only for a phone of exactly 11 characters and a code of at least 3; for example
     * "12345678901" with "12" fails and shows the code toast.
     */
    private boolean validateInputs() {
        boolean re = false;
        phone = phoneEdit.getText().toString();

        if (phone.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                    .show();
        } else {
            verifyCode = codeEdit.getText().toString();
            if (verifyCode.length() < 3) {
                Toast.makeText(this, "请输入有效验证码", Toast.LENGTH_SHORT).show();
            } else {
                re = true;
            }
        }
        return re;
    }

    @Override
    protected void onDestroy() {

        // Unregistering mirrors registerSmsCallbacks; smsReceiver is non-null only after
        // registerReceiver has run on it.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        if (smsEventHandler != null) {
            SMSSDK.unregisterEventHandler(smsEventHandler);
        }

        if (codeButton != null) {
            BaseConfig.unRegisterSMSCodeButton(codeButton);
        }

        super.onDestroy();
    }

    @Override
    public void showMessage(String message) {
        //绑定成功
        getLoginUser().setTelephone(phone);
        BaseConfig.sendUserInfoChangeBroadcast(this);

        Intent data = new Intent();
        data.putExtra("phone", phone);
        // The caller receives result code 101 with the new number in the "phone" extra.
        setResult(101, data);
        finish();
    }
}
