/* Stand-in for the Umeng share SDK (not served by any registry here): a share to QQ, Qzone or
 * Sina is completed on this machine (nothing is sent) and reported to the listener; a WeChat
 * share needs the WeChat client, which is missing here, so it reports that no client is available. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (callback == null) {
            return;
        }
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            callback.onError(platform, new Throwable(UMShareAPI.noClientMessage(platform)));
        } else {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
