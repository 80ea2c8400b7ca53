package com.galbedex.base;

import android.content.Context;
import android.content.Intent;

/**
 * App-wide switches, third-party ids, the router's paths and the app's broadcasts.
 */
public class BaseConfig {

    /** Credits gold without a payment (GetModel.baibao_chongzhi); stays off. */
    public static final boolean IS_BAIBAO = false;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";
    public static final String IPPID = "YOUR_IPP_APP_ID";
    public static final String IPPprivateKey = "YOUR_IPP_PRIVATE_KEY";
    public static final String IPPPublicKey = "YOUR_IPP_PUBLIC_KEY";

    public static final String ACTION_USER_VALUE_CHANGE = SmApplication.ACTION_HEADER + ".USER_VALUE_CHANGE";
    public static final String ACTION_USER_INFO_CHANGE = SmApplication.ACTION_HEADER + ".USER_INFO_CHANGE";

    /** Paths of the screens that com.chenenyu.router opens; the route tables map them to classes. */
    public static class ActivityRouterConfig {
        public static final String MAIN_FRAGMENT_ACTIVITY = "sm://main";
        public static final String WEBVIEW_ACTIVITY = "sm://webview";
        public static final String ACTIVITY_USER_INFO = "sm://userinfo";
        public static final String ACTIVITY_LOGIN_MAIN = "sm://login";
        public static final String ACTIVITY_CHECK_GOLD = "sm://checkgold";
        public static final String ACTIVITY_IMAGE_PAGE = "sm://imagepage";
        public static final String ACTIVITY_IMAGE_SHOWER = "sm://imageshower";
    }

    /** Tells the screens that show gold and points to read them again. */
    public static void sendUserValueChangeBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_USER_VALUE_CHANGE));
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
