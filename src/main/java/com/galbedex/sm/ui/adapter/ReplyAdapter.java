/*
 * Shows the sub-replies under one parent reply, and adds one to floor to build the reply label.
 * Each row shows the author, an optional target user, half-width text with expression spans and
 * the time, with no divider after the last row. A tap routes to login when no user is set.
 * Otherwise it compares the tapped reply with the pending target in the ReplyTempHolder: the same
 * target leads straight to clear(), while a new one is stored first. Long-pressing a row offers to
 * copy its text. setReplies must run before the list is laid out, because getItemCount reads the
 * list size directly.
 */
package com.galbedex.sm.ui.adapter;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmUserDynamicsReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.ReplyTempHolder;
import com.galbedex.sm.ui.util.UiUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    /**
     * Context for inflation, dialogs, routing and clipboard copying.
     */
    private RxAppCompatActivity activity;
    private List<SmUserDynamicsReplyJson> replies;
    /**
     * Null means no logged-in user; taps then route to the login screen instead of picking a reply
     * target.
     */
    private UserSystem user;
    private ReplyTempHolder replyListener;
    /**
     * Supplies the name when a reply has no author name, and decides when the target name is
     * hidden.
     */
    private SmUserDynamicsReplyJson parentReply;
    private int floor;

    public ReplyAdapter(RxAppCompatActivity context, UserSystem user, SmUserDynamicsReplyJson parentReply, int floor) {
        this.parentReply = parentReply;
        this.user = user;
        this.activity = context;
        this.floor = floor;
    }


    public ReplyViewHolder createReplyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ques_sub_reply, parent, false);
        ReplyViewHolder holder = new ReplyViewHolder(view);
        return holder;
    }
    public void bindReplyViewHolder(ReplyViewHolder holder, int position) {
        TextView contentView = holder.getContent();
        SmUserDynamicsReplyJson reply = replies.get(position);
        String name = reply.getFusername();
        // A reply without its own author name shows the parent reply's author name.
        if (TextUtils.isEmpty(name)) {
            name = parentReply.getFusername();
        }
        holder.name.setText(name);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startUserInfoActivity(activity, reply.getFid());
            }
        });
        // The target name is hidden when this reply's author id equals the parent's author id, and
        // also when no target name is set.
        if (parentReply.getFid() != null && parentReply.getFid().equals(reply.getFid())) {
            holder.targetName.setVisibility(View.GONE);
        } else {
            name = reply.getTusername();
            if (!TextUtils.isEmpty(name)) {
                holder.targetName.setText(name);
                holder.targetName.setVisibility(View.VISIBLE);
            } else {
                holder.targetName.setVisibility(View.GONE);
            }
        }
        // Both tip labels are hidden on every bind for sub-replies.
        holder.tip1.setVisibility(View.GONE);
        holder.tip2.setVisibility(View.GONE);
        holder.targetName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRoute.startUserInfoActivity(activity, reply.getTid());
            }
        });
        String content = reply.getContent();
        // Empty or null content shows a fixed placeholder text instead.
        if (TextUtils.isEmpty(content)) {
            content = "无回复内容";
        }
        // The voice block is hidden on every bind, so a recycled holder never keeps voice content
        // visible.
        View bodyVoiceLayout = holder.itemView.findViewById(R.id.item_comment_voice_layout);
        bodyVoiceLayout.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        showContent(holder, content);
        holder.time.setText(" " + reply.getCreatetime());
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    ActivityRoute.goToLoginActivity(activity);
                } else if (replyListener != null) {
                    ReplyTempBean tempBean = replyListener.getReplyTemp();
                    // If the tapped reply's author is already the pending target under this same
                    // parent, the code calls clear() without storing a new target.
                    if (parentReply.getFid() != null && parentReply.getId() == tempBean.getParentsId() && reply.getFid() != null && reply.getFid().equals(tempBean.getToappuser())) {
                        replyListener.clear();
                    } else {
                        ReplyTempBean bean = new ReplyTempBean();
                        bean.setAppUserId(user.getUserId());
                        bean.setAppUserType(user.getAppraiseType());
                        bean.setParentsId(parentReply.getId());
                        bean.setStId(reply.getDid());
                        if (!TextUtils.isEmpty(reply.getFusername())) {
                            // Example: with floor 2 and author name abc the label is 3楼@abc.
                            // Without an author name, the parent's author name is used instead.
                            bean.setUserName((floor + 1) + "楼@" + reply.getFusername());
                        } else {
                            bean.setUserName(parentReply.getFusername());
                        }
                        // 可能为空
                        bean.setToappuser(reply.getFid());
                        // The new target is stored before clear() is called on the holder.
                        replyListener.setReplyTemp(bean);
                        replyListener.clear();
                    }
                }
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        holder.itemView.findViewById(R.id.item_sub_reply_btn).setOnClickListener(onClickListener);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(activity).setItems(new String[] {"复制评论"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Copies the text as displayed, after half-width conversion, rather than
                        // the raw reply content.
                        AppEnvUtil.copyToClipboard(activity, contentView.getText().toString(), "已复制到剪切板");
                        dialog.dismiss();
                    }
                }).create().show();
                return true;
            }
        });
        // Only the last row hides its divider, so the list ends without a trailing line.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }



    public void setReplyListener(ReplyTempHolder replyListener) {
        this.replyListener = replyListener;
    }
    /**
     * The image view is hidden on every call, so rows show only text here. The SPANNABLE buffer
     * type stores the text as a Spannable, so the spans from getExpressionString are kept.
     */
    private void showContent(ReplyViewHolder holder, String content) {
        TextView contentView = holder.getContent();
        ImageView imageView = holder.getContentImage();

        imageView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        content = UiUtils.toHalfWidth(content);

        CharSequence sp = ExpressionUtil.getExpressionString(activity, content);
        contentView.setText(sp, TextView.BufferType.SPANNABLE);
    }

    /**
     * Stores the list reference itself, so callers must notify the adapter after changing its
     * contents.
     */
    public void setReplies(List<SmUserDynamicsReplyJson> replies) {
        this.replies = replies;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up each child view once per inflated row. The voice views are found here, while
     * binding only hides their enclosing layout.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private ImageView contentImage;
        TextView time;
        TextView name;
        TextView targetName;
        TextView tip1;
        TextView tip2;
        ImageView divider;
        TextView voiceDuration;
        ImageView voiceAdmin;
        TextView voice;

        ReplyViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            contentImage = (ImageView) itemView.findViewById(R.id.iv_content);
            divider = (ImageView) itemView.findViewById(R.id.line);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            name = (TextView) itemView.findViewById(R.id.item_sub_reply_name);
            targetName = (TextView) itemView.findViewById(R.id.item_sub_reply_name2);
            tip1 =  (TextView) itemView.findViewById(R.id.tv_user_tip1);
            tip2 =  (TextView) itemView.findViewById(R.id.tv_user_tip2);

            voiceDuration = (TextView) itemView.findViewById(R.id.item_iv_content_voice_duration);
            voiceAdmin = (ImageView) itemView.findViewById(R.id.item_iv_content_voice_admin);
            voice = (TextView) itemView.findViewById(R.id.item_iv_content_voice);
        }

        public TextView getContent() {
            return content;
        }

        public void setContent(TextView content) {
            this.content = content;
        }

        public ImageView getContentImage() {
            return contentImage;
        }

        public void setContentImage(ImageView contentImage) {
            this.contentImage = contentImage;
        }
    }

    @Override
    public void onBindViewHolder(ReplyViewHolder holder, int position) {
        bindReplyViewHolder(holder, position);
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return replies.size();
    }
}
