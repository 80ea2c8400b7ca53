/*
 * Runs WeChat Pay through the WeChat OpenSDK in two ways and reports results to a
 * PaymentHelper.PayCallback. startWxPay posts a locally signed unified-order XML request on a
 * BackgroundTask and parses the XML reply into a map; on success it signs and sends a PayReq.
 * payWithEntity instead sends a PayReq whose fields and signature arrive ready-made in a
 * WxPayEntity. Both register one shared WXPayBroad for the "com.galbedex.wxpay" broadcast, where
 * the outcome after the request is sent arrives as an errCode extra. The static receiver and
 * activity fields persist across payments until unregisterReceiver clears them.
 */
package com.galbedex.base.net.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Xml;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.R;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.CouponJson;
import com.galbedex.base.dao.entity.NewWxPayCode;
import com.galbedex.base.dao.entity.WxPayEntity;
import com.galbedex.base.net.PaymentHelper;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.thirdshare.HttpPostUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class WXPay {

    /**
     * Holds the coupon data for the current payWithEntity payment; WXPayBroad passes it to
     * onSuccess and clears it after reporting. startWxPay never sets it.
     */
    private static CouponJson coupon;


    public static void startWxPay(final Activity activity, final NewWxPayCode code, final int coins, final int giftCoins, final int yuan, final PaymentHelper.PayCallback callback) {
        // The amount in hundredths of the yuan argument, e.g. 6 becomes 600; this value, not yuan,
        // is what the order's total_fee receives.
        final int pay = yuan * 100;

        final IWXAPI api = WXAPIFactory.createWXAPI(activity, BaseConfig.WX_APP_ID);
        api.registerApp(BaseConfig.WX_APP_ID);
        // Only the first call registers a receiver, bound to that call's callback and activity.
        // Later payments reuse it, so their callbacks do not get the broadcast result until
        // unregisterReceiver has cleared it.
        if (receiver == null) {
            receiver = registerReceiver(activity, callback);
            WXPay.activity = activity;
        }
        new BackgroundTask() {

            @Override
            public Object doSomethingBackground() {
                return requestOrder();
            }

            @Override
            public void onNext(Object o) {
                Map<String, String> result = (Map<String, String>) o;
                handleResult(result);
            }


            public Map<String, String> requestOrder() {
                // A null response from HttpPostUtil and an unparseable reply both become a null
                // map.
                byte[] bytes = HttpPostUtil.post("https://api.mch.weixin.qq.com/pay/unifiedorder", buildUnifiedOrderXml(code, coins, giftCoins, pay));
                Map<String, String> result;
                if (bytes == null) {
                    result = null;
                } else {
                    result = parseXmlResponse(new String(bytes));
                }
                return result;
            }


            public void handleResult(Map<String, String> result) {
                if (result == null) {
                    // A null map means the request or the parse failed.
                    callback.onError2("支付失败");
                } else {
                    String return_code = result.get("return_code");
                    String result_code = result.get("result_code");
                    // Both return_code and result_code must equal SUCCESS before the reply's
                    // prepay_id is used.
                    if ("SUCCESS".equals(return_code) && "SUCCESS".equals(result_code)) {
                        sendPayRequest(api, result, code);
                    } else {
                        if (callback != null) {
                            callback.onError2("支付失败" + result.get("return_msg"));
                        }
                    }
                }
            }
        }.execute();


    }


    /**
     * The last parameter receives the amount already multiplied by 100 in startWxPay and is
     * written as total_fee. If the code has no body, a default built from the app name and coin
     * counts is stored back into it, so the same text is both signed and sent. Any exception ends
     * in a null return.
     */
    private static String buildUnifiedOrderXml(NewWxPayCode code, int coins, int giftCoins,int yuan) {
        StringBuilder unifiedorder =new StringBuilder();
        String body ;
        if (TextUtils.isEmpty(code.getBody())) {
            if (giftCoins > 0) {
                body = SmApplication.application.getString(R.string.app_name) + "-" + coins +
                        "金币,送" + giftCoins + "金币";
            } else {
                body = SmApplication.application.getString(R.string.app_name) + "-" + coins +
                        "金币";
            }
            code.setBody(body);
        }

        String s = null;
        try {
            unifiedorder.append("</xml>");
            // TreeMap keeps keys in ascending order, which both the signature string and the XML
            // follow.
            SortedMap<String, String> signParams = new TreeMap<>();
            signParams.put("appid", code.getAppid());
            signParams.put("body", code.getBody());
            signParams.put("mch_id", code.getMch_id());
            signParams.put("nonce_str", code.getNonce_str());
            signParams.put("notify_url", code.getNotify_url());
            signParams.put("out_trade_no", code.getOut_trade_no());
            signParams.put("spbill_create_ip", code.getSpbill_create_ip());
            signParams.put("total_fee", String.valueOf(yuan));
            signParams.put("trade_type", "APP");
            String sign = signParams("UTF-8", signParams, code.getWX_API_KEY());
            // The signature is computed before "sign" is added; signParams would skip a "sign" key
            // anyway.
            signParams.put("sign", sign);
            String data = toXml(signParams);
            byte[] bytes = data.getBytes();
            s = new String(bytes, "UTF-8");

        } catch (Exception e) {

        }
        return s;
    }


    private static void sendPayRequest(IWXAPI api, Map<String, String> result, NewWxPayCode code) {
        PayReq req = new PayReq();
        req.appId = code.getAppid();
        req.partnerId = code.getMch_id();
        req.prepayId = result.get("prepay_id");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = code.getNonce_str();
        // Nonce and timestamp come from the code object, so the values signed below match those in
        // the request.
        req.timeStamp = code.getTimestamp();

        // This second signature uses the app request's lowercase key names, not the order's field
        // names, and covers the new prepay_id.
        SortedMap<String, String> payParams = new TreeMap<>();
        payParams.put("appid", req.appId);
        payParams.put("partnerid", req.partnerId);
        payParams.put("prepayid", result.get("prepay_id"));
        payParams.put("package", "Sign=WXPay");
        payParams.put("noncestr", req.nonceStr);
        payParams.put("timestamp", req.timeStamp);

        String sign = signParams("UTF-8", payParams, code.getWX_API_KEY());
        payParams.put("sign", sign);
        req.sign = sign;
        api.sendReq(req);
    }


    /**
     * Flat parse: each start tag except the root "xml" maps its name to its text through nextText.
     * A repeated tag keeps its last value, and any parser exception yields null.
     */
    private static Map<String, String> parseXmlResponse(String xml) {
        Map<String, String> result;
        try {
            result = new HashMap<>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodename = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (!"xml".equals(nodename)) {
                            result.put(nodename, parser.nextText());
                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }



    /**
     * Writes <xml><key>value</key>…</xml> in the map's iteration order, which is sorted for the
     * TreeMaps the callers pass.
     */
    private static String toXml(Map<String, String> params) {
        StringBuilder data = new StringBuilder();
        Set<String> keys = params.keySet();
        data.append("<xml>");
        for (String key : keys) {
            data.append("<" + key + ">");
            data.append(params.get(key));
            data.append("</" + key + ">");
        }
        data.append("</xml>");
        return data.toString();
    }


    /**
     * Both fields are cleared even when unregistering throws, so the next payment registers a
     * fresh receiver with its own callback.
     */
    public static void unregisterReceiver() {
        if (receiver != null && activity != null) {
            try {
                activity.unregisterReceiver(receiver);
            }catch (Exception e) {
                e.printStackTrace();
                receiver = null;
                activity = null;
            }
            activity = null;
            receiver = null;
        }
    }

    private static WXPayBroad receiver;
    private static Activity activity;

    /**
     * The receiver only sees broadcasts with the action "com.galbedex.wxpay", from which it reads
     * the result as an int errCode extra.
     */
    private static WXPayBroad registerReceiver(Activity activity, @NonNull PaymentHelper.PayCallback callback) {
        WXPayBroad receiver = new WXPayBroad(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galbedex.wxpay");
        activity.registerReceiver(receiver, filter);
        return receiver;
    }


    /**
     * The entity's fields and sign are sent as given, with no signing here. Its coupon data is
     * held in the static coupon field for WXPayBroad.
     */
    public static void payWithEntity(Activity activity,IWXAPI api,WxPayEntity entity,final PaymentHelper.PayCallback callback) {
        if (receiver == null) {
            receiver = registerReceiver(activity, callback);
            WXPay.activity = activity;
        }
        PayReq req = new PayReq();
        req.appId = entity.getAppid();
        req.partnerId = entity.getPartnerid();
        req.prepayId = entity.getPrepayid();
        req.packageValue = entity.getPackage_sm();
        req.nonceStr = entity.getNoncestr();
        req.timeStamp = entity.getTimestamp();
        req.sign = entity.getSign();
        coupon = entity.getCouponjson();
        boolean b = api.sendReq(req);
        // A false return from sendReq is reported at once, and the receiver stays registered.
        if (!b) {
            callback.onError2("打开微信支付失败");
        }
    }



    /**
     * Joins non-empty entries in key order as k=v&, skipping "sign" and "key", appends key= plus
     * the given secret, and takes the uppercase MD5 hex. Example: {appid=a, body=b} with secret K
     * hashes "appid=a&body=b&key=K".
     */
    private static String signParams(String characterEncoding, SortedMap<String, String> parameters, String wx_public_key) {
        StringBuffer sb = new StringBuffer();
        Set<Map.Entry<String, String>> es = parameters.entrySet();//所有参与传参的参数按照accsii排序（升序）
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k).append("=").append(v).append("&");
            }
        }
        sb.append("key=").append(wx_public_key);
        return md5Hex(sb.toString(), characterEncoding).toUpperCase();
    }


    private static String md5Hex(String src, String characterEncoding) {
        String result;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty encoding name falls back to the platform default charset.
            if (null == characterEncoding || "".equals(characterEncoding)) {
                result = bytesToHex(md.digest(src.getBytes()));
            } else {
                result = bytesToHex(md.digest(src.getBytes(characterEncoding)));
            }

        } catch (NoSuchAlgorithmException |UnsupportedEncodingException e) {
            e.printStackTrace();
            // If hashing fails, the input text itself is returned, so signParams would uppercase
            // the plain parameter string.
            result = src;
        }
        return result;
    }

    private static final String[] HEX_DIGITS =
            {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e",
                    "f"};

    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            result.append(byteToHex(bytes[i]));
        }
        return result.toString();
    }

    private static String byteToHex(byte b) {
        // Maps a signed byte into 0–255 and emits exactly two lowercase hex digits, e.g. -1
        // becomes 255 and "ff", and 10 becomes "0a".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    public static class WXPayBroad extends BroadcastReceiver {
        private PaymentHelper.PayCallback listener;

        public WXPayBroad(PaymentHelper.PayCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                // A missing errCode reads as -1 and so gets that code's message.
                int errorCode = intent.getIntExtra("errCode", -1);
                if(errorCode==0){
                    if(listener!=null){
                        // Success passes the held coupon, then clears it so a later payment does
                        // not report it again.
                        listener
                                .onSuccess("支付完成",coupon);
                        coupon=null;
                    }
                }else{
                    String msg;
                    if(errorCode==-4){
                        msg = "认证被否决,支付失败!";
                    }else if(errorCode==-1){
                        msg = "请检查您的微信状态，支付失败!";
                    }else if(errorCode==-3){
                        msg = "发送失败,支付失败!";
                    }else if(errorCode==-5){
                        msg = "不支持错误,支付失败!";
                    }else if(errorCode==-2){
                        msg = "您已取消支付!";

                    }else{
                        msg = "支付失败";
                    }
                    // Each non-zero code reports its fixed message; the coupon is cleared only
                    // when a listener exists.
                    if(listener!=null){
                        listener.onError2(msg);
                        coupon=null;
                    }

                }
            }
        }
    }

}
