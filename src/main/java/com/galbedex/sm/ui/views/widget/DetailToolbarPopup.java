/*
 * Shows a small popup with three actions for a detail page (favorite, share and praise), all tied
 * to the item set by setTargetId. The host sets targetId, the favorite and praise state, and the
 * share data through the setters before showing it. Each click handler first dismisses the popup.
 * Favorite and praise then send logged-out users to login, and otherwise call a network method
 * whose callback updates the checkbox or label and the matching field. favorited and praiseStatus
 * are the popup's only record of server state, and both the setters and the server results change
 * them. The share dialog is built once per popup and reused on every share click.
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;

public class DetailToolbarPopup extends PopupWindow {
    /**
     * Sent with every favorite and praise request; it stays 0 unless setTargetId is called first.
     */
    private int targetId;
    private Activity activity;
    private CheckBox favoriteCheckBox;
    private boolean favorited;
    private SocialShareDialog shareDialog;
    private TextView shareView;
    private String shareKey;
    /**
     * Read only when no share URL has been set; the default 3 is passed to the dialog unchanged.
     */
    private int shareKind = 3;
    private SmShare shareInfo;
    private TextView praiseView;
    private int praiseStatus;
    private ThirdShareManager.OnShareResultListener shareResultListener;

    public DetailToolbarPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // The layout is inflated with no parent, so its root layout params are ignored and the
        // popup size comes from the WRAP_CONTENT calls below.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.popup_detail_toolbar_menu, null);
        favoriteCheckBox = (CheckBox) view.findViewById(R.id.popup_menu_soucang);
        shareView = (TextView) view.findViewById(R.id.popup_menu_share);
        praiseView = (TextView) view.findViewById(R.id.popup_menu_zan);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty ColorDrawable is transparent. Giving the popup a background, together with the
        // two flags below, is what lets outside touches and the back key dismiss it on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);

        // Listeners read shareDialog only at click time, which is after the constructor has
        // assigned it on the next statement.
        bindActions();

        shareDialog = new SocialShareDialog(this.activity);
    }

    private void bindActions() {
        favoriteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup closes before any login check or request, so it stays closed even when
                // the request fails.
                dismiss();
                UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
                if (userSystem == null) {
                    // 未登录
                    ActivityRoute.goToLoginActivity(DetailToolbarPopup.this.activity);
                } else {
                    // 收藏
                    if (favorited) {
                        // remove from favorite
                        NetManagers.getPostModelImpl()
                                .delStarsignTarotFavorite(userSystem.getUserId(), targetId, new ResultUICallback(activity) {

                                    @Override
                                    public void onNext(final Object o) {
                                        // The result is cast to String without a check, so a
                                        // non-String result would throw a ClassCastException here.
                                        handleResult((String) o);
                                    }

                                    public void handleResult(String result) {
                                        // Only the result "1" counts as removed. Any other value,
                                        // including null or empty, puts the checkbox back to
                                        // checked, which undoes the toggle the click itself made.
                                        if (!TextUtils.isEmpty(result) && "1".equals(result)) {
                                            Toast.makeText(activity, "删除收藏成功!", Toast.LENGTH_SHORT).show();
                                            favoriteCheckBox.setChecked(false);
                                            favorited = false;
                                        } else {
                                            favoriteCheckBox.setChecked(true);
                                            favorited = true;
                                            Toast.makeText(activity, "删除收藏失败,请重试!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        // add to favorite
                        NetManagers.getPostModelImpl()
                                .addStarsignTarotFavorite(userSystem.getUserId(), targetId, new ResultUICallback(activity) {

                                    @Override
                                    public void onNext(final Object o) {
                                        handleResult((String) o);
                                    }

                                    public void handleResult(String result) {
                                        // Adding accepts either "0" or "1", so both end with the
                                        // checkbox checked and favorited true. Anything else
                                        // unchecks it again.
                                        if (!TextUtils.isEmpty(result) && ("0".equals(result) || "1".equals(result))) {
                                            Toast.makeText(activity, "已收藏!", Toast.LENGTH_SHORT).show();
                                            favoriteCheckBox.setChecked(true);
                                            favorited = true;
                                        } else {
                                            favoriteCheckBox.setChecked(false);
                                            favorited = false;
                                            Toast.makeText(activity, "收藏失败,请重试!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            }
        });
        // Sharing needs no login, unlike the other two actions.
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (shareDialog != null) {
                    // The listener is re-applied on each click, so one set after the popup was
                    // built still reaches the dialog. Setting it to null later leaves the earlier
                    // one on the dialog.
                    if (shareResultListener != null) {
                        shareDialog.setOnShareResultListener(shareResultListener);
                    }

                    // 未设置分享信息时按分享类型获取
                    if (TextUtils.isEmpty(shareKey)) {
                        // When setShareInformation was never called, shareKey is empty and the
                        // dialog loads its own data for shareKind. Otherwise the title, text and
                        // URL passed earlier are used as they are.
                        shareDialog.getShareInfoByShareKind(shareKind);
                    }
                    shareDialog.show();
                }
            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
                if (userSystem == null) {
                    // 未登录
                    ActivityRoute.goToLoginActivity(DetailToolbarPopup.this.activity);
                } else {
                    // A value of 1 blocks a second request locally. Any other value, including the
                    // default 0, sends one.
                    if (praiseStatus == 1) {
                        // 已赞过
                        Toast.makeText(activity, "您已赞过!", Toast.LENGTH_SHORT).show();
                    } else {
                        // 点赞
                        NetManagers.getPostModelImpl()
                                .addaskcz(userSystem.getUserId(), targetId, new ResultUICallback(activity) {

                                    @Override
                                    public void onNext(final Object o) {
                                        handleResult((String) o);
                                    }

                                    public void handleResult(String result) {

                                        // "0" shows a toast but leaves praiseStatus unchanged, so
                                        // the next click sends the request again. "1" sets it to
                                        // 1, so later clicks are blocked without a request. Any
                                        // other result changes nothing.
                                        if ("0".equals(result)) {
                                            // 已赞
                                            Toast.makeText(activity, "已赞!", Toast.LENGTH_SHORT).show();
                                        } else if ("1".equals(result)) {
                                            Toast.makeText(activity, "赞成功!", Toast.LENGTH_SHORT).show();
                                            praiseStatus = 1;
                                        }

                                        // The label changes only for "0" or "1". Only
                                        // setPraiseStatus swaps the icon.
                                        if ("0".equals(result) || "1".equals(result)) {
                                            praiseView.setText("已赞");
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Keeps the flag and the checkbox in step. The click handler chooses remove or add from the
     * flag, not from the checkbox.
     */
    public void setFavorited(boolean bool) {
        this.favorited = bool;
        favoriteCheckBox.setChecked(bool);
    }


    /**
     * shareUrl also becomes shareKey, so a null or empty URL makes the share click fall back to
     * fetching by shareKind. The dialog call takes the content before the URL, and the title is
     * set separately.
     */
    public void setShareInformation(String shareTitle, String shareCon, String shareUrl) {
        this.shareKey = shareUrl;
        shareDialog.setShareInformation(shareCon, shareUrl, null).setShareTitle(shareTitle);
    }

    public void setShareKind(int kind) {
        shareKind = kind;
    }

    public void setShareInfo(SmShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * Only the value 1 changes the view, by setting the label and swapping in the pressed icon.
     * Other values only update the field, so setting 0 after 1 leaves the old label and icon on
     * screen.
     */
    public void setPraiseStatus(int praiseStatus) {
        this.praiseStatus = praiseStatus;
        if (praiseStatus == 1) {
            praiseView.setText("已赞");
            Drawable drawable = null;
            // Context.getDrawable exists only from Lollipop on; older versions use the Resources
            // method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = activity.getDrawable(R.drawable.nav_icon_praise_press);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.nav_icon_praise_press);
            }
            // setCompoundDrawables draws with the bounds exactly as given, so they are set to the
            // drawable's intrinsic size first; with empty bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            praiseView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Takes effect on the next share click, when it is handed to the dialog.
     */
    public void setShareResultListener(ThirdShareManager.OnShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }
}
