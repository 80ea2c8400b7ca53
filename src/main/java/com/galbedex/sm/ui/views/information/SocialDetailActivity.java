/*
 * Shows one post above a paged list of its replies, and lets the signed-in user comment on the
 * post, answer a reply or like the post. The post id comes from the intent, either from a passed
 * SocialJson or from a bare id. loadData fetches the post on page one and a page of replies on
 * every page, and hands the results to the base list's showHead and showPage. replyTarget is the
 * shared state: tapping a reply row sets it, and tapping the comment count or a successful send
 * clears it. sendReply reads it to pick the recipient and the parent id, and login is checked only
 * when sending or liking.
 */
package com.galbedex.sm.ui.views.information;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmSocialDetailJson;
import com.galbedex.base.dao.entity.SmUserDynamicsReplyJson;
import com.galbedex.base.dao.entity.SocialJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;

/**
 * 动态详情：动态内容（可点赞）和分页的评论列表；底部输入框发表评论，点一条评论则改为回复该评论的作者。
 * 入参：Serializable "data"（SocialJson，动态列表传入）或 int "did"（平台消息传入）。
 */
public class SocialDetailActivity extends HeadListActivity<SocialJson> {

    /**
     * The post id used by every request; it stays 0 when neither extra is present, and that 0 is
     * passed on unchanged.
     */
    private int did;
    private EditText replyEdit;
    /** The reply being answered; null answers the post itself. */
    private SmUserDynamicsReplyJson replyTarget;

    @Override
    public int getLayoutId() {
        return R.layout.activity_social_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("动态详情");
        replyEdit = (EditText) findViewById(R.id.social_detail_reply_et);
        findViewById(R.id.social_detail_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });

        SocialJson social = (SocialJson) getIntent().getSerializableExtra("data");
        // The serialized post wins over the "did" extra; the int is read only when no post was
        // passed, and it defaults to 0.
        did = social != null ? social.getId() : getIntent().getIntExtra("did", 0);
        SocialHeadAdapter head = new SocialHeadAdapter();
        // A post passed in is shown at once; page one reloads it from the server.
        if (social != null) {
            head.addData(social);
        }
        // Both adapters are handed to the base list, and the loadData override below is what fills
        // them.
        initList(R.id.social_detail_refresh, R.id.social_detail_rv, head, new ReplyListAdapter(), "还没有评论，快来抢沙发吧~");
    }

    /**
     * Page one reloads the post and replaces the replies; later pages only append replies.
     */
    @Override
    protected void loadData(final int page) {
        // A signed-out user is sent as uid 0; the reply request is still made.
        final int uid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        if (page == getDefaultPageOne()) {
            // The post reload and the reply request go out together, with no order between their
            // answers, so either may arrive first.
            NetManagers.getModeImpl().getSocialDetail(did, new ResultUICallback<SocialJson>(this) {
                @Override
                public void onNext(SocialJson social) {
                    showHead(social);
                }
            }.unShowDefaultMessage());
        }
        NetManagers.getModeImpl().getDynamicsReplylist(did, page, uid, new ResultListUICallback<SmSocialDetailJson>(this) {
            @Override
            public void onNext(SmSocialDetailJson detail) {
                // getReplys is passed on as is, together with the page number, so showPage decides
                // whether to replace the list or add to it.
                showPage(page, detail.getReplys());
            }
        });
    }

    /** Points the input at a reply's author, or back at the post when reply is null. */
    private void setReplyTarget(SmUserDynamicsReplyJson reply) {
        replyTarget = reply;
        // Example: tapping a reply whose fusername is X sets the hint to "回复 X："; passing null
        // restores the plain prompt.
        replyEdit.setHint(reply == null ? "说点什么吧…" : "回复 " + reply.getFusername() + "：");
    }

    private void sendReply() {
        UserSystem user = getLoginUser();
        // Checked before the input is read, so a signed-out tap opens login and leaves the typed
        // text in place.
        if (user == null) {
            ActivityRoute.goToLoginActivity(this);
            return;
        }
        // The text is trimmed before the emoji filter, so input made only of spaces, or anything
        // the filter reduces to nothing, counts as empty below.
        String content = StringUtils.emojiFilter(replyEdit.getText().toString().trim());
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // A reply to a reply goes to that reply's author under its id; a comment on the post
        // leaves both out, and the server sends it to the post's author.
        Integer toUser = replyTarget == null ? null : replyTarget.getFid();
        Integer parentId = replyTarget == null ? 0 : replyTarget.getId();
        NetManagers.getPostModelImpl().addSocialReply(user.getUserId(), toUser, did, content, parentId,
                new ResultUICallback<ReturnJson>(this) {
                    @Override
                    public void onNext(ReturnJson result) {
                        Toast.makeText(SocialDetailActivity.this, result.getContent(), Toast.LENGTH_SHORT).show();
                        // Only code 1 counts as success. Any other code still shows the server's
                        // message but keeps the text and the target, so the user can send again.
                        if (result.getCode() == 1) {
                            replyEdit.setText("");
                            setReplyTarget(null);
                            AppEnvUtil.hideKeyboard(replyEdit);
                            // The input, the target and the keyboard are reset first, and then the
                            // list is reloaded through the base class.
                            refreshData();
                        }
                    }
                });
    }

    private void likePost(final SocialJson social, final TextView likeView) {
        UserSystem user = getLoginUser();
        if (user == null) {
            ActivityRoute.goToLoginActivity(this);
            return;
        }
        NetManagers.getPostModelImpl().likeSocial(social.getId(), user.getUserId(), -1,
                new ResultUICallback<ReturnJson>(this) {
                    @Override
                    public void onNext(ReturnJson result) {
                        Toast.makeText(SocialDetailActivity.this, result.getContent(), Toast.LENGTH_SHORT).show();
                        if (result.getCode() == 1) {
                            // The label is built from the count held in the bound SocialJson plus
                            // one, and the object itself is not changed. A later rebind or a
                            // page-one reload therefore shows the server's count.
                            likeView.setText("赞 " + (social.getLikecount() + 1));
                        }
                    }
                });
    }

    /** The post: author, time, topic, text, photos and like / comment counts. */
    private class SocialHeadAdapter extends RowAdapter<SocialJson> {

        SocialHeadAdapter() {
            super(R.layout.item_social_detail_head);
        }

        @Override
        void bind(SparseArrayViewHolder holder, final SocialJson social) {
            // bind runs again whenever the post is shown anew, including the reload on page one,
            // so every listener and photo view below is set up afresh each time.
            ImageLoader.getInstance().load(SocialDetailActivity.this, HttpStringUtil.getImageRealUrl(social.getUserhead()),
                    (ImageView) holder.getView(R.id.social_detail_head), R.drawable.icon_default);
            holder.setText(R.id.social_detail_name, social.getUsername())
                    .setText(R.id.social_detail_time, social.getCreatetime())
                    .setText(R.id.social_detail_tag, TextUtils.isEmpty(social.getTag()) ? "" : "#" + social.getTag() + "#")
                    .setText(R.id.social_detail_content, social.getContent() == null ? ""
                            : ExpressionUtil.getExpressionString(SocialDetailActivity.this, social.getContent()))
                    .setText(R.id.social_detail_like, "赞 " + social.getLikecount())
                    .setText(R.id.social_detail_comment, "评论 " + social.getReplycount());
            holder.getView(R.id.social_detail_tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(social.getTag())) {
                        Intent intent = new Intent(SocialDetailActivity.this, SocialTopicDetailActivity.class);
                        intent.putExtra("data", social.getTag());
                        startActivity(intent);
                    }
                }
            });
            // The label is captured so that likePost can update this exact view when the server
            // answers.
            final TextView likeView = holder.getView(R.id.social_detail_like);
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePost(social, likeView);
                }
            });
            holder.getView(R.id.social_detail_comment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the target makes the next send a comment on the post, even if a
                    // reply was picked before.
                    setReplyTarget(null);
                    replyEdit.requestFocus();
                }
            });
            // Photo paths come joined with "#", as the post screen sends them.
            LinearLayout photos = holder.getView(R.id.social_detail_photos);
            // Old photo views are removed first because the same row is bound again when the post
            // reloads; without this, the photos would pile up.
            photos.removeAllViews();
            if (!TextUtils.isEmpty(social.getPhotourls())) {
                // Each thumbnail is a 96dp square with a 4dp right margin; the size is converted
                // to pixels once, before the loop.
                int size = DensityUtil.dip2px(SocialDetailActivity.this, 96.0F);
                // Example: "a.jpg##b.jpg#" splits into a.jpg, an empty string and b.jpg, because
                // split drops trailing empty strings. The empty piece is skipped, which gives two
                // images.
                for (String path : social.getPhotourls().split("#")) {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    ImageView image = new ImageView(SocialDetailActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                    lp.rightMargin = DensityUtil.dip2px(SocialDetailActivity.this, 4.0F);
                    image.setLayoutParams(lp);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    photos.addView(image);
                    ImageLoader.getInstance().load(SocialDetailActivity.this, HttpStringUtil.getImageRealUrl(path),
                            image, R.drawable.icon_default);
                }
            }
            // The row is hidden when no non-empty path was found, which includes a null or empty
            // photourls.
            photos.setVisibility(photos.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The replies: "A 回复 B：text" and the time; a tap answers that reply's author. */
    private class ReplyListAdapter extends RowAdapter<SmUserDynamicsReplyJson> {

        ReplyListAdapter() {
            super(R.layout.item_social_detail_reply);
        }

        @Override
        void bind(SparseArrayViewHolder holder, final SmUserDynamicsReplyJson reply) {
            String name = reply.getFusername();
            // A reply to someone other than the post's author names both sides.
            if (reply.getTusername() != null && reply.getTusername().length() > 0
                    && (reply.getFid() == null || reply.getFid() != reply.getTid())) {
                name = name + " 回复 " + reply.getTusername();
            }
            holder.setText(R.id.social_reply_name, name)
                    .setText(R.id.social_reply_content, reply.getContent() == null ? ""
                            : ExpressionUtil.getExpressionString(SocialDetailActivity.this, reply.getContent()))
                    .setText(R.id.social_reply_time, reply.getCreatetime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row is the tap target: it points the input at this reply's author
                    // and moves focus to the input.
                    setReplyTarget(reply);
                    replyEdit.requestFocus();
                }
            });
        }
    }
}
