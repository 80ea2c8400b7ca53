/*
 * Starts an IAppPay SDK payment and turns its result into PayCallback calls. buildTransData fills
 * an IAppPayOrderUtils order from the arguments and BaseConfig values and produces the transaction
 * data with the configured private key. startPay passes that data to IAppPay.startPay, whose
 * callback checks the returned signature against the configured public key before reporting
 * success.
 */
package com.galbedex.base.net.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.CouponJson;
import com.galbedex.base.net.PaymentHelper;

public class IapPay {

    public static void startPay(Activity activity, String appUserId, int waresId, final int totalprice, String cpOrderId, String waresName, final CouponJson couponJson, final PaymentHelper.PayCallback callback) {
        String transdata = buildTransData(appUserId, waresId, totalprice, cpOrderId, waresName);
        IAppPay.startPay(activity, transdata, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                switch (resultCode) {
                    case 0:
                        // Code 0 is not trusted alone: signvalue must verify against the
                        // configured public key, otherwise resultInfo is reported as an error.
                        boolean payState = IAppPayOrderUtils.checkPayResult(signvalue, BaseConfig.IPPPublicKey);
                        if (payState) {
                            if(callback!=null){
                                callback.onSuccess("支付成功",couponJson);
                            }
                        }else{
                            if(callback!=null){
                                callback.onError2(resultInfo);
                            }
                        }
                        break;
                    default:
                        if(callback!=null){
                            // Every other code reports resultInfo, or a fixed cancel text when
                            // resultInfo is empty.
                            callback.onError2(TextUtils.isEmpty(resultInfo)?"取消操作":resultInfo);
                        }
                        break;
                }

            }
        });
    }

    /**
     * totalprice arrives as an int from startPay and widens to float here for setPrice.
     */
    private static String buildTransData(String appUserId, int waresId, float totalprice, String cpOrderId, String waresName) {
        IAppPayOrderUtils payOrderUtils = new IAppPayOrderUtils();
        payOrderUtils.setAppid(BaseConfig.IPPID);
        payOrderUtils.setWaresid(waresId);
        payOrderUtils.setCporderid(cpOrderId);
        payOrderUtils.setAppuserid(appUserId);
        payOrderUtils.setPrice(totalprice);
        payOrderUtils.setWaresname(waresName);
        // The user id is also sent as the private info field.
        payOrderUtils.setCpprivateinfo(appUserId);
        payOrderUtils.setNotifyurl("http://test.example:9183/sm/iapppay/callback.html");
        return payOrderUtils.getTransdata(BaseConfig.IPPprivateKey);
    }


}
