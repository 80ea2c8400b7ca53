/* Stand-in for the iapppay SDK (not served by any registry here): the pay result callback. */
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {

    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
