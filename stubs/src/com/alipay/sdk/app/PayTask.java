/* Stand-in for the Alipay SDK (not served by any registry here): no payment is ever made;
 * pay() answers at once that the user cancelled, so the order stays unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** 支付：不联系任何人，返回“用户中途取消”的结果（6001）。 */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
