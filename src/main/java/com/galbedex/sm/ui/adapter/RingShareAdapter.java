/*
 * Binds share cards in a vlayout list. Each card shows a share count with the number colored, a
 * share button, a points hint, three platform share targets and an ad banner. Binding writes the
 * item's question and SmShare into adapter fields that the shared click listener, the share result
 * listeners, the dialog and the points request read later, so the button and platform click
 * handlers put their own item's values back before acting. setShareAction and
 * setShareButtonVisibility change how the share button behaves. A successful share calls
 * requestPointAfterShare, which keeps a non-cancelable progress dialog up until the network call
 * completes.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.dao.entity.SmThirdTest;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Locale;

/**
 * Share card adapter. It binds the share count, a share button, three platform share targets and
 * an ad banner. A successful share requests points for the question of the item shared from.
 */
public class RingShareAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
    /**
     * Used for color resources, the share calls, dialogs, toasts and the banner page holders.
     */
    private Activity activity;
    /**
     * Set on every share button during binding. It stays null until setShareAction is called.
     */
    private String shareText;
    /**
     * When set, it replaces the default share dialog on a share button click. It is read at click
     * time.
     */
    private View.OnClickListener shareClickListener;
    /**
     * Holds only the button of the most recently bound item.
     */
    private Button shareButton;
    /**
     * -1 means no override, so the button keeps the VISIBLE set during binding. Any other value is
     * applied after that.
     */
    private int shareButtonVisibility = -1;
    /**
     * The current question, read by the share success callbacks, showShareDialog and the points
     * toast.
     */
    private SmAskQuestionJson question;

    public RingShareAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
        final SmAskQuestionJson question = getData().get(position);
        if (question != null) {
            // The adapter keeps the question bound last. A click on an item's share button or
            // platform target makes that item's question and share data current again before the
            // share callbacks and the dialog read them.
            this.question = question;
            // A null share count shows as "0".
            String shareCount = question.getShareCount() == null ? "0" : question.getShareCount() + "";
            TextView shareCountView = (TextView) holder.getView(R.id.ring_share_count);
            String wholestr = "已有" + shareCount + "人分享";
            SpannableString sp = new SpannableString(wholestr);
            int color;
            // getColor(int, Theme) exists only from API 23, so older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT < 23) {
                color = activity.getResources().getColor(R.color.btn_red);
            } else {
                color = activity.getResources().getColor(R.color.btn_red, null);
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);

            // start and end are both the first index of the count, and the span runs to end plus
            // the count's length. For "已有12人分享" that covers indices 2 to 3, so only "12" is
            // colored.
            int start = wholestr.indexOf(shareCount);
            int end = wholestr.indexOf(shareCount);
            sp.setSpan(colorSpan, start, end + shareCount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    /* 应用样式 */
            shareCountView.setText(sp);

            // Each bind makes the button visible again. The visibility override below runs
            // afterwards, so it takes precedence.
            shareButton = (Button) holder.getView(R.id.btn_share);
            shareButton.setVisibility(View.VISIBLE);
            holder.setText(R.id.btn_share, shareText);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores this item's question before the caller's listener or the dialog
                    // reads it.
                    RingShareAdapter.this.question = question;
                    if (null != shareClickListener) {
                        shareClickListener.onClick(v);
                    } else {
                        showShareDialog();
                    }
                }
            });

            if (shareButtonVisibility != -1) {
                shareButton.setVisibility(shareButtonVisibility);
            }

            // A payPoint above zero shows the hint: 10 gives "分享+10积分". Zero or a negative value
            // hides it.
            if (question.getPayPoint() > 0) {
                holder.getView(R.id.tv_integral).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_integral, String.format(Locale.CHINESE, "分享+%1d积分", question.getPayPoint()));
            } else {
                holder.getView(R.id.tv_integral).setVisibility(View.GONE);
            }

            // shareData is rebuilt on every bind. The three platform targets share one listener
            // that reads it when clicked, after the item's own listener has put back its data.
            shareData = new SmShare();
            shareData.setContent(question.getSharecontent());
            shareData.setUrl(question.getShareurl());
            shareData.setImgurl(question.getShareimg());
            // The final copy lets each item's listener put back its own share data, because
            // shareData is replaced on every later bind.
            final SmShare itemShareData = shareData;
            View.OnClickListener itemShareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RingShareAdapter.this.question = question;
                    shareData = itemShareData;
                    shareItemClickListener.onClick(v);
                }
            };
            holder.getView(R.id.share_wechat).setOnClickListener(itemShareListener);
            holder.getView(R.id.share_wechat_circle).setOnClickListener(itemShareListener);
            // With BaseConfig.IS_MAKEOVER set, the SINA target is hidden and no listener is set on
            // it during this bind.
            if (BaseConfig.IS_MAKEOVER) {
                holder.getView(R.id.share_sina).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.share_sina).setOnClickListener(itemShareListener);
            }
            // The banner view is cast to a ConvenientBanner typed for SmThirdTest pages.
            bindAdBanner((ConvenientBanner<SmThirdTest>) holder.getView(R.id.share_item_ad), question.getSmThirdTests());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same share card layout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ring_item_share, parent, false);
        return new SparseArrayViewHolder(itemView);
    }

    /**
     * Share content read by the platform click listener. It is set on every bind and restored by
     * the item listener on click.
     */
    private SmShare shareData;

    @Override
    public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
        // 设置你所需要的LayoutHelper
        return new com.alibaba.android.vlayout.layout.LinearLayoutHelper(DensityUtil.dip2px(activity, 20.0F), 1);
    }


    private ThirdShareManager.OnShareResultListener shareResultListener = new ThirdShareManager.OnShareResultListener() {

        @Override
        public void onSuccess(SHARE_MEDIA share_media) {
            // Awards points for the question field, so it relies on the click that started the
            // share having set that field.
            requestPointAfterShare(question.getSmAskQuestionId());
        }

        @Override
        public void onFailed(Throwable throwable) {

        }
    };

    private View.OnClickListener shareItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Picks the SHARE_MEDIA by the clicked view's id and shares the current shareData. Any
            // other id does nothing.
            switch (v.getId()) {
                case R.id.share_wechat: {
                    ThirdShareManager.share(activity, shareData, SHARE_MEDIA.WEIXIN, shareResultListener);

                    break;
                }
                case R.id.share_wechat_circle: {
                    ThirdShareManager.share(activity, shareData, SHARE_MEDIA.WEIXIN_CIRCLE, shareResultListener);
                    break;
                }
                case R.id.share_sina: {
                    ThirdShareManager.share(activity, shareData, SHARE_MEDIA.SINA, shareResultListener);
                    break;
                }
            }
        }
    };

    /**
     * createView makes one center-cropped ImageView per holder, which UpdateUI then fills for the
     * page it is given.
     */
    private class ImageBannerHolder implements Holder<SmThirdTest> {

        private ImageView imageView;
        private Activity activity;

        public ImageBannerHolder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, final SmThirdTest thirdTest) {
            // A page click opens the test's link in the web view activity with its name and image.
            // The last argument is passed as 4.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityRoute.startWebViewActivity(activity, thirdTest.getName(),
                            thirdTest.getLink(), thirdTest.getImgurl(), 4);
                }
            });
            ImageLoader.getInstance().load(activity, thirdTest.getImgurl(), imageView, R.drawable.icon_default_horizontal);
        }
    }

    /**
     * A null or empty test list hides the banner. Auto-turning every 5000 ms with a looping
     * indicator depends on there being more than one test.
     */
    private void bindAdBanner(ConvenientBanner convenientBanner, final List<SmThirdTest> smThirdTests) {
        if (smThirdTests == null || smThirdTests.isEmpty()) {
            convenientBanner.setVisibility(View.GONE);
        } else {
            convenientBanner.setVisibility(View.VISIBLE);
            if (smThirdTests.size() > 1) {
                convenientBanner.setPages(new CBViewHolderCreator() {

                    @Override
                    public ImageBannerHolder createHolder() {
                        return new ImageBannerHolder(activity);
                    }

                }, smThirdTests).setPointViewVisible(true)
                        .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        .startTurning(5000L).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setCanLoop(true);
            } else {
                // With a single test, the page points are hidden, looping is turned off and
                // turning is never started.
                convenientBanner.setPages(new CBViewHolderCreator() {

                    @Override
                    public Holder createHolder() {
                        return new ImageBannerHolder(activity);
                    }

                }, smThirdTests).setPointViewVisible(false)
                        .setCanLoop(false);
            }
        }
    }


    private void requestPointAfterShare(int askid) {
        // The progress dialog cannot be cancelled. onComplete dismisses it after the base
        // callback's own handling.
        final SmProgressDialog dialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
        UserSystem user = UserSessionManager.getInstance().getUserSystem();
        // When no session user exists, user id 0 is sent with the question id.
        NetManagers.getPostModelImpl().addPointAfterShare(user == null ? 0 : user.getUserId(), askid, new ResultUICallback(this) {
            @Override
            public void onNext(Object returnJson) {
                handleResult((ReturnJson) returnJson);
            }

            // Any non-empty content in the reply shows the toast. Its second text is "+" plus the
            // current question's payPoint, so a payPoint of 10 gives "+10".
            public void handleResult(ReturnJson json) {
                if (!TextUtils.isEmpty(json.getContent())) {
                    SpannableString span = new SpannableString("分享获得5积分");
                    // The true flag makes the size of 15 count in dip and not in pixels.
                    span.setSpan(new AbsoluteSizeSpan(15, true), 0, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    SmToast.showToast(activity, span, "+" + question.getPayPoint(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                dialog.dismiss();
            }
        }.unShowDefaultMessage());
    }

    /**
     * Opens a dialog filled with the current question's share content, URL and image. A success
     * requests points, and a failure shows the error message in a short toast.
     */
    private void showShareDialog() {
        SocialShareDialog socialShareDialog = new SocialShareDialog(activity);
        socialShareDialog.setShareInformation(question.getSharecontent(), question.getShareurl(), question.getShareimg());
        socialShareDialog.setOnShareResultListener(new ThirdShareManager.OnShareResultListener() {
            @Override
            public void onSuccess(SHARE_MEDIA share_media) {
                requestPointAfterShare(question.getSmAskQuestionId());
            }

            @Override
            public void onFailed(Throwable throwable) {
                Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }).show();

    }

    /**
     * The text reaches only buttons bound after this call, but the listener takes effect at the
     * next click.
     */
    public void setShareAction(String text, View.OnClickListener clickListener) {
        shareText = text;
        shareClickListener = clickListener;
    }

    /**
     * Returns the button of the last bound item, or null before any bind.
     */
    public Button getShareButton() {
        return shareButton;
    }

    /**
     * Takes a View visibility constant, or -1 to drop the override. It is read only during
     * binding.
     */
    public void setShareButtonVisibility(int shareButtonVisibility) {
        this.shareButtonVisibility = shareButtonVisibility;
    }

}
