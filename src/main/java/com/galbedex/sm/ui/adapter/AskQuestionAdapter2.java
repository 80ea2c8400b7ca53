/*
 * Turns a list of question records into RecyclerView rows placed under a single ad-banner header.
 * The constructor builds the banner header once and resolves the colors and icon drawables that
 * every row shares. Each row is bound from one SmAskQuestionJson: avatar, name, reward, type
 * badge, image, title, counts, hot reply, and a blurred overlay for hidden questions. The banner
 * pages come from the list passed to setTips and are rebuilt whenever the header is bound. When a
 * row is recycled, its pending subscription is ended. The inner AskTypeAdapter shows only an image
 * for each ask-type entry.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.UiUtils;

import java.util.List;

/**
 * 首页提问列表的 Adapter，头部为广告轮播
 */
public class AskQuestionAdapter2 extends BaseRVAdapter<SmAskQuestionJson> {

    /**
     * Read only in setupBanner while the header is being bound. setTips does not redraw the
     * banner; a new list shows up the next time the header is bound.
     */
    private List<Smmaintip> mainTips;
    private List<MainAskTypeJson> askTypes;
    private Fragment fragment;
    private Context context;
    private LayoutInflater inflater;

    private int mainColor;
    /*普通用户提问*/
    private int normalTextColor;
    /*VIP 数据显示*/
    private Drawable vipIcon;
    /**
     * One drawable instance per kind is shared by every row that shows it. Its bounds are
     * therefore set only once, in the constructor.
     */
    private Drawable normalIcon;
    /**
     * vipColor colors both the content and the reward text of type-1 questions; guestColor colors
     * only the reward text of other typed questions.
     */
    private int vipColor, guestColor;

    public AskQuestionAdapter2(Fragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
        inflater = LayoutInflater.from(context);

        // The BaseFragment root view is passed as parent only so the layout params can be
        // resolved, with attachToRoot false; other fragments get a null parent.
        View view = inflater.inflate(R.layout.item_main_ad, fragment instanceof BaseFragment ? (ViewGroup) ((BaseFragment) fragment).getRootView() : null, false);
        // These params replace whatever the inflation produced, so the banner always spans the
        // list width and wraps its height.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        BannerViewHolder bannerViewHolder = new BannerViewHolder(view);
        // The header view and its holder are created exactly once per adapter, so every header
        // bind reuses this same ConvenientBanner.
        addHeader(view, bannerViewHolder);

        guestColor = Color.parseColor("#ff7901");
        vipColor = Color.parseColor("#ef5050");
        // Context.getColor exists only from API 23; older devices fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mainColor = context.getColor(R.color.app_main_color);
            normalTextColor = context.getColor(R.color.text_32);
        } else {
            normalTextColor = context.getResources().getColor(R.color.text_32);
            mainColor = context.getResources().getColor(R.color.app_main_color);
        }
        // Context.getDrawable exists only from API 21, hence the Resources fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vipIcon = context.getDrawable(R.drawable.icon_distinguished_vip_gold);
            normalIcon = context.getDrawable(R.drawable.icon_distinguished_normal_gold);
        } else {
            vipIcon = context.getResources().getDrawable(R.drawable.icon_distinguished_vip_gold);
            normalIcon = context.getResources().getDrawable(R.drawable.icon_distinguished_normal_gold);
        }

        // setCompoundDrawables draws a drawable at its current bounds and does not size it;
        // without these calls the icons would have empty bounds.
        vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
        normalIcon.setBounds(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View questionView = inflater.inflate(R.layout.item_main_ques_list, parent, false);
        return new QuestionViewHolder(questionView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {

        // The cast relies on onCreateItemViewHolder building a QuestionViewHolder for every item
        // row.
        final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
        final SmAskQuestionJson question = getData().get(position);
        if (question != null) {
            // 设置头像
            ImageLoader.getInstance().loadCircleHead(fragment, HttpStringUtil.getImageRealUrl(question.getUserHeadUrl()), questionHolder.avatarView, R.color.bg_title, 2);
            // 设置名称
            String name = question.getUserName();
            // The check is a substring match, so any name containing "null" anywhere, not just the
            // literal "null", is replaced by the fallback.
            if (TextUtils.isEmpty(name) || name.contains("null")) {
                name = "用户";
            }
            questionHolder.nameView.setText(name);

            // 设置金币数量
            Integer reward = question.getPayPoint();
            // Example: payPoint 30 gives "30金币"; a null or negative payPoint gives "0金币".
            String rewardText = "";
            if (reward != null && reward >= 0) rewardText = rewardText + reward;
            else rewardText = rewardText + 0;
            rewardText = rewardText + "金币";

            questionHolder.rewardView.setText(rewardText);
            // An untyped question brings back the reward text colors captured when the holder was
            // created and removes the icon. Otherwise a recycled row would keep the VIP or guest
            // styling of the question it showed before.
            if (TextUtils.isEmpty(question.getSmAskType())) {
                questionHolder.contentView.setTextColor(normalTextColor);
                questionHolder.typeView.setVisibility(View.GONE);
                questionHolder.bgLayout.setBackgroundResource(android.R.color.white);
                questionHolder.rewardView.setTextColor(questionHolder.rewardColors);
                questionHolder.rewardView.setCompoundDrawables(null, null, null, null);
            } else {
                questionHolder.typeView.setText(question.getSmAskType());
                questionHolder.typeView.setVisibility(View.VISIBLE);
                // Only askTypeId 1 gets VIP styling. Any other id on a question with a non-empty
                // type name gets guest styling.
                if (question.getAskTypeId() == 1) {
                    questionHolder.contentView.setTextColor(vipColor);
                    questionHolder.typeView.setBackgroundResource(R.drawable.icon_distinguished_vip_post);
                    questionHolder.rewardView.setTextColor(vipColor);
                    questionHolder.rewardView.setCompoundDrawables(vipIcon, null, null, null);
                } else {
                    questionHolder.contentView.setTextColor(normalTextColor);
                    questionHolder.typeView.setBackgroundResource(R.drawable.icon_distinguished_guests_post);
                    questionHolder.rewardView.setTextColor(guestColor);
                    questionHolder.rewardView.setCompoundDrawables(normalIcon, null, null, null);
                }
            }

            // 设置置顶的图标
            if (question.getIstop() != null && question.getIstop() == 1) {
                questionHolder.stickView.setVisibility(View.VISIBLE);
            } else {
                questionHolder.stickView.setVisibility(View.INVISIBLE);
            }

            // 设置问题描述的图片
            String photoUrl = question.getPhotoUrl();
            if (TextUtils.isEmpty(photoUrl)) {
                // When there is no single photo URL, the first '#'-separated entry of photoUrls is
                // used; for example, "a.jpg#b.jpg" yields "a.jpg".
                photoUrl = question.getPhotoUrls().split("#")[0];
            }
            // A URL that points at the server's default question image is treated like no image,
            // and the local placeholder is shown instead.
            if (!TextUtils.isEmpty(photoUrl) && !photoUrl.contains("default/questionDefault.jpg")) {
                loadImage(question, HttpStringUtil.getImageRealUrl(photoUrl), questionHolder);
            } else {
                questionHolder.imageView.setImageResource(R.drawable.ic_askques_default_image);
            }

            //提问标题
            String title = question.getQueDes();
            if (TextUtils.isEmpty(title)) title = "诚心求解";

            // joinUsers holds '#'-separated "name=..." entries, and only the part before '=' is
            // kept. For example, "Tom=1#Ann=2" puts "Tom Ann " in front of the trimmed title.
            // Half-width conversion runs only in this branch, on the combined string.
            if (question.getJoinUsers() != null && question.getJoinUsers().length() > 0) {
                String header = "";
                String[] str1 = question.getJoinUsers().split("#");
                for (int j = 0; j < str1.length; j++) {
                    String[] str2 = str1[j].split("=");
                    String nam = str2[0];
                    header = header + nam + " ";
                }
                title = header + title.trim();
                title = UiUtils.toHalfWidth(title);
            }
            // The title is passed through ExpressionUtil, which returns a SpannableString. The hot
            // reply below goes through the same step.
            SpannableString spanStr = ExpressionUtil.getExpressionString(context, title);
            questionHolder.contentView.setText(spanStr);

            questionHolder.timeView.setText(question.getAskTime());
            questionHolder.answerCountView.setText(String.valueOf(question.getAnswercount()));

            // Only status 2 shows the status image; a null status counts as any other value.
            if (question.getStatus() != null && question.getStatus() == 2) {
                questionHolder.statusView.setVisibility(View.VISIBLE);
            } else {
                questionHolder.statusView.setVisibility(View.INVISIBLE);
            }

            questionHolder.replyCountView.setText(String.valueOf(question.getReplyCount()));

            SmAskReplyJson smAskReplyHot = question.getSmAskReplyHot();
            // There are three cases: no hot reply shows a prompt; empty reply text with a voice
            // URL shows a voice marker; every other case formats the ask_reply_hot string with the
            // replier's name and text.
            if (smAskReplyHot == null) {
                questionHolder.hotReplyView.setText("暂时还没有人解答，赶紧来抢占沙发！");
            } else if (TextUtils.isEmpty(smAskReplyHot.getReplyDes()) && !TextUtils.isEmpty(smAskReplyHot.getVoiceUrl())) {
                questionHolder.hotReplyView.setText("[语音回复]");
            } else {
                String format = String.format(fragment.getResources().getString(R.string.ask_reply_hot), smAskReplyHot.getUserName(), smAskReplyHot.getReplyDes());
                SpannableString spannableString = ExpressionUtil.getExpressionString(context, format);
                questionHolder.hotReplyView.setText(spannableString);
            }
            // A hidden question's content is made INVISIBLE rather than GONE, so it keeps its
            // place in the layout while the blur image stands in for it.
            if (isHidden(question)) {
                questionHolder.contentView.setVisibility(View.INVISIBLE);
                questionHolder.privacyIconView.setVisibility(View.VISIBLE);
                // Any blur task still pending from an earlier bind of this holder is removed
                // first. This stops a recycled row from drawing a different question's title.
                questionHolder.contentView.removeCallbacks(questionHolder.blurTask);
                questionHolder.blurTask = new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.converViewToBlurBitmap(questionHolder.contentView, questionHolder.blurView, question.getAskTitle());
                    }
                };
                // The blur runs from contentView's message queue 10 ms after binding returns, not
                // inline.
                questionHolder.contentView.postDelayed(questionHolder.blurTask, 10);
            } else {
                // This undoes every hidden-state change a previous bind may have left behind: the
                // pending blur, the blur bitmap, the privacy views, and the content visibility.
                questionHolder.contentView.removeCallbacks(questionHolder.blurTask);
                questionHolder.blurView.setImageBitmap(null);
                questionHolder.privacyTextView.setVisibility(View.GONE);
                questionHolder.privacyIconView.setVisibility(View.GONE);
                questionHolder.contentView.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the header at position 0 is the banner. Its pages are rebuilt from the current
        // mainTips on every bind.
        if (position == 0) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            setupBanner(bannerHolder.banner);
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        ConvenientBanner banner;

        BannerViewHolder(View itemView) {
            super(itemView);
            banner = (ConvenientBanner) itemView.findViewById(R.id.item_main_ad_banner);
            banner.requestFocus();
        }
    }

    private void setupBanner(ConvenientBanner bannerView) {
        // A null or empty tip list hides the banner completely.
        if (mainTips != null && !mainTips.isEmpty()) {
            bannerView.setVisibility(View.VISIBLE);
            // With more than one tip, the banner shows centered page indicators and turns every
            // 5000 ms. A single tip gets no indicators and looping turned off.
            if (mainTips.size() > 1) {
                bannerView.setPages(new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder() {
                        return createBannerHolder();
                    }

                    public BannerImageHolder createBannerHolder() {
                        // Each page holder is built with fragment.getActivity(), so pages are
                        // expected to be created while the fragment is attached.
                        return new BannerImageHolder(fragment.getActivity());
                    }

                }, mainTips)
                        .setPointViewVisible(true)
                        .setPageIndicator
                                (new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        .startTurning(5000L)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            } else {
                bannerView.setPages(new CBViewHolderCreator() {
                    @Override
                    public Holder createHolder() {
                        return createBannerHolder();
                    }

                    public Holder createBannerHolder() {
                        return new BannerImageHolder(fragment.getActivity());
                    }

                }, mainTips).setPointViewVisible(false).setCanLoop(false);
            }
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    public void setTips(List<Smmaintip> tips) {
        this.mainTips = tips;
    }

    public void setAskTypes(List<MainAskTypeJson> askTypes) {
        this.askTypes = askTypes;
    }

    /**
     * 判断问题是否隐藏
     */
    private boolean isHidden(SmAskQuestionJson questionJson) {
        // Only ishide equal to 1 hides a question; null or any other value leaves it visible.
        return questionJson.getIshide() != null && questionJson.getIshide() == 1;
    }

    /**
     * 加载图片
     */
    private void loadImage(SmAskQuestionJson questionJson, String imageUrl, QuestionViewHolder holder) {
        ImageView imgView = holder.imageView;
        if (isHidden(questionJson)) {
            // Images of hidden questions are loaded blurred and without a placeholder. Visible
            // ones use icon_default while loading.
            ImageLoader.getInstance().loadBlur(fragment, imageUrl, imgView);
        } else {
            ImageLoader.getInstance().load(fragment, imageUrl, imgView, R.drawable.icon_default);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only question rows carry a subscription, and only one that is set and not already marked
        // by isUnsubscribed() is acted on before recycling.
        if (holder instanceof QuestionViewHolder) {
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            if (questionHolder.subscription != null && !questionHolder.subscription.isUnsubscribed())
                questionHolder.subscription.unsubscribe();
        }
        // The subscription cleanup above happens before the base class handles recycling.
        super.onViewRecycled(holder);
    }

    /**
     * 提问项的 ViewHolder
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {
        /**
         * No code in this class assigns this field; onViewRecycled ends it when it is still
         * active.
         */
        public rx.Subscription subscription;
        /**
         * Holds the last blur runnable posted for this row, so a later bind or a non-hidden bind
         * can remove it.
         */
        private Runnable blurTask;

        private ImageView avatarView;
        private TextView nameView;
        private TextView rewardView;
        /**
         * This is the reward text's original color list from the layout. It is captured once so
         * that untyped questions can get it back after a typed question recolored the view.
         */
        private ColorStateList rewardColors;
        private ImageView stickView;
        private TextView typeView;
        private ImageView statusView;
        private TextView contentView;
        private TextView timeView;
        private ImageView imageView;
        private TextView answerCountView;
        private TextView replyCountView;
        private TextView hotReplyView;
        private RelativeLayout bgLayout;
        private ImageView blurView;
        private TextView privacyTextView;
        private ImageView privacyIconView;

        QuestionViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.item_home_head_img);
            nameView = (TextView) itemView.findViewById(R.id.item_home_name_txt);
            rewardView = (TextView) itemView.findViewById(R.id.item_reward_gold_txt);
            rewardColors = rewardView.getTextColors();
            stickView = (ImageView) itemView.findViewById(R.id.item_stick_txt);
            typeView = (TextView) itemView.findViewById(R.id.item_head_type);
            statusView = (ImageView) itemView.findViewById(R.id.item_ques_status_img);
            contentView = (TextView) itemView.findViewById(R.id.item_question_content_txt);
            timeView = (TextView) itemView.findViewById(R.id.item_time_txt);
            imageView = (ImageView) itemView.findViewById(R.id.item_home_img);
            answerCountView = (TextView) itemView.findViewById(R.id.item_answer_number_txt);
            replyCountView = (TextView) itemView.findViewById(R.id.item_reply_count_txt);
            hotReplyView = (TextView) itemView.findViewById(R.id.tv_ask_reply_hot);
            bgLayout = (RelativeLayout) itemView.findViewById(R.id.item_home_bg_layout);
            blurView = (ImageView) itemView.findViewById(R.id.item_blur_view);
            privacyTextView = (TextView) itemView.findViewById(R.id.item_question_privacy_txt);
            privacyIconView = (ImageView) itemView.findViewById(R.id.item_privacy_iv);
        }
    }

    /**
     * 分类的 Adapter
     */
    class AskTypeAdapter extends BaseRVAdapter<MainAskTypeJson> {

        /**
         * This field shadows the outer adapter's fragment. It supplies both the inflation context
         * and the image-loading owner.
         */
        private Fragment fragment;

        public AskTypeAdapter(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.fragment_home_item_type_sub_item, parent, false);
            // A generic holder whose child views are looked up by id at bind time.
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int type) {
            MainAskTypeJson dataItem = getData().get(position);
            if (dataItem != null) {
                SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
                ImageView imageView = (ImageView) viewHolder.getView(R.id.item_type_sub_item_iv);
                // Type images go through HttpStringUtil.getRealUrl, whereas question images and
                // avatars use getImageRealUrl.
                ImageLoader.getInstance().load(fragment, HttpStringUtil.getRealUrl(dataItem.getSimg()), imageView, R.drawable.icon_default);
            }
        }
    }
}
