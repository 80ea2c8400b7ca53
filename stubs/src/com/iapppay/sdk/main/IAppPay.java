/* Stand-in for the iapppay SDK (not served by any registry here): no payment is ever made;
 * startPay answers at once with a non-zero (unpaid) result. */
package com.iapppay.sdk.main;

import android.app.Activity;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    /** 支付已取消，未付款 */
    private static final int PAY_CANCEL = 2;

    /** 初始化（orientation 1 = 竖屏）：不连接任何服务。 */
    public static void init(Activity activity, int orientation, String appId) {
    }

    public static void startPay(Activity activity, String transdata, IPayResultCallback callback) {
        if (callback != null) {
            callback.onPayResult(PAY_CANCEL, null, "支付已取消");
        }
    }
}
