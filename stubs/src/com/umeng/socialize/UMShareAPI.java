/* Stand-in for the Umeng share SDK (not served by any registry here): no platform client or
 * account is reachable, so every sign-in ends in onError; sharing to QQ, Qzone and Sina is done on
 * this machine (see ShareAction), so those count as authorized for it. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** 授权动作 */
    private static final int ACTION_AUTH = 0;
    /** 获取用户资料动作 */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** 第三方授权：没有可用的客户端，回调 onError。 */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, ACTION_AUTH, new Throwable(noClientMessage(platform)));
        }
    }

    /** 获取第三方用户资料：没有可用的客户端，回调 onError。 */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(noClientMessage(platform)));
        }
    }

    /** 分享所需的授权：QQ、QQ空间、新浪微博在本机完成分享，视为已授权；微信没有客户端。 */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.SINA;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    static String noClientMessage(SHARE_MEDIA platform) {
        return "没有可用的" + platform + "客户端";
    }
}
