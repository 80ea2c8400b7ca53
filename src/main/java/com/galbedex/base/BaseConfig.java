package com.galbedex.base;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide switches, third-party ids, the router's paths and the app's broadcasts.
 */
public class BaseConfig {

    /** Credits gold without a payment (GetModel.baibao_chongzhi); stays off. */
    public static final boolean IS_BAIBAO = false;

    /** Makeover (review) build: hides the share UI; off in this build. */
    public static final boolean IS_MAKEOVER = false;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
    public static final String IPPID = "YOUR_IPP_APP_ID";
    public static final String IPPprivateKey = "YOUR_IPP_PRIVATE_KEY";
    public static final String IPPPublicKey = "YOUR_IPP_PUBLIC_KEY";

    /** The names the receivers listen for (MyInfoFragment, UserInfoActivity, MasterInfoFragment, ...). */
    public static final String ACTION_USER_VALUE_CHANGE = "com.myinfo.fragment";
    public static final String ACTION_USER_INFO_CHANGE = "com.myinfo.fragment";
    public static final String ACTION_ACCEPT_SUC = SmApplication.ACTION_HEADER + ".ACCEPT_SUC";
    public static final String ACTION_UNREAD_MESSAGE = "com.myinfo.noread";
    /** Received by com.galbedex.sm.listeners.CrashDataUploadReceiver. */
    public static final String ACTION_UPLOAD_CRASH = "com.galbedex.broadcast.upload.crash";

    /** The app's folder on the external storage (downloaded updates go in its upgrade folder). */
    public static final String DEFAULT_OUTSIDE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/galbedex_sm";

    /** Seconds before another SMS code may be asked for. */
    private static final int SMS_COUNT_DOWN_SECONDS = 60;
    private static final List<Button> smsCodeButtons = new ArrayList<>();
    private static CountDownTimer smsCountDown;

    /** Paths of the screens that com.chenenyu.router opens; the route tables map them to classes. */
    public static class ActivityRouterConfig {
        public static final String MAIN_FRAGMENT_ACTIVITY = "sm://main";
        public static final String WEBVIEW_ACTIVITY = "sm://webview";
        public static final String ACTIVITY_USER_INFO = "sm://userinfo";
        public static final String ACTIVITY_LOGIN_MAIN = "sm://login";
        public static final String ACTIVITY_CHECK_GOLD = "sm://checkgold";
        public static final String ACTIVITY_IMAGE_PAGE = "sm://imagepage";
        public static final String ACTIVITY_IMAGE_SHOWER = "sm://imageshower";
        public static final String ACTIVITY_SEARCH = "sm://search";
        public static final String APPLY_TO_MASTER_ACTIVITY = "sm://applymaster";
        public static final String ACTIVITY_USER_DATA = "sm://userdata";
        public static final String ACTIVITY_NICKNAME = "sm://nickname";
        public static final String ACTIVITY_EMAIL = "sm://email";
        public static final String ACTIVITY_NOTE = "sm://note";
        public static final String ACTIVITY_BINDPHONE = "sm://bindphone";
        public static final String SIGN_IN_ACTIVITY = "sm://signin";
        public static final String SETTING_ACTIVITY = "sm://setting";
        public static final String ACTIVITY_SETTING_FLOAT = "sm://settingfloat";
        public static final String ACTIVITY_INFORMAITION = "sm://information";
        public static final String ACTIVITY_TEST_DETAIL = "sm://testdetail";
        public static final String ACTIVITY_TEST_PAY_INPUT = "sm://testpayinput";
        public static final String ACTIVITY_IM_CONVERSATION = "sm://imconversation";
        public static final String ACTIVITY_IM_LIST = "sm://imlist";
        public static final String ACTIVITY_QINCE_MASTER_CHAT = "sm://qincemasterchat";
        public static final String ACTIVITY_QINCE_ORDERS = "sm://qinceorders";
        public static final String ACTIVITY_QINCE_DETAIL = "sm://qincedetail";
        public static final String ACTIVITY_QINCE_SETTING = "sm://qincesetting";
    }

    /** The SMS code button shows the countdown started by {@link #startToCountDownSMS()}. */
    public static void registerSMSCodeButton(Button button) {
        if (!smsCodeButtons.contains(button)) {
            smsCodeButtons.add(button);
        }
    }

    public static void unRegisterSMSCodeButton(Button button) {
        smsCodeButtons.remove(button);
    }

    /** Disables the SMS code buttons for 60 s, showing the seconds left, then enables them again. */
    public static void startToCountDownSMS() {
        resetCountDownSMS();
        for (Button button : smsCodeButtons) {
            button.setEnabled(false);
        }
        smsCountDown = new CountDownTimer(SMS_COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                for (Button button : smsCodeButtons) {
                    button.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
                }
            }

            @Override
            public void onFinish() {
                resetCountDownSMS();
            }
        }.start();
    }

    /** Stops the countdown and makes the SMS code buttons usable again. */
    public static void resetCountDownSMS() {
        if (smsCountDown != null) {
            smsCountDown.cancel();
            smsCountDown = null;
        }
        for (Button button : smsCodeButtons) {
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    /** Runs the logout clean-up (com.galbedex.sm.listeners.LogoutService). */
    public static void startLogoutService(Context context) {
        context.startService(new Intent().setClassName(context, "com.galbedex.sm.listeners.LogoutService"));
    }

    /** Tells the screens that a reply has been accepted. */
    public static void sendAcceptSucBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_ACCEPT_SUC));
    }

    /** Tells the screens that show the unread-message count to read it again. */
    public static void sendUnreadMessageBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_UNREAD_MESSAGE));
    }

    /** Tells the screens that the chat connection changed; the extra "status" is the new state's value. */
    public static void sendRongIMConnectionStatusChanged(int status) {
        SmApplication.getInstance().sendBroadcast(new Intent(SmApplication.ACTION_HEADER + ".RONGIM_CONNECTION_STATUS")
                .putExtra("status", status));
    }

    /** Asks CrashDataUploadReceiver to send the stored crash reports. */
    public static void sendUploadCrashDataBroadcast() {
        SmApplication.getInstance().sendBroadcast(new Intent(ACTION_UPLOAD_CRASH)
                .setPackage(SmApplication.getInstance().getPackageName()));
    }

    /** Tells the screens that show gold and points to read them again. */
    public static void sendUserValueChangeBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_USER_VALUE_CHANGE));
    }

    /** Tells the home feed that the user has just posted a question, so it reloads. */
    public static void sendUserAfterAskQuestion(Context context) {
        context.sendBroadcast(new Intent("com.refresh.after.ask.ques"));
    }

    /** Tells the screens that list the user's questions or drafts that one has changed. */
    public static void sendAskQuesChangeBroadcast(Context context) {
        context.sendBroadcast(new Intent(SmApplication.ACTION_HEADER + ".ASK_QUES_CHANGE"));
    }

    /** Tells the screens that show the user's profile to read it again. */
    public static void sendUserInfoChangeBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_USER_INFO_CHANGE));
    }

    /**
     * The package of the app market to rate the app in: the first of the known markets
     * that is installed from {@code index} on, or null when none is.
     */
    public static String getMarketPackageName(Context context, int index) {
        String[] markets = {"com.tencent.android.qqdownloader", "com.qihoo.appstore", "com.baidu.appsearch",
                "com.xiaomi.market", "com.huawei.appmarket", "com.wandoujia.phoenix2"};
        for (int i = index; i < markets.length; i++) {
            try {
                context.getPackageManager().getPackageInfo(markets[i], 0);
                return markets[i];
            } catch (Exception e) {
                // not installed
            }
        }
        return null;
    }
}
