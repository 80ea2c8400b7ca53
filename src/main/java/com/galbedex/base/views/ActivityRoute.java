/*
 * Central navigation helper that turns route paths plus string maps into Router requests and also
 * launches plain intents for in-app actions, system settings, an external chat client and an app
 * market. Most routed methods build a map, flatten it with getQueryString and append it after "?"
 * to a BaseConfig.ActivityRouterConfig path before calling go. The floating-window methods share
 * state held by the UserSessionManager singleton. They read its FloatJson to fill the
 * FloatingService intent extras and keep the system setting's isFloat flag in step with starting
 * or stopping that service. injectRouter adds the image routes to Router's route table.
 */
package com.galbedex.base.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.BaseNetConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.PrepaidJsonB;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.lib_widget.DensityUtil;
import com.galbedex.lib_widget.fx.FloatPermissionHelper;
import com.galbedex.lib_widget.fx.FloatingService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 页面之间跳转依赖于这个类
 */
public class ActivityRoute {

    public static void startMainActivity(Context context) {
        // FLAG_ACTIVITY_CLEAR_TOP makes the launch finish any activities above an existing main
        // activity instance in the task, instead of stacking a second copy on top.
        Router.build(BaseConfig.ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).go(context);
    }

    public static void startActivity(Context context, String path, int requestCode) {
        // The request code is handed to Router so a result can come back to the calling activity;
        // no extra flags or query parameters are added.
        Router.build(path).requestCode(requestCode).go(context);
    }

    /**
     * 跳转Activity
     *
     * @param context  activity
     * @param path     路由
     * @param params   参数
     * @param newTask  是否新的任务栈
     * @param postCode 请求码
     */
    public static void startActivity(Context context, String path, Map<String, String> params, boolean newTask, int postCode) {
        // A null map leaves the path unchanged. An empty map still appends "?", because
        // getQueryString returns "" for it, so the path ends with a bare "?".
        if (params != null) {
            path += "?" + getQueryString(params);
        }
        // FLAG_ACTIVITY_NEW_TASK is what Android requires when context is not an Activity, for
        // example an application or service context.
        if (newTask) {
            Router.build(path).requestCode(postCode).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).go(context);
        } else {
            Router.build(path).requestCode(postCode).go(context);
        }
    }

    /**
     * 拼装url参数
     */
    public static String getQueryString(Map<String, String> params) {
        // Keys and values are appended as-is without URL encoding, in the map's iteration order,
        // which a HashMap does not fix. A null value is written as "null", and a null map throws
        // at keySet.
        Set<String> keys = params.keySet();
        StringBuilder stringBuilder = new StringBuilder();
        for (String key : keys) {
            stringBuilder.append(key).append("=").append(params.get(key));
            stringBuilder.append("&");
        }
        String result = stringBuilder.toString();
        // An empty map yields "" here, and this early return avoids calling substring(0, -1) on
        // it.
        if (result.isEmpty()) {
            return result;
        }
        // This drops the single trailing "&". For example, {a=1, b=2} builds "a=1&b=2&" and
        // returns "a=1&b=2".
        return result.substring(0, result.length() - 1);
    }

    /**
     * 跳转到用户信息页面
     */
    public static void startUserInfoActivity(Context context, int uid) {
        Map<String, String> params = new HashMap<>();
        // The numeric uid travels as the string parameter "idstr", so the target page receives it
        // as text.
        params.put("idstr", String.valueOf(uid));
        Router.build(BaseConfig.ActivityRouterConfig.ACTIVITY_USER_INFO + "?" + getQueryString(params)).go(context);
    }

    /**
     * 打开webView
     *
     * @param context  activity
     * @param shareImg 分享图
     * @param shareKey 分享信息的key值
     */
    public static void startWebViewActivity(Context context, String title, String link, String shareImg, int shareKey) {
        // An empty shareUrl and from = -1 tell the full overload to leave out the "from"
        // parameter.
        startWebViewActivity(context, title, link, "", shareImg, shareKey, -1);
    }

    public static void startWebViewActivity(Context context, String title, String link, int from) {
        // shareKey = -1 makes the full overload leave out "shareKind", and both share extras are
        // sent as empty strings.
        startWebViewActivity(context, title, link, "", "", -1, from);
    }

    /**
     * 打开webView
     *
     * @param context  activity
     * @param title    标题
     * @param link     链接
     * @param shareUrl 分享链接
     * @param shareImg 分享图
     * @param shareKey 分享信息的key值
     * @param from     哪个部分点击来的
     */
    public static void startWebViewActivity(Context context, String title, String link, String shareUrl, String shareImg, int shareKey, int from) {
        Map<String, String> map = new HashMap<>();
        map.put("title", title);
        // -1 is the sentinel for "no share info", so any other value, including 0, is sent as
        // "shareKind".
        if (shareKey != -1) {
            map.put("shareKind", String.valueOf(shareKey));
        }
        // Only from values of 0 or more are added, matching the -1 default used by the other
        // overloads.
        if (from > -1) {
            map.put("from", String.valueOf(from));
        }
        // Only title, shareKind and from go into the path. Complete URLs travel as extras through
        // with() below, so their own "?", "&" and "=" are not mixed into this query string.
        final String url = BaseConfig.ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + ActivityRoute.getQueryString(map);
        Router.build(url)
                .with("url", link)
                .with("shareUrl", shareUrl)
                .with("shareImage", shareImg)
                .go(context);
    }

    /**
     * 去登陆页面
     */
    public static void goToLoginActivity(Context context) {
        Map<String, String> params = new HashMap<>();
        // Every login launch from here sends the same fixed flags as strings: "0", "true" and
        // "true".
        params.put("i", String.valueOf(0));
        params.put("isClose", String.valueOf(true));
        params.put("IsToMain", String.valueOf(true));

        Router.build(BaseConfig.ActivityRouterConfig.ACTIVITY_LOGIN_MAIN + "?" + ActivityRoute.getQueryString(params)).go(context);
    }

    /**
     * 跳转到VIP页面
     */
    public static void startVipActivity(Context context) {
        String packageName = context.getPackageName();
        // The implicit action is built from the running package name, so it resolves only through
        // an intent filter that declares exactly that action. If none matches, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(packageName + ".action.VipCenterActivity");
        context.startActivity(intent);
    }

    /**
     * 跳转到咪咕会员充值页面
     */
    public static void startMiguActivity(Context context) {
        String packageName = context.getPackageName();
        // Same action-name scheme as startVipActivity, with a different suffix and the same
        // failure mode if no intent filter matches.
        Intent intent = new Intent(packageName + ".action.MiguVipActivity");
        context.startActivity(intent);
    }

    /**
     * 跳转到支付页面   类型为2
     *
     * @param amount   价格
     * @param userCoin 金币
     */
    public static void startPayActivity(Context context, int amount, int userCoin, String typeStr, int code) {
        // The order details are serialized by Gson into the "data" query parameter, with
        // deposit_type fixed at 2, the pay-way list fixed at "1,2,5" and the id fixed at 1.
        PrepaidJsonB prepaidJsonB = new PrepaidJsonB();
        prepaidJsonB.setJinbi(userCoin);
        prepaidJsonB.setJine(amount);
        prepaidJsonB.setContent(typeStr);
        prepaidJsonB.setPayway("1,2,5");
        prepaidJsonB.setId(1);

        Map<String, String> params = new HashMap<>();
        params.put("deposit_type", String.valueOf(2));
        params.put("data", GsonSingleton.getInstance().toJson(prepaidJsonB));

        // The JSON text is appended unencoded through getQueryString, so its braces and quotes go
        // into the route path verbatim.
        Router.build(BaseConfig.ActivityRouterConfig.ACTIVITY_CHECK_GOLD + "?" + ActivityRoute.getQueryString(params)).requestCode(code).go(context);
    }

    /**
     * 跳转到支付页面  类型为2
     *
     * @param amount   价格
     * @param userCoin 金币
     */
    public static void startPayActivity(Fragment fragment, int amount, int userCoin, String typeStr, int code) {
        // Builds the same payload as the Context overload, but go(fragment) sends the launch
        // through the fragment so the request code is tied to it.
        PrepaidJsonB prepaidJsonB = new PrepaidJsonB();
        prepaidJsonB.setJinbi(userCoin);
        prepaidJsonB.setJine(amount);
        prepaidJsonB.setContent(typeStr);
        prepaidJsonB.setPayway("1,2,5");
        prepaidJsonB.setId(1);

        Map<String, String> params = new HashMap<>();
        params.put("deposit_type", String.valueOf(2));
        params.put("data", GsonSingleton.getInstance().toJson(prepaidJsonB));

        Router.build(BaseConfig.ActivityRouterConfig.ACTIVITY_CHECK_GOLD + "?" + ActivityRoute.getQueryString(params)).requestCode(code).go(fragment);
    }

    /**
     * 跳转到积分商城
     */
    public static void startIntegralMallActivity(Context context) {
        // A null user system means nobody is logged in, so the user is sent to the login page
        // instead of the mall.
        if (UserSessionManager.getInstance().getUserSystem() == null) {
            goToLoginActivity(context);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("title", "积分商城");
            // The mall URL carries the user id as its own "?uid=" query and is placed unencoded
            // inside the outer query. For uid 42 it contributes
            // "url=<GET_URL_NEW>point/url?uid=42" alongside title and to=2.
            params.put("url", BaseNetConfig.GET_URL_NEW + "point/url?uid=" + UserSessionManager.getInstance().getUserSystem().getUserId());
            params.put("to", "2");
            Router.build(BaseConfig.ActivityRouterConfig.WEBVIEW_ACTIVITY + "?" + ActivityRoute.getQueryString(params)).go(context);
        }
    }

    public static void injectRouter() {
        // Registers the two image pages with Router's route table. Builds of those two paths can
        // only resolve after this has run.
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routes) {
                //图片浏览
                routes.put(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_PAGE, ImagePageActivity.class);
                routes.put(BaseConfig.ActivityRouterConfig.ACTIVITY_IMAGE_SHOWER, ImageShowerActivity.class);
            }
        });
    }

    /**
     * 跳转到系统设置界面
     */
    public static void startSystemSettingActivity(Context context) {
        Intent intent = new Intent();
        // Targets the system Settings app by explicit component name and does not depend on an
        // intent action to resolve it.
        ComponentName componentName = new ComponentName("com.android.settings", "com.android.settings.Settings");
        intent.setComponent(componentName);
        intent.setAction("android.intent.action.VIEW");
        context.startActivity(intent);
    }

    /**
     * 打开QQ对话窗口
     */
    public static void openQQCustom(final Context context) {
        // The dialog shown depends on whether the package named by AppEnvUtil.QQ_PACKAGE is
        // installed: either open the chat directly, or offer the market page.
        if (AppEnvUtil.isAppInstalled(context, AppEnvUtil.QQ_PACKAGE)) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("即将打开QQ客服聊天窗口。\n若消息发送失败，要先添加好友噢。")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The chat is opened through the client's custom URI scheme. NEW_TASK
                            // lets this run even when context is not an Activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            context.startActivity(intent);
                        }
                    })
                    .show();

        } else {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("您需要先下载手机QQ客户端，才可以联系客服QQ")
                    .setPositiveButton("前往下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Uri uri = Uri.parse("market://details?id=com.tencent.mobileqq");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setPackage limits the market intent to the market app chosen by
                                // BaseConfig.getMarketPackageName. Any exception, such as no
                                // matching app, falls through to the toast below.
                                intent.setPackage(BaseConfig.getMarketPackageName(context, 0));
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(context, "打开应用市场失败，请手动下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

    }

    /**
     * Tells the caller which choice the user made in openFloatWindow's switch menu: true after the
     * service start path, false on close.
     */
    public interface FloatWindowCallback {
        /**
         * 当用户选择了开启按钮之后，调用此回调
         *
         * @param isOpen true 开启； false 关闭
         */
        void isSelected(boolean isOpen);
    }

    private static void checkWindow(final Activity activity) {
        // Only informs the user: the dialog shows when FloatPermissionHelper reports no overlay
        // permission, has just a dismiss button and requests nothing itself.
        if (!FloatPermissionHelper.getInstance().hasPermission(activity)) {
            new SmDefaultDialog.Builder(activity)
                    .setMessage("已开启供奉悬浮窗。若桌面悬浮窗未成功启动，请在[设置]中开启悬浮窗授权。")
                    .setNegativeButton("知道了", null)
                    .showPositiveButton(false)
                    .show();
        }
    }


    @Deprecated
    public static void openFloatWindow(final Activity activity, final FloatWindowCallback callback) {
        // Both branches show the same two-step flow: an info dialog, then a three-item list whose
        // indices map to open, close and cancel. The Lollipop-and-later branch also asks for the
        // overlay permission and runs checkWindow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The prompt text follows the stored isFloat flag, not the actual state of the
            // service.
            final String message = UserSessionManager.getInstance().getSystemSetting().isFloat()
                    ? "当前供奉悬浮窗已开启，是否要进行其他操作?"
                    : "开启供奉悬浮窗，您可以从桌面快速进入供奉。为不影响其他应用页面，建议您授予应用 [有权查看使用情况的应用] 权限。";
            new SmDefaultDialog.Builder(activity)
                    .setTitle("供奉悬浮窗设置")
                    .setMessage(message)
                    .setPositiveButton("马上操作", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            new AlertDialog.Builder(activity).setTitle("悬浮窗开关").setItems(new String[]{"开启并授权", "关闭", "取消"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The start logic is wrapped so case 0 can run it before the
                                    // permission check. It sets isFloat, starts FloatingService
                                    // with the FloatJson extras, notifies the callback and then
                                    // calls checkWindow. Without FloatJson it only shows a toast.
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            FloatJson mFloatJson = UserSessionManager.getInstance().getFloatJson();
                                            if (mFloatJson != null) {
                                                UserSessionManager.getInstance().getSystemSetting().setIsFloat(true);
                                                Intent mIntent = new Intent(activity, FloatingService.class);
                                                mIntent.putExtra(FloatingService.EXTRA_GOD_URL, mFloatJson.getGodurl());
                                                mIntent.putExtra(FloatingService.EXTRA_LOCAL_IMAGE, mFloatJson.getGodLocalImage());
                                                activity.startService(mIntent);
                                                if (callback != null) {
                                                    callback.isSelected(true);
                                                }
                                                checkWindow(activity);
                                            } else {
                                                Toast.makeText(activity, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    };
                                    switch (which) {
                                        case 0:
                                            // The service is started before the overlay permission
                                            // is checked, so isFloat is already true even if the
                                            // user then denies the permission.
                                            r.run();
                                            // If overlays cannot be drawn yet, the permission
                                            // screen is opened. Otherwise a toast says the
                                            // permission is already granted.
                                            if (!DensityUtil.canDrawOverlays(activity)) {
                                                DensityUtil.requestOverlayPermission(activity);
                                            } else {
                                                Toast.makeText(activity, "您已经授权 [有权查看使用情况的应用] 权限", Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        case 1:
                                            // The callback hears false before the service is
                                            // stopped and the flag is cleared, so it runs while
                                            // isFloat is still true.
                                            if (callback != null) {
                                                callback.isSelected(false);
                                            }
                                            Intent mIntent = new Intent(activity, FloatingService.class);
                                            activity.stopService(mIntent);
                                            UserSessionManager.getInstance().getSystemSetting().setIsFloat(false);
                                            break;
                                        // Index 2 is the cancel item; the list dialog was already
                                        // dismissed above.
                                        case 2:
                                            break;
                                    }
                                }
                            }).show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();

        } else {
            // Pre-Lollipop path: same menu flow, but it only starts or stops the service, with no
            // permission request or checkWindow.
            final String message = UserSessionManager.getInstance().getSystemSetting().isFloat()
                    ? "当前供奉悬浮窗已开启，是否要进行其他操作?"
                    : "开启供奉悬浮窗，您可以从桌面快速进入供奉。";
            new SmDefaultDialog.Builder(activity)
                    .setTitle("供奉悬浮窗设置")
                    .setMessage(message)
                    .setPositiveButton("马上操作", new SmDefaultDialog.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog, int which) {
                            dialog.dismiss();
                            new AlertDialog.Builder(activity).setTitle("悬浮窗开关").setItems(new String[]{"开启", "关闭", "取消"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    switch (which) {
                                        case 0:
                                            // Unlike the newer branch, nothing here checks whether
                                            // the local image path is empty; only a null FloatJson
                                            // is rejected.
                                            FloatJson mFloatJson = UserSessionManager.getInstance().getFloatJson();
                                            if (mFloatJson != null) {
                                                UserSessionManager.getInstance().getSystemSetting().setIsFloat(true);
                                                Intent mIntent = new Intent(activity, FloatingService.class);
                                                mIntent.putExtra(FloatingService.EXTRA_GOD_URL, mFloatJson.getGodurl());
                                                mIntent.putExtra(FloatingService.EXTRA_LOCAL_IMAGE, mFloatJson.getGodLocalImage());
                                                activity.startService(mIntent);
                                                if (callback != null) {
                                                    callback.isSelected(true);
                                                }
                                            } else {
                                                Toast.makeText(activity, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        case 1:
                                            if (callback != null) {
                                                callback.isSelected(false);
                                            }
                                            Intent mIntent = new Intent(activity, FloatingService.class);
                                            activity.stopService(mIntent);
                                            UserSessionManager.getInstance().getSystemSetting().setIsFloat(false);
                                            break;
                                        case 2:
                                            break;
                                    }
                                }
                            }).show();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    /**
     * Non-interactive start: no dialogs and no callback. It needs FloatJson with a non-empty local
     * image, and otherwise only shows a toast and leaves isFloat unchanged.
     */
    public static void openFloatWindow(Context context) {
        FloatJson mFloatJson = UserSessionManager.getInstance().getFloatJson();
        if (mFloatJson == null || TextUtils.isEmpty(mFloatJson.getGodLocalImage())) {
            Toast.makeText(context, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is set before startService, and the service also receives the stored
        // where-to-show setting, which the dialog-driven variants do not send.
        UserSessionManager.getInstance().getSystemSetting().setIsFloat(true);
        Intent mIntent = new Intent(context, FloatingService.class);
        mIntent.putExtra(FloatingService.EXTRA_GOD_URL, mFloatJson.getGodurl());
        mIntent.putExtra(FloatingService.EXTRA_LOCAL_IMAGE, mFloatJson.getGodLocalImage());
        mIntent.putExtra(FloatingService.EXTRA_WHERE_SHOW, UserSessionManager.getInstance().getSystemSetting().getWhere2ShowFloatView());
        context.startService(mIntent);
    }

}
