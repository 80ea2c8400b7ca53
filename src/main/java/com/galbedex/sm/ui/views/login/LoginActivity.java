/*
 * Shows the login screen, offering WeChat, two QQ variants, Weibo, one-key device-id login and
 * phone login. Every network login first shows a progress dialog, then reports to a LoginCallback.
 * That callback maps error strings to toasts, or parses a UserSystem, saves the session, clears
 * the activity stack and opens the main screen. Its onComplete dismisses the dialog held in
 * progressDialog, the one piece of state shared by the login paths.
 */
package com.galbedex.sm.ui.views.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.SocialLoginManager;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.LoginPresenter;
import com.galbedex.sm.ui.util.AppDialogs;
import com.galbedex.sm.ui.view.EmptyView;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

@Presenter(LoginPresenter.class)
public class LoginActivity extends BaseActivity<LoginPresenter> implements View.OnClickListener, EmptyView {
    ImageButton backButton;
    FrameLayout wxLayout;
    FrameLayout qqLayout;
    FrameLayout oneKeyLayout;
    CheckBox phoneCheckBox;
    CheckBox sinaCheckBox;
    CheckBox qqOldCheckBox;
    TextView agreementText;

    /**
     * Replaced by each showProgressDialog call; only the latest dialog is referenced and
     * dismissed.
     */
    private SmProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return true;
    }

    @Override
    public boolean getStatusBarLightMode() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    protected void initViewsAndEvents() {
        bindViews();
        // Before KitKat the back button's top margin is forced to 10, which is raw pixels, since
        // layout-param margins are not in dp.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
            layoutParams.topMargin = 10;
            backButton.setLayoutParams(layoutParams);
        }
        // In makeover builds the old-QQ and Weibo options and the one-key tips are hidden,
        // although their click listeners are still registered in bindViews.
        if (BaseConfig.IS_MAKEOVER) {
            qqOldCheckBox.setVisibility(View.GONE);
            sinaCheckBox.setVisibility(View.GONE);
            findViewById(R.id.login_one_tips).setVisibility(View.GONE);
        }
        //设置隐私条款的点击功能
        String spannableStr = agreementText.getText().toString();
        // If the marker text is missing from the layout string, no link is added. Otherwise the
        // span runs from the marker to the end of the text; for a 20-character text with the
        // marker at index 14, characters 14 to 20 are clickable.
        int start = spannableStr.indexOf("隐私条款");
        if (start != -1)
        {
            SpannableString spannableString = new SpannableString(spannableStr);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the bundled asset page, passing null and -1 as the last two arguments.
                    ActivityRoute.startWebViewActivity(LoginActivity.this,
                            "隐私条款", "file:///android_asset/user_agreement.html", null, -1);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    //去掉下划线,设置颜色
                    ds.setColor(Color.parseColor("#3b426c"));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, spannableStr.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The LinkMovementMethod set next is what routes touches to the ClickableSpan; setText
            // alone would leave the link inert.
            agreementText.setText(spannableString);
            //一定要添加,
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Looks the views up once for the fields and again for the listeners; every listener is this
     * activity, so all taps go to onClick.
     */
    private void bindViews() {
        backButton = findViewById(R.id.login_back);
        wxLayout = findViewById(R.id.login_wx_layout);
        qqLayout = findViewById(R.id.login_qq_layout);
        oneKeyLayout = findViewById(R.id.login_one_layout);
        phoneCheckBox = findViewById(R.id.login_phone);
        sinaCheckBox = findViewById(R.id.login_sina);
        qqOldCheckBox = findViewById(R.id.login_qq_old);
        agreementText = findViewById(R.id.login_agreement);

        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_wx_layout).setOnClickListener(this);
        findViewById(R.id.login_qq_layout).setOnClickListener(this);
        findViewById(R.id.login_one_layout).setOnClickListener(this);
        findViewById(R.id.login_phone).setOnClickListener(this);
        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_qq_old).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With no session, back starts a one-key login instead of leaving. With a session it
            // closes this screen.
            case R.id.login_back:
                //一键登录才能返回
                if (UserSessionManager.getInstance().getUserSystem() == null) {
                    // callOnClick runs the one-key listener directly, so leaving without a session
                    // goes through the same device-id check and request.
                    oneKeyLayout.callOnClick();
                } else {
                    finish();
                }
                break;
            case R.id.login_wx_layout:
                //微信登录
                if (!AppEnvUtil.isAppInstalled(this, "com.tencent.mm")) {
                    //没有微信
                    AppDialogs.showWeixinMissingDialog(this);
                } else {
                    // The dialog is shown only once WeChat is installed; otherwise the missing-app
                    // dialog appears and no request is sent.
                    showProgressDialog(getString(R.string.str_wechat_login));
                    SocialLoginManager.getInstance().login(this, SHARE_MEDIA.WEIXIN, new LoginCallback(this));
                }
                break;
            case R.id.login_qq_layout: {
                //qq登录
                PlatformConfig.setQQZone(BaseConfig.QQ_APP_ID, BaseConfig.QQ_APP_SECRET);
                // The QQ credentials are set globally just before each QQ login, because the two
                // QQ options use different ones, so this call must come before the login.
                showProgressDialog(getString(R.string.str_qq_login));
                SocialLoginManager.getInstance().loginWithQq(this, 1, new LoginCallback(this));
            }
                break;
            case R.id.login_one_layout:
                //一键登录
                AppEnvUtil.getDeviceId(this, new AppEnvUtil.DeviceIdCallback() {
                    @Override
                    public void onDeviceId(String deviceId) {
                        // The device id must be non-empty and at least 5 characters; for example,
                        // a 4-character id only shows an error toast, with no dialog and no
                        // request.
                        if (!TextUtils.isEmpty(deviceId) && deviceId.length() >= 5) {
                            LoginActivity.this.showProgressDialog(LoginActivity.this.getString(R.string.str_onekey_login));
                            NetManagers.getPostModelImpl().loginOne(
                                    deviceId, new LoginCallback(LoginActivity.this));
                        } else {
                            Toast.makeText(LoginActivity.this, getString(R.string.get_diviceid_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.login_phone:
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                // CLEAR_TOP lets an existing phone-login activity in the stack be reused, with the
                // activities above it cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                break;
            case R.id.login_sina:
                //微博登录
                showProgressDialog(getString(R.string.str_sina_login));
                SocialLoginManager.getInstance().login(this, SHARE_MEDIA.SINA, new LoginCallback(this));
                break;
            case R.id.login_qq_old: {
                //old qq登录
                PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_SECRET");
                showProgressDialog(getString(R.string.str_qq_login));
                SocialLoginManager.getInstance().loginWithQq(this, 0, new LoginCallback(this));
            }
                break;
        }
    }

    /**
     * 各种登录的回调函数,统一处理
     */
    private class LoginCallback extends ResultUICallback {

        @Override
        public void onNext(Object result) {
            handleLoginResult((String)result);
        }

        public LoginCallback(@NonNull BaseActivity activity) {
            super(activity);
        }

        /**
         * An empty result is passed to onError. "not_exist" and "-1" each show their own toast.
         * Any other string is parsed as UserSystem JSON, and navigation happens only if parsing
         * succeeds and the session manager then returns a stored user.
         */
        public void handleLoginResult(String result) {
            if (StringUtils.hasDatas(result)) {
                if ("not_exist".equals(result)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_none_user),
                            Toast.LENGTH_SHORT).show();
                } else if ("-1".equals(result)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed_data),
                            Toast.LENGTH_SHORT).show();
                } else {
                    UserSystem userSystem = GsonSingleton.getInstance()
                            .fromJson(result, UserSystem.class);
                    if (userSystem != null) {
                        UserSessionManager.getInstance().saveUserSystem(userSystem);
                        if (UserSessionManager.getInstance().getUserSystem() != null) {
                            UserSessionManager.startInitService(LoginActivity.this);
                            // Finishes the tracked activities before starting the main screen,
                            // flagged with from_login, and then finishes this one explicitly.
                            ActivityStackManager.getInstance().finishAllActivities();
                            Intent intentLogin = new Intent(LoginActivity.this, MainFragmentActivity.class);
                            intentLogin.putExtra("from_login", true);
                            intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LoginActivity.this.startActivity(intentLogin);
                            UserSessionManager.startInitService(LoginActivity.this);
                            LoginActivity.this.finish();
                        }
                    }
                }
            } else {
                onError(new ReturnJsonCodeException("登录异常"));
            }
        }

        /**
         * Dismisses the current progress dialog if it is present and still showing.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            if (LoginActivity.this.progressDialog != null) {
                if (LoginActivity.this.progressDialog.isShowing()) {
                    LoginActivity.this.progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Each login path calls this before its request; the dialog stored here is the one
     * LoginCallback's onComplete dismisses.
     */
    private void showProgressDialog(String message) {
        progressDialog = new SmProgressDialog.Builder(this)
                .setMessage(message)
                .show();
    }
}
