/*
 * Runs third-party login in two SDK steps. doOauthVerify authorizes on the chosen platform, then
 * PlatformInfoAuthListener asks for the user's profile, and LoginAuthListener turns that profile
 * map into a platform-prefixed identity and a UserSystem before registering through HttpManager's
 * user manager. Both listeners are built fresh for each login, with the first holding the second
 * as its delegate; only the UMShareAPI handle is shared. Errors and cancellations from either step
 * reach the caller's SimpleSubscriber through onError.
 */
package com.galbedex.base.net;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登陆管理类
 */
public class SocialLoginManager {
    /**
     * Volatile so that the double-checked lookup in getInstance sees a fully built instance.
     */
    private static volatile SocialLoginManager instance;

    /**
     * SDK handle from UMShareAPI.get, reused by every login call and passed into each
     * PlatformInfoAuthListener.
     */
    private UMShareAPI shareApi;

    private SocialLoginManager() {
        // Requires SmApplication.application to be set before the first getInstance call.
        shareApi = UMShareAPI.get(SmApplication.application);
        instance = this;
    }

    /**
     * The unlocked check skips synchronization once the instance is built, and the locked re-check
     * stops two threads from both constructing it.
     */
    public static SocialLoginManager getInstance() {
        if (instance == null) {
            synchronized (SocialLoginManager.class) {
                if (instance == null) {
                    instance = new SocialLoginManager();
                }
            }
        }

        return instance;
    }

    /**
     * 三方登录
     */
    public void login(final Activity activity, final SHARE_MEDIA media, SimpleSubscriber<String> callback){

        // The two-argument constructor leaves qqSource at -1, so a successful login ends in
        // register rather than qqRegister.
        UMAuthListener delegate = new LoginAuthListener(activity, callback);
        UMAuthListener platformInfoAuthListener = new PlatformInfoAuthListener(activity, shareApi, delegate);
        // Starts authorization. The result arrives asynchronously through the listener chain, not
        // through this method.
        shareApi.doOauthVerify(activity, media, platformInfoAuthListener);
    }

    /**
     * QQ 登录
     */
    public void loginWithQq(final Activity activity, int qqSource, SimpleSubscriber<String> callback) {
        // The stored qqSource makes the final step call qqRegister; a caller passing -1 would be
        // routed to register instead.
        UMAuthListener delegate = new LoginAuthListener(activity, qqSource, callback);
        UMAuthListener platformInfoAuthListener = new PlatformInfoAuthListener(activity, shareApi, delegate);
        shareApi.doOauthVerify(activity, SHARE_MEDIA.QQ, platformInfoAuthListener);
    }

    /**
     * First stage of the chain: after successful authorization it fetches the platform profile and
     * leaves the rest to delegate.
     */
    private class PlatformInfoAuthListener implements UMAuthListener {
        private UMShareAPI shareApi;
        private Activity activity;
        private UMAuthListener delegate;

        public PlatformInfoAuthListener(Activity activity, UMShareAPI shareApi, UMAuthListener delegate) {
            this.shareApi = shareApi;
            this.activity = activity;
            this.delegate = delegate;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        /**
         * The auth map is dropped. delegate's onComplete receives the profile map from
         * getPlatformInfo, and delegate's onError and onCancel also receive failures of that
         * second call.
         */
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            //然后获取详细信息
            shareApi.getPlatformInfo(activity, share_media, delegate);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (delegate != null) {
                delegate.onError(share_media, i, throwable);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            // Re-registers the QQ app id and secret from BaseConfig before forwarding the cancel,
            // whatever the platform.
            PlatformConfig.setQQZone(BaseConfig.QQ_APP_ID, BaseConfig.QQ_APP_SECRET);
            if (delegate != null) {
                delegate.onCancel(share_media, i);
            }
        }
    }

    /**
     * Final stage: maps the profile map to an identity and a UserSystem, then registers, reporting
     * errors and cancels to callback.
     */
    private class LoginAuthListener implements UMAuthListener {
        private Activity activity;
        private SimpleSubscriber<String> callback;
        private int loginType;
        /**
         * -1 means a plain login; any other value selects qqRegister at the end of onComplete.
         */
        private int qqSource = -1;

        public LoginAuthListener(Activity activity, int qqSource, SimpleSubscriber<String> callback) {
            this.callback = callback;
            this.qqSource = qqSource;
            this.activity = activity;
        }

        public LoginAuthListener(Activity activity, SimpleSubscriber<String> callback) {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Logs the whole profile map; a null map would throw here.
            com.orhanobut.logger.Logger.d("用户信息：" + map.toString());
            loginType = share_media.name().equals("QQ") ? 2 : 1;
            // Final type by enum name: QQ is 2, WEIXIN 1, SINA 3, and anything else 0, which only
            // shows a toast and returns.
            if (share_media.name().equals("QQ")) {
                loginType = 2;
            } else if (share_media.name().equals("WEIXIN")) {
                loginType = 1;
            } else if (share_media.name().equals("SINA")) {
                loginType = 3;
            } else {
                loginType = 0;
            }
            // WEIXIN and QQ identify the user by openid; the SINA case replaces it with uid.
            String userIdentity = map.get("openid");
            UserSystem user = null;
            switch (loginType) {
                case 0: {
                    Toast.makeText(activity, "登录失败，请使用其他方式登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                case 1: {
                    if (TextUtils.isEmpty(userIdentity)) {
                        Toast.makeText(activity, "微信登录异常，请联系客服", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The prefix differs per platform, so the same raw id from two platforms
                    // yields two different identities.
                    userIdentity = "wxsm__" + userIdentity;
                    // Gender "1" becomes 1; every other value, including a missing one, becomes 2.
                    int sex = "1".equals(map.get("gender")) ? 1 : 2;
                    String nickName = map.get("screen_name");
                    if (nickName == null) {
                        // A missing nickname is replaced by an 8-character random string.
                        nickName = StringUtils.randomString(8);
                    } else {
                        // The length test uses the trimmed name but the cut uses the original,
                        // e.g. " Alexandra" (10 chars, 9 trimmed) becomes " Alexand".
                        nickName = nickName.trim().length() > 8 ? nickName.substring(0, 8) :
                                nickName;
                    }
                    String imgHeader = map.get("profile_image_url");

                    // imgHeader fills two arguments and nickName two; the rest are empty strings
                    // and zeros.
                    user = HttpManager.getUserSystemFactory().createUserSystem(nickName
                            , imgHeader
                            , imgHeader
                            , ""
                            , sex
                            , 0
                            , 0
                            , 0
                            , ""
                            , nickName
                            , ""
                            , 0
                            , 0
                    );
                    break;
                }
                case 2: {
                    // Same QQ credential registration that PlatformInfoAuthListener makes on
                    // cancel.
                    PlatformConfig.setQQZone(BaseConfig.QQ_APP_ID, BaseConfig.QQ_APP_SECRET);
                    if (TextUtils.isEmpty(userIdentity)) {
                        Toast.makeText(activity, "QQ登录异常，请联系客服", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    userIdentity = "txsm__" + userIdentity;
                    String gender = map.get("gender");
                    // QQ's two gender strings map to 1 and 2, and any other value or null gives 0;
                    // the WEIXIN and SINA cases never give 0.
                    int sex = "男".equals(gender) ? 1 : "女".equals(gender) ? 2 : 0;
                    String nickName = map.get("screen_name");
                    if (nickName == null) {
                        nickName = StringUtils.randomString(8);
                    } else {
                        nickName = nickName.trim().length() > 8 ? nickName.substring(0, 8) :
                                nickName;
                    }
                    String imgHeader = map.get("profile_image_url");
                    user = HttpManager.getUserSystemFactory().createUserSystem(nickName
                            , imgHeader
                            , imgHeader
                            , ""
                            , sex
                            , 0
                            , 0
                            , 0
                            , ""
                            , nickName
                            , ""
                            , 0
                            , 0
                    );
                    break;
                }
                case 3: {
                    // The SINA profile carries uid, which overrides the openid read above.
                    userIdentity = map.get("uid");
                    if (TextUtils.isEmpty(userIdentity)) {
                        Toast.makeText(activity, "微博登录异常，请联系客服", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    userIdentity = "xlsm__" + userIdentity;
                    // Only "m" gives 1; anything else, including null, gives 2.
                    int sex = "m".equals(map.get("gender")) ? 1 : 2;
                    String nickName = map.get("screen_name");
                    if (nickName == null) {
                        nickName = StringUtils.randomString(8);
                    } else if (nickName.trim().length() > 8) {
                        nickName = nickName.substring(0, 8);
                    }
                    String imgHeader = map.get("profile_image_url");
                    String descrip = map.get("description");
                    String city = map.get("location");
                    String realName = map.get("name");

                    // Unlike the other cases, description, location and name from the profile fill
                    // the descriptive arguments.
                    user = HttpManager.getUserSystemFactory().createUserSystem(nickName
                            , imgHeader
                            , imgHeader
                            , descrip
                            , sex
                            , 0
                            , 0
                            , 0
                            , city
                            , realName
                            , ""
                            , 0
                            , 0
                    );
                    break;
                }
            }

            // Each successful case reaches here with a non-null user and a prefixed identity.
            if (qqSource == -1) {
                HttpManager.getUserManager().register(userIdentity, user, callback);
            } else {
                HttpManager.getUserManager().qqRegister(userIdentity, qqSource, user, callback);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (callback != null) {
                // Keeps only the SDK error's localized message, wrapped in
                // ReturnJsonCodeException.
                callback.onError(new ReturnJsonCodeException(throwable.getLocalizedMessage()));
            }

            com.orhanobut.logger.Logger.d("获取信息失败，无法登录" + throwable.getLocalizedMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (callback != null) {
                // A cancelled login reaches callback as an error, not as a separate outcome.
                callback.onError(new ReturnJsonCodeException("取消登陆"));
            }
        }
    }
}
