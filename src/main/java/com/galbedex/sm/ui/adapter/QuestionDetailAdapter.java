/*
 * Binds a question-detail screen in a RecyclerView: one header row shows the question, its asker,
 * the subject's personal details, attached photos and counters, and each further row shows one
 * top-level reply with avatar, badges, like box, text or voice content, images, action buttons and
 * a nested sub-reply list. setQuestion must be called before binding, since the header returns
 * early and several item paths read the question. Privacy is decided per bind from the question's
 * ishide flag, the current UserSystem and user ids, and hidden content is shown as a blur or a
 * random placeholder image. Like, accept and reward clicks go to ReplyActionListener, replying
 * goes through the ReplyBarController, and expanding sub-replies is handled inside the adapter.
 */
package com.galbedex.sm.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.util.record.AudioPlayManager;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ClipboardUtil;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ReplyBarController;
import com.galbedex.sm.ui.util.UiUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class QuestionDetailAdapter extends BaseRVAdapter<SmAskReplyJson> {

    /**
     * Read by the header bind, every item bind and both privacy checks; bindSubReplies also
     * replaces its reply list with this adapter's data list.
     */
    private SmAskQuestionJson question;
    private RxAppCompatActivity activity;
    /**
     * A null value means nobody is logged in; like and reply clicks then route to the login screen
     * instead.
     */
    private UserSystem userSystem;
    /**
     * Taken from the header's photo RecyclerView on each bind, so the adapter is created only once
     * and later binds just swap its URLs.
     */
    private ImageGridAdapter imageAdapter;
    private ReplyActionListener replyListener;
    /**
     * Created once so repeated header binds do not stack another spacing decoration onto the same
     * photo grid.
     */
    private RecyclerViewItemDecoration itemDecoration;
    private List<ImageView> headerImageViews;

    /**
     * Placeholder images for hidden reply text; bindTextContent picks an index with nextInt(5), so
     * this array must keep exactly five entries.
     */
    private int[] blurResIds = {
            R.drawable.image_text_blur1,
            R.drawable.image_text_blur2,
            R.drawable.image_text_blur3,
            R.drawable.image_text_blur4,
            R.drawable.image_text_blur5,
    };

    private ReplyBarController inputBar;
    private LayoutInflater inflater;
    private Drawable upVoteTagDrawable;

    public QuestionDetailAdapter(RxAppCompatActivity activity, UserSystem userSystem) {
        headerImageViews = new ArrayList<>();
        this.activity = activity;
        this.userSystem = userSystem;
        inflater = LayoutInflater.from(activity);

        // Width and height are both set from the intrinsic height, giving a square box; an
        // intrinsic height of 36 px yields bounds 0,0,36,36.
        upVoteTagDrawable = ContextCompat.getDrawable(activity, R.drawable.selector_information_detail_comment_up_vote_btn_tag);
        int width = upVoteTagDrawable.getIntrinsicHeight();
        upVoteTagDrawable.setBounds(0, 0, width, width);

        // The decor view is passed only so the header gets proper layout params; attachToRoot is
        // false, so the view is not added to the window and is registered as the single header row
        // instead.
        View view = inflater.inflate(R.layout.layout_question_detail_recycler_header_view, (ViewGroup) activity.getWindow().getDecorView(), false);
        addHeader(view, new SparseArrayViewHolder(view));
    }

    public void setQuestion(SmAskQuestionJson question) {
        this.question = question;
    }

    public void setReplyListener(ReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_question_detail_comment, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder h, int pos) {
        if (null == question) {
            return;
        }
        SparseArrayViewHolder holder = (SparseArrayViewHolder) h;
        String url = question.getUserHeadUrl();
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(url), (ImageView) holder.getView(R.id.sriv_avatar), R.drawable.icon_head_circle_default);
        holder.getView(R.id.sriv_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startUserInfoActivity(activity, question.getAppuserId());
            }
        });
        String name = question.getUserName();
        if (TextUtils.isEmpty(name)) {
            // A blank asker name falls back to a fixed placeholder label.
            name = "未命名";
        }
        int payPoint = question.getPayPoint();

        holder.setText(R.id.tv_ask_user_name, name)
                .setText(R.id.tv_pay_point, String.valueOf(payPoint))
                .setText(R.id.tv_ask_date, question.getAskTime() + "");

        // Builds the subject description in three lines: name and gender separated by spaces, then
        // birth date, then birth place, each through its own format string.
        StringBuilder stringBuilder = new StringBuilder();
        name = question.getAskUserName();
        name = TextUtils.isEmpty(name) ? "匿名" : name;
        stringBuilder.append(String.format(activity.getResources().getString(R.string.be_asked_user_name), name)).append("       ");
        String gender = question.getAskUserSex();
        // Only "1" or the male label map to male; any other value, including null or empty, shows
        // female.
        gender = "1".equals(gender) || "男".equals(gender) ? "男" : "女";
        stringBuilder.append(String.format(activity.getResources().getString(R.string.be_asked_user_gender), gender)).append("\n");
        String birthDate = question.getAskUserRq();
        stringBuilder.append(String.format(activity.getResources().getString(R.string.be_asked_user_birth_date), birthDate)).append("\n");
        String birthPlace = question.getCity();
        birthPlace = TextUtils.isEmpty(birthPlace) ? "无" : birthPlace;
        stringBuilder.append(String.format(activity.getResources().getString(R.string.be_asked_user_birth_place), birthPlace)).toString();
        holder.setText(R.id.tv_be_user_data, stringBuilder.toString());

        if (question.getStatus() == 2) {
            holder.getView(R.id.iv_accepted).setVisibility(View.VISIBLE);
        }

        // joinUsers holds '#'-separated entries of the form name=id, and each entry is expected to
        // contain '='. For "Li=7#Wang=9" two blue labels tagged "7" and "9" are added and atUsers
        // becomes "Li Wang ".
        String users = question.getJoinUsers();
        String atUsers = "";
        if (!TextUtils.isEmpty(users)) {
            String[] userArray = users.split("#");
            LinearLayout llAtUsers = (LinearLayout) holder.getView(R.id.ll_at_users);
            // Clearing first keeps a rebind from appending a second copy of the mentioned-user
            // labels.
            llAtUsers.removeAllViews();
            for (String item : userArray) {
                String[] info = item.split("=");
                TextView tv = new TextView(activity);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setTextColor(Color.parseColor("#4b7cd8"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tv.setText(info[0] + " ");
                atUsers += tv.getText().toString();
                tv.setTag(info[1]);
                llAtUsers.addView(tv);
            }
        }
        String title = question.getQueDes();
        title = TextUtils.isEmpty(title) ? "诚心求解" : title;
        // The style span covers only the mentioned-user prefix, 0 to atUsers.length(); with "Li
        // Wang " that is the first 8 characters, and with no mentions the span is empty.
        SpannableString spButtonText = new SpannableString(atUsers + title.trim());
        spButtonText.setSpan(new TextAppearanceSpan(activity, R.style.QuestionDetailAtUserTextStyle), 0, atUsers.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) holder.getView(R.id.tv_que_des)).setText(spButtonText, TextView.BufferType.SPANNABLE);
        // Several photos come as one '#'-separated string; when that is empty the single photoUrl
        // field is used as a one-element array.
        String imgsStrings = question.getPhotoUrls();
        String[] images;
        if (TextUtils.isEmpty(imgsStrings)) {
            images = new String[]{
                    question.getPhotoUrl(),
            };
        } else {
            images = imgsStrings.split("#");
        }
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv_photos);
        // The grid is hidden when the first path is the default question image, which stands for
        // "no real photo".
        if (images.length <= 0 || "default/questionDefault.jpg".equals(images[0])) {
            recyclerView.setVisibility(View.GONE);
        } else {
            // Only the first bind creates the adapter, the 3-column layout and the decoration; the
            // blurred flag is fixed from isQuestionHidden at that moment.
            imageAdapter = (ImageGridAdapter) recyclerView.getAdapter();
            if (imageAdapter == null) {
                imageAdapter = new ImageGridAdapter(isQuestionHidden());
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                if (itemDecoration == null) {
                    itemDecoration = new RecyclerViewItemDecoration(activity, 2, 0, 10);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                recyclerView.setAdapter(imageAdapter);
            }
            imageAdapter.setImageUrls(images);
            imageAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Missing reply and view counts are shown as 0 rather than passed to the format string as
        // null.
        Integer templyCount = question.getReplyCount();
        templyCount = templyCount == null ? 0 : templyCount;
        ((TextView) holder.getView(R.id.tv_comments)).setText(String.format(activity.getResources().getString(R.string.comments_count), templyCount));
        int look = question.getLookCount() != null ? question.getLookCount() : 0;
        ((TextView) holder.getView(R.id.tv_views)).setText(String.format(activity.getResources().getString(R.string.view_count), look));
        applyPrivacy(holder);
    }

    /**
     * A hidden question keeps both texts INVISIBLE rather than GONE, so they still have a laid-out
     * size that can be rendered into a blurred bitmap for the overlay image views.
     */
    private void applyPrivacy(final SparseArrayViewHolder holder) {
        final TextView tvUserData = (TextView) holder.getView(R.id.tv_be_user_data);
        final TextView tvQueDesc = (TextView) holder.getView(R.id.tv_que_des);
        final ImageView ivPrivacySign = (ImageView) holder.getView(R.id.privacy_sign_iv);
        final ImageView ivPrivacyData = (ImageView) holder.getView(R.id.iv_privacy_data);
        final ImageView ivPrivacyQueDesc = (ImageView) holder.getView(R.id.iv_privacy_content);
        if (isQuestionHidden()) {
            tvUserData.setVisibility(View.INVISIBLE);
            tvQueDesc.setVisibility(View.INVISIBLE);
            ivPrivacySign.setVisibility(View.VISIBLE);
            // Each blur is generated only while the overlay has no drawable, so later binds reuse
            // it; the 10 ms post lets the text view be laid out before it is captured.
            if (ivPrivacyData.getDrawable() == null) {
                tvUserData.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.converViewToBlurBitmap(tvUserData, ivPrivacyData, question.getAskTitle());
                    }
                }, 10);
            }
            if (ivPrivacyQueDesc.getDrawable() == null) {
                tvQueDesc.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtil.converViewToBlurBitmap(tvQueDesc, ivPrivacyQueDesc, question.getAskTitle());
                    }
                }, 10);
            }
        } else {
            // The blur overlays are not cleared here; they are covered by the visible text views
            // instead.
            tvUserData.setVisibility(View.VISIBLE);
            tvQueDesc.setVisibility(View.VISIBLE);
            ivPrivacySign.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one reply at data index p; the floor label is getHeadViewCount() + p, so with one
     * header the first reply shows floor 1.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder h, final int p, int itemViewType) {
        final SparseArrayViewHolder holder = (SparseArrayViewHolder) h;
        final SmAskReplyJson reply = getData().get(p);
        if (null == reply) {
            return;
        }
        // Computed once and passed to both the text and voice binders so they agree on hiding.
        boolean isReplyHidden = isReplyHidden(reply);
        // 头像
        String url = reply.getUserHeadUrl();
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(url), (ImageView) holder.getView(R.id.sriv_avatar), R.drawable.icon_head_circle_default);
        // 是否采纳
        if (1 == reply.getIsAccept()) {
            holder.getView(R.id.iv_being_adopted).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_being_adopted).setVisibility(View.GONE);
        }
        String name = reply.getUserName();
        // 如果name为空，则用“未命名”显示
        name = TextUtils.isEmpty(name) ? "未命名" : name;
        ((TextView) holder.getView(R.id.tv_name)).setText(name);
        /*
         * 如果userKind=1，iv_is_appraise显示， 否则iv_is_appraise隐藏
         */
        if (1 == reply.getUserKind()) {
            holder.getView(R.id.iv_is_appraise).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_is_appraise).setVisibility(View.GONE);
        }

        // The asker tip appears when the reply author id equals the question's asker id; the null
        // checks keep equals from being called on a missing id.
        if (question != null
                && question.getAppuserId() != null
                && reply.getAppuserId() != null
                && question.getAppuserId().equals(reply.getAppuserId())) {
            holder.getView(R.id.tv_user_tip).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tv_user_tip).setVisibility(View.GONE);
        }
        // 楼层
        ((TextView) holder.getView(R.id.tv_floor)).setText(getHeadViewCount() + p + "楼");
        // 时间
        ((TextView) holder.getView(R.id.tv_time)).setText(reply.getReplyTime());
        final CheckBox cbZan = (CheckBox) holder.getView(R.id.item_comment_zan);
        cbZan.setText(reply.getCzCount() + "");
        // isCz == 1 means the current user has already liked this reply.
        if (reply.getIsCz() == 1) {
            cbZan.setChecked(true);
        } else {
            cbZan.setChecked(false);
        }
        // When logged in, an already-liked reply shows a toast but the click is still forwarded to
        // the listener, which decides what to do.
        cbZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userSystem == null) {
                    ActivityRoute.goToLoginActivity(activity);
                } else {
                    if (1 == reply.getIsCz()) {
                        ToastUtils.show(activity, "已经称赞过");
                    }
                    if (replyListener != null) {
                        replyListener.onLikeClicked(reply, p);
                    }
                }
            }
        });
        final Button btChat = (Button) holder.getView(R.id.item_rank_chat);
        // The chat button appears only for replies whose istest flag is 1.
        if (reply.getIstest() == 1) {
            btChat.setVisibility(View.VISIBLE);
            btChat.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startChat(reply);
                }
            });
        } else {
            btChat.setVisibility(View.GONE);
        }
        String content;
        final CheckBox cbReply = (CheckBox) holder.getView(R.id.item_comment_reply);
        // The number on the reply box counts the loaded sub-replies, not the childcount total used
        // by bindSubReplies.
        int replyNum = reply.getSubAskReplyJsons() == null ? 0 : reply.getSubAskReplyJsons().size();
        cbReply.setText(replyNum + "");
        // Not clickable, so it acts only as a counter label.
        cbReply.setClickable(false);
        content = reply.getReplyDes();
        String voiceUrl = reply.getVoiceUrl();
        // A voice URL wins over text: content becomes empty and the voice layout is used. Without
        // a voice URL, empty text becomes a fixed "no content" label, so the text branch always
        // gets a non-empty string.
        content = TextUtils.isEmpty(voiceUrl) ? TextUtils.isEmpty(content) ? "无回复内容" : content : "";
        if (!TextUtils.isEmpty(content)) {
            holder.getView(R.id.item_comment_voice_layout).setVisibility(View.GONE);
            holder.getView(R.id.item_comment_text_layout).setVisibility(View.VISIBLE);
            bindTextContent(p, reply, holder, content, isReplyHidden);
        } else {
            holder.getView(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
            holder.getView(R.id.item_comment_text_layout).setVisibility(View.GONE);
            bindVoice(reply, holder, isReplyHidden);
        }
        // Listeners are rebound on every bind so a recycled row never keeps the position of an
        // earlier reply.
        bindActions(holder, p);
        TextView tvAsk = (TextView) holder.getView(R.id.rb_ask);
        // The asker sees the "learn more" label, the reply action panel and an accept button
        // unless the question is already accepted (status 2); anyone else sees "reply to them" and
        // loses accept and reward.
        if (userSystem != null && question != null
                && userSystem.getUserId() == question.getAppuserId()) {
            tvAsk.setText("了解更多");
            if (question.getStatus() == 2) {
                holder.getView(R.id.rb_accept).setEnabled(false);
                holder.getView(R.id.rb_accept).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.rb_accept).setEnabled(true);
                holder.getView(R.id.rb_accept).setVisibility(View.VISIBLE);
            }
            holder.getView(R.id.ll_my_ques).setVisibility(View.VISIBLE);
        } else {
            tvAsk.setText("回复TA");
            holder.getView(R.id.rb_accept).setVisibility(View.GONE);
            holder.getView(R.id.rb_reward).setVisibility(View.GONE);
        }
        bindSubReplies(p, holder, reply);
    }

    /**
     * childcount is the total number of sub-replies, while getSubAskReplyJsons holds the loaded
     * ones. The displayed slice is cached on the reply itself, so expansion from the "more" click
     * survives rebinding, and a fresh ReplyAdapter2 is attached on each bind.
     */
    private void bindSubReplies(final int p, final SparseArrayViewHolder holder, SmAskReplyJson reply) {
        final List<SmAskReplyJson> subQuests = reply.getSubAskReplyJsons();
        int subRepliesTotal = reply.getChildcount();
        if (subRepliesTotal > 0) {
            holder.getView(R.id.lv_sub_reply).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_more_sub_reply).setVisibility(View.VISIBLE);
            List<SmAskReplyJson> replies = reply.getDisplayedSubReplyJsons();
            if (replies == null || replies.size() <= 0) {
                replies = new ArrayList<>();
                // At most 4 sub-replies are shown at first; this reads that many entries from the
                // loaded list, so it must hold at least min(childcount, 4) items.
                int display = subRepliesTotal > 4 ? 4 : subRepliesTotal;
                for (int i = 0; i < display; i++) {
                    replies.add(i, subQuests.get(i));
                }
                reply.setDisplayedSubReplyJsons(replies);
            }
            // Points the question at this adapter's list so ReplyAdapter2 and the "more" click
            // handler see the same reply objects.
            question.setSmAskReplyJsons(getData());
            ReplyAdapter2 adapter = new ReplyAdapter2(activity, question, userSystem, p);
            adapter.setReplyInputController(inputBar);
            adapter.setReplies(replies);
            RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.lv_sub_reply);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
            // Remaining sub-replies drive the "more" label; a total of 10 with 4 displayed gives
            // 6, and 0 or less hides the label.
            int restCount = subRepliesTotal - replies.size();
            if (restCount <= 0) {
                holder.getView(R.id.tv_more_sub_reply).setVisibility(View.GONE);
            } else {
                String template = activity.getResources().getString(R.string.information_detail_more_sub_replys);
                ((TextView) holder.getView(R.id.tv_more_sub_reply)).setText(String.format(template, restCount));
                holder.getView(R.id.tv_more_sub_reply).setVisibility(View.VISIBLE);
            }
        } else {
            holder.getView(R.id.lv_sub_reply).setVisibility(View.GONE);
            holder.getView(R.id.tv_more_sub_reply).setVisibility(View.GONE);
        }
    }

    /**
     * Requests the audio record as soon as the row is bound, sizes the voice bubble from its
     * length, shows the duration, and plays the record on click unless the reply is hidden.
     */
    private void bindVoice(final SmAskReplyJson reply, final SparseArrayViewHolder holder, final boolean hidden) {
        final String url = reply.getVoiceUrl();
        AudioRecordDataManager.getInstance().loadRecord(activity, HttpStringUtil.getImageRealUrl(url));
        final TextView tvText = (TextView) holder.getView(R.id.iv_content_voice);
        // The bubble is widened with tab characters per block of ten length units: 0–9 gives none,
        // 10–19 six, 20–29 nine, 30–39 twelve, 40–49 fifteen, and 50 or more eighteen; for
        // example, 27 / 10 = 2 gives nine tabs.
        switch (reply.getVoiceLength() / 10) {
            case 0:
                tvText.setText("");
                break;
            case 1:
                tvText.setText("\t\t\t\t\t\t");
                break;
            case 2:
                tvText.setText("\t\t\t\t\t\t\t\t\t");
                break;
            case 3:
                tvText.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            case 4:
                tvText.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            default:
                tvText.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
        }
        final ImageView adminVoiceIcon = (ImageView) holder.getView(R.id.iv_content_voice_admin);
        // Stops any animation left running on a recycled row's icon before it shows another reply.
        if (adminVoiceIcon.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) adminVoiceIcon.getDrawable()).stop();
        }
        ((TextView) holder.getView(R.id.iv_content_voice_duration)).setText(String.format(Locale.CHINESE, "%1d\"", reply.getVoiceLength()));
        tvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hidden) {
                    Toast.makeText(activity, "隐私回复，仅楼主和大师可收听", Toast.LENGTH_SHORT).show();
                    return;
                }
                AudioRecordDataManager.getInstance().getAudioRecord(activity, HttpStringUtil.getImageRealUrl(url), new AudioRecordDataManager.OnAudioRecordCallback() {
                    @Override
                    public void onSuccess(Uri uri) {
                        AudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
                            // Held from onStart so that onStop and onComplete stop the same
                            // drawable that was started.
                            private AnimationDrawable drawable;

                            @Override
                            public void onStart(Uri playingUri) {
                                Drawable animDrawable = adminVoiceIcon.getDrawable();
                                if (animDrawable instanceof AnimationDrawable) {
                                    drawable = (AnimationDrawable) animDrawable;
                                    drawable.start();
                                }
                            }

                            @Override
                            public void onStop(Uri playingUri) {
                                if (drawable != null) {
                                    drawable.stop();
                                }
                            }

                            @Override
                            public void onComplete(Uri playingUri) {
                                if (drawable != null) {
                                    drawable.stop();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        // Network failures show a generic message, while server code errors show
                        // the exception's own message.
                        String msg = "网络连接异常，请稍后重试";
                        if (error instanceof ReturnJsonCodeException) {
                            msg = error.getMessage();
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Created per bind with the reply's data index (the header is not counted) and shared by all
     * action views of that row, dispatching on the clicked view's id.
     */
    public class ReplyClickListener implements View.OnClickListener {

        private int position;

        public ReplyClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_ask:
                    if (null == userSystem) {
                        ActivityRoute.goToLoginActivity(activity);
                    } else {
                        SmAskReplyJson singleReply = getData().get(position);
                        if (inputBar != null) {
                            ReplyTempBean existBean = inputBar.getReplyTemp();
                            // Clicking reply again on the reply and author the bar already targets
                            // just clears the bar; any other reply gets a new ReplyTempBean. The
                            // bar's current temp bean must be non-null here.
                            if (singleReply.getSmAskReplyId().equals(existBean.getParentsId())
                                    && singleReply.getAppuserId().equals(existBean.getToappuser())) {
                                inputBar.clear();
                                return;
                            }
                            ReplyTempBean tempBean = new ReplyTempBean();
                            tempBean.setAppUserId(userSystem.getUserId());
                            tempBean.setAppUserType(userSystem.getAppraiseType());
                            tempBean.setParentsId(singleReply.getSmAskReplyId());
                            tempBean.setStId(singleReply.getSmAskQuestionId());
                            // The target label starts with the floor number, position + 1, so
                            // position 2 shows floor 3 before the author's name.
                            tempBean.setUserName((position + 1) + "楼@" + singleReply.getUserName());
                            tempBean.setToappuser(singleReply.getAppuserId());
                            inputBar.setReplyTemp(tempBean);
                            inputBar.clear();
                        }
                    }
                    break;
                case R.id.sriv_avatar:
                    // 查看其他用户信息
                    SmAskReplyJson smAskReplyBean = getData().get(position);
                    ActivityRoute.startUserInfoActivity(activity, smAskReplyBean.getAppuserId());
                    break;
                case R.id.tv_more_sub_reply:
                    // Each click moves up to 4 more loaded sub-replies into the displayed list;
                    // with 10 loaded and 4 shown, indices 4–7 are added, and the next click adds 8
                    // and 9.
                    SmAskReplyJson reply = getData().get(position);
                    List<SmAskReplyJson> src = reply.getSubAskReplyJsons();
                    List<SmAskReplyJson> dst = reply.getDisplayedSubReplyJsons();
                    if (src != null && dst != null) {
                        int count = src.size() - dst.size();
                        count = count > 4 ? 4 : count;
                        int current = dst.size();
                        for (int i = current; i < current + count; i++) {
                            dst.add(i, src.get(i));
                        }
                        reply.setDisplayedSubReplyJsons(dst);
                        // The index is clamped to the last entry of the question's reply list
                        // before the expanded reply is written back.
                        int max = question.getSmAskReplyJsons().size() - 1;
                        // 因为加了HeaderView,position会从1开始
                        if (position > max) {
                            position = max;
                        }
                        question.getSmAskReplyJsons().set(position, reply);
                        // Adds 1 to turn the data index into an adapter position, which holds
                        // because there is exactly one header row.
                        notifyItemChanged(position + 1);
                    }
                    break;
                case R.id.rb_reward:
                    if (replyListener != null) {
                        SmAskReplyJson reply2 = getData().get(position);
                        replyListener.onRewardClicked(reply2, v);
                    }
                    break;
                case R.id.rb_accept:
                    if (replyListener != null) {
                        SmAskReplyJson reply3 = getData().get(position);
                        replyListener.onAcceptClicked(reply3, v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts the text to half-width, expands expression codes into images, shows the reply's
     * '#'-separated images in a new grid adapter, then applies the privacy placeholder.
     */
    private void bindTextContent(final int p, final SmAskReplyJson reply, final SparseArrayViewHolder holder, String content, boolean hidden) {
        String text = UiUtils.toHalfWidth(content);
        SpannableString span = ExpressionUtil.getExpressionString(activity, text);
        ((TextView) holder.getView(R.id.tv_content)).setText(span);
        String imgsStrings = reply.getImgUrl();
        RecyclerView gvImgs = (RecyclerView) holder.getView(R.id.gv_imgs);
        // The literal string "null" is treated the same as no images.
        if (!TextUtils.isEmpty(imgsStrings) && !"null".equals(imgsStrings)) {
            String[] images = imgsStrings.split("#");
            if (images.length > 0) {
                ImageGridAdapter adapter = new ImageGridAdapter(hidden);
                adapter.setImageUrls(images);
                // The decoration is added only together with the first layout manager, so recycled
                // rows do not collect extra spacing.
                if (gvImgs.getLayoutManager() == null) {
                    gvImgs.setLayoutManager(new GridLayoutManager(activity, 3));
                    gvImgs.addItemDecoration(new RecyclerViewItemDecoration(activity, 2, 0, 10));
                }
                gvImgs.setAdapter(adapter);
            }
            gvImgs.setVisibility(View.VISIBLE);
        } else {
            gvImgs.setVisibility(View.GONE);
        }
        ImageView ivPrivacyContent = (ImageView) holder.getView(R.id.iv_content_privacy);
        if (hidden) {
            holder.getView(R.id.tv_content).setVisibility(View.INVISIBLE);
            ivPrivacyContent.setVisibility(View.VISIBLE);
            // A placeholder is picked only while the view has none, so a recycled row keeps
            // whichever one it showed before.
            if (ivPrivacyContent.getDrawable() == null) {
                int index = new Random().nextInt(5);
                ivPrivacyContent.setImageResource(blurResIds[index]);
            }
        } else {
            holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
            ivPrivacyContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Long-pressing the row offers one item that copies the current text of tv_content to the
     * clipboard.
     */
    private void bindActions(final SparseArrayViewHolder holder, int p) {
        final View.OnClickListener clickListener = new ReplyClickListener(p);
        holder.getView(R.id.rb_accept).setOnClickListener(clickListener);
        holder.getView(R.id.sriv_avatar).setOnClickListener(clickListener);
        holder.getView(R.id.rb_reward).setOnClickListener(clickListener);
        holder.getView(R.id.rb_ask).setOnClickListener(clickListener);
        holder.getView(R.id.tv_more_sub_reply).setOnClickListener(clickListener);
        // 长按效果
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity)
                        .setItems(new String[]{"复制评论"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                                ClipboardUtil.copy(activity, tvContent.getText().toString(), "已复制到剪切板");
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                // Returning true consumes the long press so no click fires after it.
                return true;
            }
        });
    }

    /**
     * 检查是否可以聊天或下单
     */
    private void startChat(SmAskReplyJson reply) {
        Qince.checkCanChatOrOrder(activity, reply);
    }

    /**
     * Displays image URLs in a grid; when blurred is set, images load blurred and open no viewer.
     */
    private class ImageGridAdapter extends RecyclerView.Adapter {

        private String[] imageUrls;
        private ImageView[] imageViews;
        private boolean blurred;

        public ImageGridAdapter(boolean isHideQuestion) {
            this.blurred = isHideQuestion;
        }

        public void setImageUrls(String[] images) {
            this.imageUrls = images;
            String[] array = images;
            // Sized to the URL count; each slot is filled only when its position is bound, so
            // unbound slots stay null.
            imageViews = new ImageView[array.length];
        }

        public String[] getImageUrls() {
            return imageUrls;
        }

        /**
         * The view gets id 0 so ImageViewHolder can find it with findViewById(0), which returns
         * the item view itself.
         */
        public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
            ImageView v = new ImageView(activity);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            v.setAdjustViewBounds(true);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            v.setId(0);
            return new ImageViewHolder(v);
        }

        public void bindImage(ImageViewHolder holder, final int position) {
            ImageView iv = holder.imageView;
            imageViews[position] = iv;
            String url = imageUrls[position];
            // Relative paths are prefixed with a fixed media base, and http or https URLs are kept
            // as given; an empty URL is passed through unchanged.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
                url = "http://test.media-host.example/sm/media/" + url;
            }
            // Unblurred images open the full-screen viewer at the tapped position with every URL
            // of this grid.
            if (blurred) {
                ImageLoader.getInstance().loadBlur(activity, url, holder.imageView);
            } else {
                ImageLoader.getInstance().load(activity, url, (ImageView) holder.itemView, R.drawable.icon_default);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GetPhotoUtil.openImagesShower(activity, position, imageUrls);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return imageUrls != null ? imageUrls.length : 0;
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;

            ImageViewHolder(View itemView) {
                super(itemView);
                // View.findViewById checks the view's own id first, so this returns the item view
                // created with id 0.
                imageView = (ImageView) itemView.findViewById(0);
            }
        }

        public ImageView[] getImageViews() {
            return imageViews;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindImage((ImageViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }
    }

    /**
     * Hidden only when ishide is 1 and the viewer is not logged in, or is neither appraise type 1
     * nor the asker. For example, ishide 1 and a normal user other than the asker gives true; the
     * asker gives false.
     */
    private boolean isQuestionHidden() {
        boolean isHidden = false;
        if (question != null) {
            Integer superAsk = question.getIshide();
            if (superAsk != null && superAsk == 1) {
                if (userSystem == null || (userSystem.getAppraiseType() != 1 && question.getAppuserId().intValue() != userSystem.getUserId())) {
                    isHidden = true;
                }
            }
        }
        return isHidden;
    }

    /**
     * Uses the same ishide and viewer rules as isQuestionHidden but compares the viewer with the
     * reply author, and hides only replies written by the asker. The question must be set before
     * this runs.
     */
    private boolean isReplyHidden(SmAskReplyJson reply) {
        boolean isHidden = false;
        if (reply != null) {
            Integer superAsk = question.getIshide();
            if (superAsk != null && superAsk == 1) {
                if (userSystem == null || (userSystem.getAppraiseType() != 1 && reply.getAppuserId().intValue() != userSystem.getUserId())) {
                    if (reply.getAppuserId().equals(question.getAppuserId())) {
                        isHidden = true;
                    }
                }
            }
        }
        return isHidden;
    }

    public List<ImageView> getHeaderImageViews() {
        return headerImageViews;
    }

    public void setInputBar(ReplyBarController inputBar) {
        this.inputBar = inputBar;
    }

    /**
     * Implemented by the host to act on like, accept and reward clicks; like receives the data
     * index, while the others receive the clicked view.
     */
    public interface ReplyActionListener {
        void onLikeClicked(SmAskReplyJson reply, int position);

        void onAcceptClicked(SmAskReplyJson reply, View clickView);

        void onRewardClicked(SmAskReplyJson reply, View clickView);
    }
}
