/*
 * Shares server-supplied content to QQ, QZone, WeChat and other social platforms through the UMeng
 * share SDK, and can fetch that content by a numeric share kind. share wraps everything in one
 * task run after a storage permission request, checks the content and installed client, builds
 * either an image or a web-link media object, and then either sends it or first runs an OAuth
 * login and starts over. One static progress dialog is shared by the share and login listeners and
 * the host's lifecycle hooks, which dismiss it when the user comes back from the other app. A
 * successful share can also trigger a coin award request through checkIsActivity.
 */
package com.galbedex.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.R;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.widget.dialog.GoldAwardDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.PermissionUtil;
import com.orhanobut.logger.Logger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.Map;

/**
 * 第三方分享工具类
 */
public class ThirdShareManager {

    /**
     * Share-kind codes for getShareInfoByShareKind; that method returns without a request or
     * callback for 0, so no kind uses 0.
     */
    public static final int KIND_QUES = 1;
    public static final int KIND_INFO = 2;
    public static final int KIND_TEST = 3;
    public static final int KIND_MAIN_BANNER = 4;
    public static final int KIND_SETTING = 5;
    public static final int KIND_PERSIONNAL = 6;
    public static final int KIND_TAROT = 7;//塔罗
    public static final int KIND_NEWYEAR_BEFORE = 8;
    public static final int KIND_NEWYEAR_AFTER = 9;
    /**
     * Single dialog shared by the onStart listeners, the result handlers and the onResume, onPause
     * and onDestroy hooks; each path checks it for null before dismissing.
     */
    private static SmProgressDialog loadingDialog;

    public interface OnShareResultListener {

        public void onSuccess(SHARE_MEDIA platform);

        public void onFailed(Throwable throwable);
    }

    /**
     * 获取分享内容的回调
     */
    public interface OnGetShareInfoCallback {

        void onResult(@Nullable SmShare smShare);
    }

    /**
     * 根据分享类型获取分享内容
     *
     * @param shareKind 分享类型
     * @param callback  回调函数
     */
    public static void getShareInfoByShareKind(final int shareKind, final OnGetShareInfoCallback callback) {
        // Kind 0 returns at once and the callback is never called, so callers must not wait on it
        // in that case.
        if (shareKind == 0) return;
        NetManagers.getModeImpl().getShareContent(shareKind, new ResultUICallback<SmShare>() {

            @Override
            public void onNext(SmShare content) {
                if (callback != null) callback.onResult(content);
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed request still reaches the caller, as a null SmShare, so callers must
                // handle null.
                super.onError(throwable);
                if (callback != null) callback.onResult(null);
            }
        }.unShowDefaultMessage());
    }

    /**
     * 第三方分享
     *
     * @param activity
     * @param smShare    必填
     * @param plaform    必填
     * @param smCallback 选填
     */
    public static void share(final Activity activity, final SmShare smShare, final SHARE_MEDIA plaform, final OnShareResultListener smCallback) {

        // All checks and the share run inside this task, which is passed as both Runnable
        // arguments of the permission request at the end.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Missing or empty content only shows a toast; smCallback is not told of this
                // failure.
                if (smShare == null || TextUtils.isEmpty(smShare.getContent())) {
                    Toast.makeText(activity, "获取分享内容错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // QZone shares also need the QQ client; only QQ, QZONE and WEIXIN get an
                // installed-client check, so other platforms go straight on.
                if (plaform == SHARE_MEDIA.QQ || plaform == SHARE_MEDIA.QZONE) {
                    if (!AppEnvUtil.isAppInstalled(activity, AppEnvUtil.QQ_PACKAGE)) {
                        Toast.makeText(activity, "您手机未安装手机QQ客户端", Toast.LENGTH_SHORT).show();
                        if (smCallback != null) {
                            smCallback.onFailed(new Throwable("没有手机QQ客户端"));
                        }
                        return;
                    }
                } else if (plaform == SHARE_MEDIA.WEIXIN) {
                    if (!AppEnvUtil.isAppInstalled(activity, AppEnvUtil.WEIXIN_PACKAGE)) {
                        Toast.makeText(activity, "您手机未安装微信客户端", Toast.LENGTH_SHORT).show();
                        if (smCallback != null) {
                            smCallback.onFailed(new Throwable("没有微信客户端"));
                        }
                        return;
                    }
                }

                // Media choice: a local bitmap wins; with no link URL but an image URL, the remote
                // image is shared; otherwise a web link is shared with a thumbnail.
                BaseMediaObject shareMedia;
                if (smShare.getShareBitmap() != null) {
                    shareMedia = new UMImage(activity, smShare.getShareBitmap());
                    ((UMImage) shareMedia).setThumb(new UMImage(activity, smShare.getShareBitmap()));
                    ((UMImage) shareMedia).setTitle(smShare.getTitle());
                    ((UMImage) shareMedia).setDescription(smShare.getTitle());
                } else if (TextUtils.isEmpty(smShare.getUrl()) && !TextUtils.isEmpty(smShare.getImgurl())) {
                    if (smShare.getShareBitmap() != null) {
                        shareMedia = new UMImage(activity, smShare.getShareBitmap());
                        ((UMImage) shareMedia).setThumb(new UMImage(activity, smShare.getShareBitmap()));
                        ((UMImage) shareMedia).setTitle(smShare.getTitle());
                        ((UMImage) shareMedia).setDescription(smShare.getTitle());
                    } else {
                        // Remote-image path: title and description come from the content text, not
                        // the title as in the bitmap path.
                        shareMedia = new UMImage(activity, HttpStringUtil.getImageRealUrl(smShare.getImgurl()));
                        ((UMImage) shareMedia).setThumb(new UMImage(activity, HttpStringUtil.getImageRealUrl(smShare.getImgurl())));
                        ((UMImage) shareMedia).setTitle(smShare.getContent());
                        ((UMImage) shareMedia).setDescription(smShare.getContent());
                    }
                } else {
                    if (TextUtils.isEmpty(smShare.getUrl())) {
                        // An empty URL is replaced with a default link, and this is written back
                        // into the caller's SmShare object.
                        smShare.setUrl("http://share.example/");
                    }
                    String shareUrl = smShare.getUrl();
                    if (!shareUrl.contains("http://") && !shareUrl.contains("https://")) {
                        shareUrl = "http://" + shareUrl;
                    }
                    shareMedia = new UMWeb(shareUrl);
                    // Without an image URL the app launcher icon is used as the link thumbnail.
                    if (TextUtils.isEmpty(smShare.getImgurl())) {
                        ((UMWeb) shareMedia).setThumb(new UMImage(activity, R.mipmap.ic_launcher));
                    } else {
                        ((UMWeb) shareMedia).setThumb(new UMImage(activity, HttpStringUtil.getImageRealUrl(HttpStringUtil.getImageRealUrl(smShare.getImgurl()))));
                    }
                    ((UMWeb) shareMedia).setTitle(smShare.getContent());
                    ((UMWeb) shareMedia).setDescription(smShare.getContent());

                }

                // Reports the SDK share outcome: shows the shared dialog while sending, and on
                // success runs the award check before notifying smCallback.
                UMShareListener umShareListener = new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // Skips the dialog when the activity is already finishing, since showing
                        // it then would fail.
                        if (!activity.isFinishing()) {
                            loadingDialog = new SmProgressDialog.Builder(activity).setMessage("请稍等").show();
                        }
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {

                        // Runs before smCallback, so any award request is started whatever the
                        // caller does next.
                        ThirdShareManager.checkIsActivity(activity, smShare);

                        if (smCallback != null) {
                            smCallback.onSuccess(share_media);
                        }

                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        // Toasts go through runOnUiThread because these callbacks may arrive off
                        // the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, final Throwable throwable) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The SDK error message is shown as is to the user.
                                Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

                        if (smCallback != null) {
                            smCallback.onFailed(throwable);
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        if (smCallback != null) {
                            // A user cancel is reported to smCallback as a failure with its own
                            // message.
                            smCallback.onFailed(new Throwable("取消分享"));
                        }
                    }
                };

                // QZone uses QQ's login, so the authorization check and OAuth run against QQ while
                // the share itself still targets the chosen platform.
                SHARE_MEDIA thirdPlatform = plaform;
                if (thirdPlatform == SHARE_MEDIA.QZONE) {
                    thirdPlatform = SHARE_MEDIA.QQ;
                }

                boolean isAuthorize = UMShareAPI.get(activity).isAuthorize(activity, thirdPlatform);

                // Unauthorized: the media and listener built above are dropped, and OAuth runs
                // first.
                if (!isAuthorize) {

                    UMShareAPI.get(activity).doOauthVerify(activity, thirdPlatform, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            if (!activity.isFinishing()) {
                                loadingDialog = new SmProgressDialog.Builder(activity).setMessage("请稍等").show();
                            }
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // After login, share restarts from the top, repeating the permission
                            // request and checks, and sends only on a pass where isAuthorize is
                            // true.
                            share(activity, smShare, plaform, smCallback);
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            if (smCallback != null) {
                                smCallback.onFailed(throwable);
                            } else {
                                // With no caller listener the login failure is only logged.
                                Logger.e("分享失败：" + throwable.getMessage());
                            }

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            if (smCallback != null) {
                                smCallback.onFailed(new Throwable("用户取消"));
                            }
                        }
                    });
                } else {

                    // shareMedia is always a UMImage or UMWeb from the branches above; the cast
                    // picks the matching withMedia overload.
                    if (shareMedia instanceof UMImage) {
                        new ShareAction(activity).setPlatform(plaform).withText(smShare.getContent()).withMedia(((UMImage) shareMedia)).setCallback(umShareListener).share();
                    } else {
                        new ShareAction(activity).setPlatform(plaform).withText(smShare.getContent()).withMedia(((UMWeb) shareMedia)).setCallback(umShareListener).share();
                    }
                }
            }
        };
        PermissionUtil.requestPermission(activity, task, task, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Follow-up after a successful share: isactivity 0 does nothing, 1 requests a share award for
     * the logged-in user and shows what the server returns.
     */
    private static void checkIsActivity(final Context context, SmShare smShare) {
        int kind = smShare.getIsactivity();
        if (kind != 0) {
            // The progress dialog is shown before the switch and is dismissed in the request's
            // _onFinished.
            final SmProgressDialog progressDialog = new SmProgressDialog.Builder(context).setMessage("请稍等").show();
            switch (kind) {
                case 1:
                    NetManagers.getPostObject().shareAward(UserSessionManager.getInstance().getUserSystem().getUserId(), new ApiCallback<ReturnJson>() {

                        @Override
                        public void _onResponse(okhttp3.Call call, ReturnJson result) throws IOException {
                            // Broadcasts a user-info change first so other screens can refresh the
                            // coin balance before the award dialog appears.
                            BaseConfig.sendUserInfoChangeBroadcast(context);
                            new GoldAwardDialog(context).setMessage(result.getContent()).setTitle("分享金币奖励").setButtonListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();

                        }

                        @Override
                        public void _onFinished() {
                            super._onFinished();
                            progressDialog.dismiss();
                        }
                    }.unShowDefaultMessage());
                    break;
            }
        }
    }

    /**
     * Call from the host's onResume to clear a dialog left open from onStart while the user was in
     * the other app.
     */
    public static void onResume() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            ThirdShareManager.loadingDialog = null;
        }
    }

    public static void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            ThirdShareManager.loadingDialog = null;
        }
    }

    /**
     * Dismisses but keeps the reference, so a later onResume or onDestroy dismisses it again and
     * clears it.
     */
    public static void onPause() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
