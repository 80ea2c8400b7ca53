/* Stand-in for the Umeng share SDK (not served by any registry here): no platform client is
 * reachable, so nothing is ever authorized and every sign-in ends in onError. */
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

    /** 没有任何平台被授权过。 */
    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    static String noClientMessage(SHARE_MEDIA platform) {
        return "没有可用的" + platform + "客户端";
    }
}
