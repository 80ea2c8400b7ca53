/*
 * Shows a phone-number login form, checks the number and password locally, and sends them through
 * NetManagers' user manager. A successful reply is parsed into a UserSystem, stored in
 * UserSessionManager, and opens MainFragmentActivity. The phoneNum and password fields are filled
 * only as side effects of validatePhone and validatePassword, so the request must be built right
 * after both checks pass. LoginCallback handles the reply, closes the progress dialog opened by
 * onClick, and chooses between error toasts and navigation. Register and forgot-password both open
 * PhoneFindAndRegisterActivity, and a number it returns is written back into the phone box.
 */
package com.galbedex.sm.ui.views.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;

import java.io.IOException;

import okhttp3.Call;

/**
 * 手机号登录页面
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    ImageButton backButton;     //返回按钮
    CheckBox showPasswordCheck; //是否显示密码
    Button submitButton;        //登录按钮
    Button registerButton;      //注册按钮
    Button forgetButton;        //忘记密码按钮

    EditText phoneEdit;         //手机号输入框
    EditText passwordEdit;      //密码输入框

    private String phoneNum;    //要登录的手机号
    private String password;    //登录密码

    /**
     * Created on each login tap and dismissed by LoginCallback; it stays null until the first
     * valid tap.
     */
    private SmProgressDialog progressDialog;    //等待动画

    @Override
    public boolean getStatusBarLightMode() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        // initViews must run first, because the listener below is attached to showPasswordCheck,
        // which stays null until then.
        initViews();
        //显示密码可见按钮的点击事件
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it again; the
                // entered text itself is not changed.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.login_back);
        showPasswordCheck = (CheckBox) findViewById(R.id.icon_see);
        submitButton = (Button) findViewById(R.id.login_ok_btn);
        registerButton = (Button) findViewById(R.id.login_register_btn);
        forgetButton = (Button) findViewById(R.id.login_forget_btn);
        phoneEdit = (EditText) findViewById(R.id.login_phone_et);
        passwordEdit = (EditText) findViewById(R.id.login_phone_password);
        // Listeners are attached by view id, so onClick dispatches on v.getId() and does not use
        // the cached button fields.
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_ok_btn).setOnClickListener(this);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
        findViewById(R.id.login_forget_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:   //返回
                finish();
                break;

            // The && stops at the first failure, so the password is checked, and at most one toast
            // is shown, only when the phone number passes. Both checks store the cleaned values in
            // phoneNum and password, which the request reads. The password goes through
            // StringUtils.md5 before sending, and the callback gets this activity so it can show
            // toasts and finish it.
            case R.id.login_ok_btn:     //登录
                //验证手机号码与密码合法性
                if (validatePhone(phoneEdit) && validatePassword(passwordEdit)) {
                    //显示等待动画
                    progressDialog = new SmProgressDialog.Builder(this).show();
                    //发送登录请求
                    NetManagers.getUserManager().postSecondary(this, phoneNum, StringUtils.md5(password), new LoginCallback(PhoneLoginActivity.this));
                }
                break;

            case R.id.login_register_btn:   //注册
                Intent registerIntent = new Intent(this, PhoneFindAndRegisterActivity.class);
                // Register and forgot-password open the same page: intent_type 0 asks for
                // registering and 1 for resetting. Both use request code 0 so that
                // onActivityResult can match them.
                registerIntent.putExtra("intent_type", 0);
                startActivityForResult(registerIntent, 0);
                break;

            case R.id.login_forget_btn: //忘记密码
                Intent forgetIntent = new Intent(this, PhoneFindAndRegisterActivity.class);
                forgetIntent.putExtra("intent_type", 1);
                startActivityForResult(forgetIntent, 0);
                break;
        }
    }

    /**
     * 验证手机号码合法性
     * @param editText 手机号输入框
     * @return 是否合法
     */
    private boolean validatePhone(EditText editText) {
        // Trims the input and then strips every whitespace run, so "138 0013 8000" becomes
        // "13800138000" before the format check; only a passing number is stored in phoneNum.
        String result = editText.getText().toString().trim().replaceAll("\\s*", "");
        if (TextUtils.isEmpty(result)) {     //检查是否为空
            ToastUtils.show(this, "请输入手机号码");
            return false;
        } else {    //检查手机号码格式是否合法
            if (StringUtils.isMobileNO(result)) {
                phoneNum = result;
                return true;
            } else {
                ToastUtils.show(this, R.string.phone_number_format_error_please_re_enter);
                return false;
            }
        }
    }

    /**
     * 验证密码合法性
     * @param editText 密码输入框
     * @return 是否合法
     */
    private boolean validatePassword(EditText editText) {
        // Password rule: the trimmed text must be non-empty and at least 6 characters long. For
        // example, "  abc12 " trims to "abc12", length 5, and is rejected with the same toast as
        // an empty box.
        String result = editText.getText().toString().trim().replace("<br\\\\s*/?>|<p\\\\s*/?>|[\\\\s\\\\n]", "");
        if (TextUtils.isEmpty(result)) {    //是否为空
            ToastUtils.show(this, R.string.regist_write_password);
            return false;
        } else {    //密码长度是否小于6位
            if (result.length() >= 6) {
                password = result;
                return true;
            } else {
                ToastUtils.show(this, R.string.regist_write_password);
                return false;
            }
        }
    }

    /**
     * 接收找回密码与注册页面的返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 0 and result code 101 fill the phone box. The number is
        // not validated here, but the next login tap validates the box again and overwrites
        // phoneNum.
        if (requestCode == 0 && resultCode == 101) {
            phoneNum = data.getStringExtra("phoneNum");
            phoneEdit.setText(phoneNum);
        }
    }

    /**
     * 登录回调
     */
    private class LoginCallback extends ApiCallback<String> {

        /**
         * Holds the activity that built this callback; it is used only for the final failure
         * toast.
         */
        Context context;

        public LoginCallback(PhoneLoginActivity context) {
            this.context = context;
        }

        @Override
        public void _onResponse(Call call, String o) throws IOException {
            handleLoginResult(call, (String) o);
        }

        public void handleLoginResult(Call call, String result) throws IOException {
            // The dialog is closed first so that it disappears on every outcome, including the
            // early returns below.
            if (progressDialog != null) {   //关闭等待动画
                progressDialog.dismiss();
            }
            try {
                // "not_exist" and "-1" are fixed error replies; any other non-empty text is parsed
                // as a UserSystem JSON object.
                if (StringUtils.hasDatas(result)) {
                    if ("not_exist".equals(result)) {
                        ToastUtils.show(PhoneLoginActivity.this, R.string.login_none_user);
                        return;
                    }
                    if ("-1".equals(result)) {
                        ToastUtils.show(PhoneLoginActivity.this, R.string.login_failed_data);
                        return;
                    }
                    UserSystem user = GsonSingleton.getInstance().fromJson(result, UserSystem.class);
                    if (user != null) {
                        UserSessionManager.getInstance().saveUserSystem(user);
                        // Navigation happens only when the session returns a user after saving;
                        // otherwise control falls through to the retry toast.
                        if (UserSessionManager.getInstance().getUserSystem() != null) {
                            Intent i = new Intent(PhoneLoginActivity.this, MainFragmentActivity.class);
                            i.putExtra("from_login", true);
                            // CLEAR_TOP together with the finish below leaves the main screen on
                            // top without this login page behind it; from_login marks the launch
                            // as coming from login.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            // Called only after the user has been saved to the session and the
                            // main screen has been started.
                            UserSessionManager.startInitService(PhoneLoginActivity.this);
                            PhoneLoginActivity.this.finish();
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // A parse or session error is only printed, and then reaches the same retry toast
                // as an empty reply or a missing user.
                e.printStackTrace();
            }
            Toast.makeText(context, getString(R.string.login_failed_and_retry),
                    Toast.LENGTH_SHORT).show();
        }
    }


}
