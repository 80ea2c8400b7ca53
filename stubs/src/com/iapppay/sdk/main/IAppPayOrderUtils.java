/* Stand-in for the iapppay SDK (not served by any registry here): collects the order fields
 * into the transdata text; no signature is ever accepted, so no result counts as paid. */
package com.iapppay.sdk.main;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

public class IAppPayOrderUtils {

    private final Map<String, Object> order = new LinkedHashMap<>();

    public void setAppid(String appid) {
        order.put("appid", appid);
    }

    public void setWaresid(int waresid) {
        order.put("waresid", waresid);
    }

    public void setCporderid(String cporderid) {
        order.put("cporderid", cporderid);
    }

    public void setAppuserid(String appuserid) {
        order.put("appuserid", appuserid);
    }

    public void setPrice(float price) {
        order.put("price", price);
    }

    public void setWaresname(String waresname) {
        order.put("waresname", waresname);
    }

    public void setCpprivateinfo(String cpprivateinfo) {
        order.put("cpprivateinfo", cpprivateinfo);
    }

    public void setNotifyurl(String notifyurl) {
        order.put("notifyurl", notifyurl);
    }

    /** 订单数据（JSON），不做签名。 */
    public String getTransdata(String privateKey) {
        return new Gson().toJson(order);
    }

    /** 验签：没有支付平台签过的结果，一律不通过。 */
    public static boolean checkPayResult(String signvalue, String publicKey) {
        return false;
    }
}
