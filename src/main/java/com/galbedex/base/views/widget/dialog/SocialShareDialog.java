/*
 * Builds a bottom sheet in code: a title, a row of five equally wide platform labels and a cancel
 * bar, pinned to the bottom of the window at full width. Share content lives in one SmShare field.
 * setShareInformation, setShareTitle, setSmShare or the asynchronous getShareInfoByShareKind fill
 * it before a platform is tapped. Tapping a platform dismisses the sheet and then calls share().
 * If an OnShareItemClickListener is set, only it receives the content and platform. Otherwise
 * ThirdShareManager.share is called with the result listener, and only when the context is an
 * Activity.
 */
package com.galbedex.base.views.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.util.ThirdShareManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 底部弹出的分享面板：微信、朋友圈、QQ、QQ空间、新浪微博。分享内容可由 setShareInformation /
 * setSmShare 直接给出，或由 getShareInfoByShareKind 按分享类型向服务器获取。
 * 设置了 OnShareItemClickListener 时点击平台只回调它，否则直接通过 ThirdShareManager 分享。
 */
public class SocialShareDialog extends Dialog {

    /**
     * 点击某个分享平台
     */
    public interface OnShareItemClickListener {
        /**
         * share() creates an empty SmShare when no content was set, so this always gets a non-null
         * object.
         */
        void onClick(SmShare shareContent, SHARE_MEDIA type);
    }

    /**
     * Used to build the views and for the Activity check in share().
     */
    private final Context context;
    /**
     * Null until a setter or the server fetch fills it. All setters write into this single object.
     */
    private SmShare smShare;
    private ThirdShareManager.OnShareResultListener onShareResultListener;
    private OnShareItemClickListener onShareItemClickListener;

    public SocialShareDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 14 dp to pixels. It pads the title and cancel bar and gives each platform label
        // its vertical padding.
        int pad = (int) (14 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("分享到");
        title.setTextColor(0xFF323232);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        LinearLayout platforms = new LinearLayout(context);
        platforms.setOrientation(LinearLayout.HORIZONTAL);
        addPlatform(platforms, "微信", SHARE_MEDIA.WEIXIN, 0xFF1AAD19, pad);
        addPlatform(platforms, "朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE, 0xFF2E7D32, pad);
        addPlatform(platforms, "QQ", SHARE_MEDIA.QQ, 0xFF12B7F5, pad);
        addPlatform(platforms, "QQ空间", SHARE_MEDIA.QZONE, 0xFFF5B800, pad);
        addPlatform(platforms, "新浪微博", SHARE_MEDIA.SINA, 0xFFE6162D, pad);
        root.addView(platforms);

        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(0xFF6E6E6E);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, pad);
        cancel.setBackgroundColor(0xFFF2F2F2);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);

        setContentView(root);
        // Gravity and width are applied only when a window exists. They keep the sheet on the
        // bottom edge at full screen width.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Each label's text color marks its platform. Zero width with weight 1 gives each of the five
     * labels one fifth of the row.
     */
    private void addPlatform(LinearLayout parent, String name, final SHARE_MEDIA media, int color, int pad) {
        TextView item = new TextView(context);
        item.setText(name);
        item.setTextColor(color);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, pad, 0, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed first, and then the chosen platform is handed to share().
                dismiss();
                share(media);
            }
        });
        parent.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void share(SHARE_MEDIA media) {
        // The item listener takes precedence. When it is set, ThirdShareManager is not called and
        // the result listener goes unused.
        if (onShareItemClickListener != null) {
            if (smShare == null) {
                smShare = new SmShare();
            }
            onShareItemClickListener.onClick(smShare, media);
            return;
        }
        // With a non-Activity context nothing happens. smShare may still be null here if no
        // content was set, and it is passed on as is.
        if (context instanceof Activity) {
            ThirdShareManager.share((Activity) context, smShare, media, onShareResultListener);
        }
    }

    /**
     * 按分享类型（ThirdShareManager.KIND_*）向服务器获取分享内容；获取失败时保留原有内容
     */
    public void getShareInfoByShareKind(int shareKind) {
        // The callback replaces smShare whenever it arrives. A platform tapped before that shares
        // the older content. A null result keeps what was there.
        ThirdShareManager.getShareInfoByShareKind(shareKind, new ThirdShareManager.OnGetShareInfoCallback() {
            @Override
            public void onResult(SmShare result) {
                if (result != null) {
                    smShare = result;
                }
            }
        });
    }

    /**
     * 直接给出分享内容
     *
     * @param content 分享文字
     * @param url     分享链接
     * @param image   分享图片地址
     */
    public SocialShareDialog setShareInformation(String content, String url, String image) {
        // Creating the object on demand lets this method and setShareTitle be called in any order,
        // each filling its own fields of the same object.
        if (smShare == null) {
            smShare = new SmShare();
        }
        smShare.setContent(content);
        smShare.setUrl(url);
        smShare.setImgurl(image);
        return this;
    }

    /**
     * 分享标题
     */
    public SocialShareDialog setShareTitle(String title) {
        if (smShare == null) {
            smShare = new SmShare();
        }
        smShare.setTitle(title);
        return this;
    }

    public void setSmShare(SmShare smShare) {
        // Replaces the whole object, dropping fields set earlier by setShareInformation or
        // setShareTitle. Null is accepted.
        this.smShare = smShare;
    }

    public SocialShareDialog setOnShareResultListener(ThirdShareManager.OnShareResultListener listener) {
        this.onShareResultListener = listener;
        return this;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.onShareItemClickListener = listener;
    }
}
