/*
 * Binds the sub-replies of one parent reply under a question. Each row shows as text, as a blurred
 * placeholder image, or as a playable voice bubble. setReplies must supply the list before the
 * adapter is asked for its count; the question, the viewing user and the parent's index come from
 * the constructor. bindReplyViewHolder fills in the names, tags and time, then hands the content
 * to bindTextReply or bindVoiceReply. Both of those consult isReplyHidden, which hides the asker's
 * replies from other viewers when the question is marked hidden. Tapping a row loads a reply
 * target into the shared ReplyTempHolder, and a long press copies the row's text.
 */
package com.galbedex.sm.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.util.record.AudioPlayManager;
import com.galbedex.base.util.record.AudioRecordDataManager;
import com.galbedex.base.util.record.IAudioPlayListener;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ReplyTempHolder;
import com.galbedex.sm.ui.util.UiUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;
import java.util.Locale;

public class ReplyAdapter2 extends RecyclerView.Adapter {

    private RxAppCompatActivity activity;
    private List<SmAskReplyJson> replies;
    private ReplyTempHolder replyInputController;
    /**
     * Five placeholder images for hidden text replies, chosen by the row index modulo 5.
     */
    private int[] blurImageIds = {
            R.drawable.image_text_blur1,
            R.drawable.image_text_blur2,
            R.drawable.image_text_blur3,
            R.drawable.image_text_blur4,
            R.drawable.image_text_blur5
    };
    /**
     * Index of the parent reply within the question's reply list. The tap handler uses it to find
     * that parent again and to build the one-based floor label.
     */
    private int position;
    private SmAskQuestionJson question;
    private UserSystem user;

    /**
     * The cast holds because onCreateViewHolder only ever returns a ReplyViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReplyViewHolder((ReplyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

    /**
     * The replies list is not set here; setReplies must be called before getItemCount runs.
     */
    public ReplyAdapter2(RxAppCompatActivity activity, SmAskQuestionJson question, UserSystem user, int position) {
        this.position = position;
        this.question = question;
        this.user = user;
        this.activity = activity;
    }

    public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.item_ques_sub_reply, parent, false);
        return new ReplyViewHolder(view);
    }

    public void bindReplyViewHolder(ReplyViewHolder holder, int position) {
        final TextView contentText = holder.getContentText();
        final SmAskReplyJson reply =  replies.get(position);
        // A final copy of the row index, needed so the click listeners created below can use it.
        final int index = position;
        String userName = reply.getUserName();

        // 设置回复者昵称
        holder.nameView.setText(userName);

        // Tapping the replier's name opens that user's profile by app user id.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startUserInfoActivity(activity, reply.getAppuserId());
            }
        });

        //回复者为提问者时显示标签
        if(question != null && (question.getAppuserId() != null && question.getAppuserId().equals(reply.getAppuserId()))){
            //添加标签
            holder.tipView1.setVisibility(View.VISIBLE);
        }else{
            // The tag is hidden explicitly in this branch because the view may be recycled from a
            // row that showed it.
            holder.tipView1.setVisibility(View.GONE);
        }

        //设置回复被人昵称
        String toUserName = reply.getTouserName();
        // With no question the owner name is an empty string, so the middle branch below matches
        // only when the target name is also empty.
        String toOwnerUserName = question == null ? "" : question.getUserName();

        // If the replier answers their own reply, the target name, the author tag and the reply
        // tip are all hidden. If the target is the question author, all three are shown. Otherwise
        // the target name and the reply tip are shown.
        if(TextUtils.equals(userName, toUserName)){
            holder.nameView2.setVisibility(View.GONE);
            holder.tipView2.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.GONE);
        } else if(TextUtils.equals(toOwnerUserName, toUserName)){
            holder.nameView2.setVisibility(View.VISIBLE);
            holder.tipView2.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
        } else {
            holder.nameView2.setVisibility(View.VISIBLE);
            holder.tipView2.setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.tv_reply_tip).setVisibility(View.VISIBLE);
        }

        // The target name is set even when the branches above hide its view.
        holder.nameView2.setText(toUserName);

        holder.nameView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target name opens the profile of the user who was replied to, not the
                // replier.
                ActivityRoute.startUserInfoActivity(activity, reply.getToappuser());
            }
        });

        String content = reply.getReplyDes();
        // A voice URL forces the content to empty, which sends the row down the voice branch. With
        // no voice URL, empty text is replaced by a placeholder, so the text branch is taken
        // exactly when there is no voice URL.
        if(!TextUtils.isEmpty(reply.getVoiceUrl())){
            content = "";
        } else if(TextUtils.isEmpty(content)){
            content = "无回复内容";
        }

        if(!TextUtils.isEmpty(content)){
            // 回复内容
            holder.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.GONE);
            holder.getContentText().setVisibility(View.VISIBLE);
            bindTextReply(index, reply, holder, content);
        } else {
            holder.itemView.findViewById(R.id.item_comment_voice_layout).setVisibility(View.VISIBLE);
            holder.getContentText().setVisibility(View.GONE);
            // The hidden flag is computed here and captured by the voice click handler, so it
            // reflects the user and question at bind time.
            bindVoiceReply(reply, holder, isReplyHidden(reply));
        }

        holder.timeView.setText(reply.getReplyTime());

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Viewers who are not logged in are sent to login instead of replying.
                if(user == null){
                    ActivityRoute.goToLoginActivity(activity);
                    return;
                }
                // The parent reply is looked up again from the question instead of taken from the
                // replies list. The handler stops if the question is null or the stored index is
                // past the end of the question's reply list.
                if(question == null || ReplyAdapter2.this.position > question.getSmAskReplyJsons().size() - 1)
                    return;
                SmAskReplyJson reply = (SmAskReplyJson) question.getSmAskReplyJsons().get(ReplyAdapter2.this.position);
                List<SmAskReplyJson> list = reply.getSubAskReplyJsons();
                // The tapped sub-reply is read from the parent's current list by the captured row
                // index, and only when that index is still in range.
                if(list!= null && (index <= list.size() - 1)){
                    SmAskReplyJson json1 = list.get(index);
                    // 回复点击事件
                    if(replyInputController != null){
                        ReplyTempBean replyTemp = replyInputController.getReplyTemp();

                        // The tap toggles: a second tap on the same parent and the same target
                        // user clears the held reply target.
                        if (reply.getSmAskReplyId().equals(replyTemp.getParentsId()) && json1.getAppuserId().equals(replyTemp.getToappuser())) {
                            //如果已经是回复该回复，则清空
                            replyInputController.clear();
                        } else {
                            replyTemp = new ReplyTempBean();
                            replyTemp.setAppUserId(user.getUserId());
                            replyTemp.setAppUserType(user.getAppraiseType());
                            replyTemp.setParentsId(reply.getSmAskReplyId());
                            replyTemp.setStId(json1.getSmAskQuestionId());
                            // The label uses a one-based floor, so a parent at index 0 shows as
                            // floor 1 followed by the sub-reply author's name.
                            replyTemp.setUserName((ReplyAdapter2.this.position+1) + "楼@" + json1.getUserName());
                            replyTemp.setToappuser(json1.getAppuserId());
                            replyInputController.setReplyTemp(replyTemp);
                            replyInputController.clear();
                        }
                    }
                }
            }
        };

        // The row and its reply button share one listener, so both act the same way.
        holder.itemView.setOnClickListener(listener);
        holder.itemView.findViewById(R.id.item_sub_reply_btn).setOnClickListener(listener);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                new AlertDialog.Builder(activity).setItems(new String[]{"复制评论"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This copies the content view's current text, including the appended
                        // image link label when there is one.
                        AppEnvUtil.copyToClipboard(activity, contentText.getText().toString(),"已复制到剪切板");
                        dialog.dismiss();
                    }
                }).create().show();


                return true;
            }
        });
        // The divider is hidden only under the last row.
        if(index == getItemCount() -1){
            holder.lineView.setVisibility(View.GONE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);

        }
    }

    public void setReplyInputController(ReplyTempHolder replyTempHolder) {
        this.replyInputController = replyTempHolder;
    }

    private void bindVoiceReply(final SmAskReplyJson json, final ReplyViewHolder holder, final boolean hidden){
        // The record is requested as soon as the row is bound, using the real URL built from the
        // stored voice path, before any tap.
        AudioRecordDataManager.getInstance().loadRecord(activity, HttpStringUtil.getImageRealUrl(json.getVoiceUrl()));

        // Bubble width grows in 10-second steps. Lengths 0–9 keep the layout's text; 10–19 get 6
        // tabs, 20–29 get 9, 30–39 get 12, 40–49 get 15, and 50 or more get 18.
        switch (json.getVoiceLength()/10){
            case 0:
                // For lengths under ten, the text the layout originally had is put back, because a
                // recycled view may hold tabs from a longer clip.
                holder.voiceView.setText(holder.voiceViewText);
                break;
            case 1:
                holder.voiceView.setText("\t\t\t\t\t\t");
                break;
            case 2:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t");
                break;
            case 3:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            case 4:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
            default:
                holder.voiceView.setText("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
                break;
        }

        // Stops any animation left running when this view was bound to an earlier row.
        if(holder.voiceAdminView.getDrawable() instanceof AnimationDrawable){
            ((AnimationDrawable) holder.voiceAdminView.getDrawable()).stop();
        }

        // The width of 1 never pads, so a length of 7 shows as 7 followed by a double-quote mark.
        holder.voiceDurationView.setText(String.format(Locale.CHINESE,"%1d\"", json.getVoiceLength()));
        holder.voiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden reply never starts a fetch; a tap only shows a toast.
                if(hidden) {
                    Toast.makeText(activity, "隐私回复，仅楼主和大师可收听", Toast.LENGTH_SHORT).show();
                } else {
                    // Playback starts only after the record has been fetched successfully, using
                    // the URI the callback returns.
                    AudioRecordDataManager.getInstance().getAudioRecord(activity, HttpStringUtil.getImageRealUrl(json.getVoiceUrl()), new AudioRecordDataManager.OnAudioRecordCallback() {
                        @Override
                        public void onSuccess(Uri uri) {
                            AudioPlayManager.getInstance().startPlay(activity, uri, new IAudioPlayListener() {
                                // Holds the drawable that onStart started so onStop and onComplete
                                // can stop it. It stays null when the image is not an
                                // AnimationDrawable.
                                AnimationDrawable animation;
                                @Override
                                public void onStart(Uri uri) {
                                    Drawable drawable = holder.voiceAdminView.getDrawable();
                                    if(drawable instanceof AnimationDrawable){
                                        animation = (AnimationDrawable) drawable;
                                        animation.start();
                                    }
                                }

                                @Override
                                public void onStop(Uri uri) {
                                    if(animation != null)
                                        animation.stop();
                                }

                                @Override
                                public void onComplete(Uri uri) {
                                    if(animation != null)
                                        animation.stop();
                                }
                            });
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            // A generic network message is shown unless the failure is a
                            // ReturnJsonCodeException, whose own message is shown instead.
                            String tip = "网络连接异常，请稍后重试";
                            if(throwable instanceof ReturnJsonCodeException){
                                tip = throwable.getMessage();
                            }

                            Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    private void bindTextReply(int position, final SmAskReplyJson reply, ReplyViewHolder holder, String content) {
        final TextView contentText = holder.getContentText();
        ImageView contentImage = holder.getContentImage();
        boolean isHidden = isReplyHidden(reply);

        if (isHidden) {
            // 显示成图片
            contentImage.setVisibility(View.VISIBLE);
            // The image is chosen only when the view has none, so a recycled view keeps the
            // placeholder it already had. Example: index 7 gives 7 % 5 = 2, so the third image is
            // used. The default case is reached only by a negative index.
            if(contentImage.getDrawable() == null) {
                int imageId;
                switch (position % 5) {
                    case 0:
                        imageId = blurImageIds[0];
                        break;
                    case 1:
                        imageId = blurImageIds[1];
                        break;
                    case 2:
                        imageId = blurImageIds[2];
                        break;
                    case 3:
                        imageId = blurImageIds[3];
                        break;
                    case 4:
                        imageId = blurImageIds[4];
                        break;
                    default:
                        imageId = blurImageIds[0];
                        break;
                }
                contentImage.setImageResource(imageId);
            }
            // A hidden reply shows the image in place of the text, but the text is still set
            // below.
            contentText.setVisibility(View.GONE);
        } else {
            // 显示成文字
            contentImage.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }

        // The content goes through UiUtils.toHalfWidth, then ExpressionUtil builds the styled text
        // that is set as a spannable buffer.
        String c = UiUtils.toHalfWidth(content);

        contentText
                .setText(
                        ExpressionUtil.getExpressionString(activity,
                                c), TextView.BufferType.SPANNABLE);

        final String imgUrl = reply.getImgUrl();
        // Empty values and the literal string "null" are skipped. Otherwise the URLs are split on
        // "#", so "a#b" gives two images, and the viewer opens at the first one.
        if (!TextUtils.isEmpty(imgUrl) && !"null".equals(imgUrl)) {
            final String[] imageUrls = imgUrl.split("#");
            SpannableString spanableInfo = new SpannableString("[查看图片]");
            ClickableSpan clickableSpan = new ClickableSpan(){
                @Override
                public void updateDrawState(TextPaint ds) {
                    // A fixed link color is used, with no underline.
                    ds.setColor(Color.parseColor("#3b426c"));
                    ds.setUnderlineText(false);
                }
                @Override
                public void onClick(View v) {
                    GetPhotoUtil.openImagesShower(activity, imageUrls, 0);
                }
            };
            // The span covers the whole label, so a tap anywhere on it opens the images.
            spanableInfo.setSpan(clickableSpan, 0 , spanableInfo.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置部分文字点击事件
            contentText.append(spanableInfo);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the label
            // would not respond.
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setReplies(List<SmAskReplyJson> subAskReplyJsons) {
        this.replies = subAskReplyJsons;
    }

    @Override
    public long getItemId(int position) {
        // The item id is just the position.
        return position;
    }

    @Override
    public int getItemCount() {
        // This throws if setReplies has not been called with a non-null list.
        return replies.size();
    }

    private boolean isReplyHidden(SmAskReplyJson reply) {
        // Returns false when there is no reply or no question, so such replies are always shown.
        if(reply == null || question == null) return false;

        boolean isHidden = false;
        Integer ishide = question.getIshide();
        // A reply is hidden only when all of these hold: the question's ishide is 1; the viewer is
        // logged out, or is neither appraise type 1 nor the reply's author; and the reply's author
        // asked the question. Example: a reply by the asker, seen by another user of type 0, is
        // hidden; the same viewer with type 1 sees it.
        if (ishide != null && ishide == 1) {
            if (user == null
                    || !(user.getAppraiseType() == 1 || reply.getAppuserId().intValue() == user.getUserId())) {
                if (reply.getAppuserId().equals(question.getAppuserId())) {
                    isHidden = true;
                }
            }
        }
        return isHidden;
    }

    /**
     * Caches the row's views so binding does not search the layout again, except for the views
     * that are looked up by id during binding.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder{
        private TextView contentText;
        private ImageView contentImage;
        ImageView lineView;
        TextView timeView;
        TextView nameView;
        TextView nameView2;
        TextView tipView1;
        TextView tipView2;

        TextView voiceDurationView;
        ImageView voiceAdminView;
        TextView voiceView;
        CharSequence voiceViewText;

        ReplyViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            contentImage = (ImageView) itemView.findViewById(R.id.iv_content);
            lineView = (ImageView) itemView.findViewById(R.id.line);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            nameView = (TextView) itemView.findViewById(R.id.item_sub_reply_name);
            nameView2 = (TextView) itemView.findViewById(R.id.item_sub_reply_name2);
            tipView1 = (TextView) itemView.findViewById(R.id.tv_user_tip1);
            tipView2 = (TextView) itemView.findViewById(R.id.tv_user_tip2);

            voiceDurationView = (TextView) itemView.findViewById(R.id.item_iv_content_voice_duration);
            voiceAdminView = (ImageView) itemView.findViewById(R.id.item_iv_content_voice_admin);
            voiceView = (TextView) itemView.findViewById(R.id.item_iv_content_voice);
            // The layout's original bubble text is saved so short clips can restore it after the
            // view has been reused.
            voiceViewText = voiceView.getText();

        }

        public TextView getContentText() {
            return contentText;
        }

        public void setContentText(TextView contentText) {
            this.contentText = contentText;
        }

        public ImageView getContentImage() {
            return contentImage;
        }

        public void setContentImage(ImageView contentImage) {
            this.contentImage = contentImage;
        }
    }
}
