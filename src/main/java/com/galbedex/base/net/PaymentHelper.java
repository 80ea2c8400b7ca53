/*
 * Starts an in-app payment by one of three routes, Alipay, WeChat or IAppPay, each entered through
 * its own static method. Every method first checks BaseConfig.IS_BAIBAO; when it is set, the
 * method skips the payment SDKs, calls baibao_chongzhi and shows the returned String in a dialog
 * whose button finishes the activity. Otherwise it asks the server for an order, treats an empty
 * body or "0" as failure, parses the JSON with the shared Gson into the route's pay code type and
 * passes it, with the caller's PayCallback, to AliPay, WXPay or IapPay. Order failures reach the
 * caller as PayCallback.onError2 with a fixed message. PayResultParser is a separate helper that
 * cuts the memo text out of a result string.
 */
package com.galbedex.base.net;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.CouponJson;
import com.galbedex.base.dao.entity.IAppPayCode;
import com.galbedex.base.dao.entity.NewWxPayCode;
import com.galbedex.base.dao.entity.PayCode;
import com.galbedex.base.dao.entity.WxPayEntity;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.pay.AliPay;
import com.galbedex.base.net.pay.IapPay;
import com.galbedex.base.net.pay.WXPay;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;

/**
 * 支付助手
 */

public class PaymentHelper {

    /**
     * Alipay route: shows a progress dialog, requests the order through ServerApi.payByAlipay,
     * then hands the parsed PayCode to AliPay.payWithAlipay.
     */
    public static void payWithOrder(final BaseActivity activity, int model,
                                    final int order, final int amount, final int payType, String payParam,
                                    int extra, final PayCallback callback) {
        if (BaseConfig.IS_BAIBAO) {
            NetManagers.getModeImpl().baibao_chongzhi(model, amount, new ResultUICallback(activity) {
                @Override
                public void onNext(Object object) {
                    // The result is cast to String, so the callback must deliver a String or this
                    // throws ClassCastException.
                    showMessage((String) object);
                }

                public void showMessage(String message) {
                    new SmDefaultDialog.Builder(activity)
                            .setMessage(message)
                            .showPositiveButton(false)
                            .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // Finishing the activity here ends the payment screen only
                                    // after the user dismisses the dialog.
                                    activity.finish();
                                }
                            })
                            .show();
                    // The broadcast and log run right after the dialog is shown, not when it is
                    // dismissed.
                    BaseConfig.sendUserValueChangeBroadcast(activity);
                    com.orhanobut.logger.Logger.d(message);
                }
            }.unShowDefaultMessage());
        } else {
            // Shown before the request is sent and closed in the _onFinished override below.
            final SmProgressDialog progressDialog = new SmProgressDialog.Builder(activity)
                    .setMessage(" 获取支付订单...").show();
            NetManagers.getPostObject().payByAlipay(activity, model, order, amount, payType, payParam,
                    extra, new ApiCallback<String>(activity) {
                        @Override
                        public void _onResponse(Call call, String user) throws IOException {
                            parseResponse(call, user);
                        }

                        public void parseResponse(Call call, String body) throws IOException {
                            // An empty body or the literal "0" is routed to _onFailure with a null
                            // call, so the caller gets onError2 instead of a Gson parse of a body
                            // that holds no order.
                            if (TextUtils.isEmpty(body) || "0".equals(body)) {
                                _onFailure(null, new Throwable("支付订单获取失败，请稍后重试"));
                            } else {
                                PayCode payCode = GsonSingleton.getInstance().fromJson(body,
                                        PayCode.class);
                                AliPay.payWithAlipay(activity, payCode, amount, payType, order, callback);
                            }
                        }

                        @Override
                        public void _onFinished() {
                            // super runs first, so the base callback's finishing work happens
                            // before the dialog is closed.
                            super._onFinished();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void _onFailure(Call call, Throwable t) {
                            super._onFailure(call, t);
                            // callback may be null on this route, so it is checked before
                            // reporting; the server's own failure text is not passed on.
                            if (callback != null) {
                                callback.onError2("支付订单获取失败，请稍后重试");
                            }
                        }

                    }.unShowDefaultMessage());
        }
    }

    /**
     * WeChat route with three branches: the IS_BAIBAO recharge, direct WeChat SDK use for one
     * package name, and a server-built order for any other package.
     */
    public static void payWeixin(final BaseActivity activity, int model, final int order,
                                 final int amount, final int payType, String payParam, int extra,
                                 @NonNull final PayCallback callback) {
        if (BaseConfig.IS_BAIBAO) {
            NetManagers.getModeImpl().baibao_chongzhi(model, amount, new ResultUICallback(activity) {
                @Override
                public void onNext(Object object) {
                    showMessage((String) object);
                }

                public void showMessage(String message) {
                    new SmDefaultDialog.Builder(activity)
                            .setMessage(message)
                            .showPositiveButton(false)
                            .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            })
                            .show();
                    BaseConfig.sendUserValueChangeBroadcast(activity);
                    com.orhanobut.logger.Logger.d(message);
                }
            }.unShowDefaultMessage());
        } else if ("com.galbedex.sm".equals(activity.getPackageName())) {
            // Only when the package is com.galbedex.sm is the WeChat SDK driven directly. The app id
            // is registered before the order request.
            final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, BaseConfig.WX_APP_ID);
            // Registration happens before the order request, so the IWXAPI is ready when
            // WXPay.payWithEntity receives it in onNext.
            msgApi.registerApp(BaseConfig.WX_APP_ID);
            // Only this branch multiplies order by 100 before sending it; order 6 becomes 600, and
            // any order above 21474836 overflows int.
            NetManagers.getPostModelImpl().getWeiXinPay(model, order * 100, amount, payType, payParam, extra, new ResultUICallback(activity) {
                @Override
                public void onNext(Object object) {
                    // The result must be a WxPayEntity; the same msgApi registered above is passed
                    // along with it.
                    handleEntity((WxPayEntity) object);
                }

                public void handleEntity(WxPayEntity wation) {
                    WXPay.payWithEntity(activity, msgApi, wation, callback);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // No null check here: callback is declared @NonNull for this method.
                    callback.onError2("支付订单获取失败，请稍后重试");
                }
            }.unShowDefaultMessage());
        } else {
            // Any other package fetches a server-built NewWxPayCode through payByWeixinBzsm and
            // starts it with WXPay.startWxPay; no progress dialog is shown.
            NetManagers.getPostObject().payByWeixinBzsm(activity, model, order, amount, payType,
                    payParam, extra, new ApiCallback<String>(activity) {
                        @Override
                        public void _onResponse(Call call, String user) throws IOException {
                            parseResponse(call, user);
                        }

                        public void parseResponse(Call call, String body) throws IOException {
                            if (TextUtils.isEmpty(body) || "0".equals(body)) {
                                // Same empty or "0" rule as the Alipay route, routed to _onFailure
                                // with a null call.
                                _onFailure(null, new Throwable("订单数据获取失败，请稍后重试"));
                            } else {
                                NewWxPayCode wxPayCode = GsonSingleton.getInstance().fromJson(body,
                                        NewWxPayCode.class);
                                WXPay.startWxPay(activity, wxPayCode, amount, payType, order, callback);
                            }
                        }

                        @Override
                        public void _onFailure(Call call, Throwable t) {
                            super._onFailure(call, t);
                            callback.onError2("支付订单获取失败，请稍后重试");
                        }

                    }.unShowDefaultMessage());
        }
    }

    /**
     * IAppPay route: unlike the others it takes a userId and a productId, and its last order
     * argument is a coupon value sent to payByWeixin.
     */
    public static void payWithCoupon(final BaseActivity activity, final int userId, final int model,
                                     final int order, final int amount, int payType, final String productId, int coupon,
                                     final PayCallback callback) {
        if (BaseConfig.IS_BAIBAO) {
            // userId and amount are what this route sends to baibao_chongzhi.
            NetManagers.getModeImpl().baibao_chongzhi(userId, amount, new ResultUICallback(activity) {
                @Override
                public void onNext(Object object) {
                    showMessage((String) object);
                }

                public void showMessage(String message) {
                    new SmDefaultDialog.Builder(activity)
                            .setMessage(message)
                            .showPositiveButton(false)
                            .setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            })
                            .show();
                    BaseConfig.sendUserValueChangeBroadcast(activity);
                    com.orhanobut.logger.Logger.d(message);
                }
            }.unShowDefaultMessage());
        } else {
            NetManagers.getPostObject().payByWeixin(activity, userId, order, amount, payType,
                    productId, coupon, new ApiCallback<String>(activity) {
                        @Override
                        public void _onResponse(Call call, String response) throws IOException {
                            parseResponse(call, response);
                        }

                        public void parseResponse(Call call, String body) throws IOException {
                            if (TextUtils.isEmpty(body) || "0".equals(body)) {
                                // The Throwable's empty text is never shown; _onFailure reports
                                // the fixed onError2 message instead.
                                _onFailure(null, new Throwable(""));
                            } else {
                                IAppPayCode iAppPayCode = GsonSingleton.getInstance().fromJson(body, IAppPayCode.class);
                                // userId is sent as text, and the product label is the amount
                                // followed by 金币, so an amount of 30 gives "30金币"; the trade
                                // number and coupon data come from the parsed IAppPayCode.
                                IapPay.startPay(activity, String.valueOf(userId), model, order, iAppPayCode.getOut_trade_no(), amount + "金币", iAppPayCode.getCouponjson(), callback);
                            }
                        }

                        @Override
                        public void _onFailure(Call call, Throwable t) {
                            super._onFailure(call, t);
                            if (callback != null) {
                                callback.onError2("支付订单获取失败，请稍后重试");
                            }
                        }
                    }.unShowDefaultMessage());
        }

    }

    /**
     * Delegates to WXPay.unregisterReceiver; this helper exposes no other teardown for the WeChat
     * route.
     */
    public static void releaseWxPay() {
        WXPay.unregisterReceiver();
    }

    /**
     * Within this class only onError2 is called; the callback is otherwise handed to AliPay, WXPay
     * and IapPay.
     */
    public interface PayCallback {
        void onSuccess(String outTradeNo, CouponJson couponJson);

        void onError2(String message);
    }

    public static class PayResultParser {
        /**
         * Filled once in the static block below, keyed by status code strings such as "9000" and
         * "6001".
         */
        private static final Map<String, String> statusMessages = new ArrayMap<>();

        static {
            statusMessages.put("9000", "操作成功");
            statusMessages.put("4000", "系统异常");
            statusMessages.put("4001", "数据格式不正确");
            statusMessages.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
            statusMessages.put("4004", "该用户已解除绑定");
            statusMessages.put("4005", "绑定失败或没有绑定");
            statusMessages.put("4006", "订单支付失败");
            statusMessages.put("4010", "重新绑定账户");
            statusMessages.put("6000", "支付服务正在进行升级操作");
            statusMessages.put("6001", "用户中途取消支付操作");
            statusMessages.put("7001", "网页支付失败");
        }

        private String resultText;

        /**
         * resultText must be non-null, since getMemo calls replace on it.
         */
        public PayResultParser(String resultText) {
            this.resultText = resultText;
        }

        /**
         * Strips braces, then returns the text between "memo=" and ";result". For
         * "resultStatus={9000};memo={ok};result={x}" the stripped form is
         * "resultStatus=9000;memo=ok;result=x", and the cut yields "ok".
         */
        public String getMemo() {
            String result = resultText;
            result = result.replace("{", "");
            result = result.replace("}", "");
            return substringBetween(result, "memo=", ";result");
        }

        /**
         * Returns the part of str after open and before the first occurrence of close in str, or
         * up to the end when close is null. Any index error returns str unchanged: if close is
         * absent, indexOf gives -1 and substring throws, so the whole input comes back.
         */
        private String substringBetween(String str, String open, String close) {
            int start = str.indexOf(open);
            try {
                if (close == null) {
                    return str.substring(start + open.length());
                } else {
                    return str.substring(start + open.length(), str.indexOf(close));
                }
            } catch (Exception e) {
                // Errors are logged and swallowed, so callers cannot tell a failed cut from real
                // text.
                e.printStackTrace();
                return str;
            }
        }

    }
}
