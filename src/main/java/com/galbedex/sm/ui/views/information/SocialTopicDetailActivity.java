/*
 * Shows one topic, keyed by its title, above a paged list of the posts tagged with it, and offers
 * a join button that opens the post editor with the topic passed along. Each page comes from one
 * getDynamicsWordDetail call, which carries both the topic and its posts. Page one also refreshes
 * the head; later pages only add posts. The title from the intent is used for the toolbar, for
 * every request and as a fallback head title.
 */
package com.galbedex.sm.ui.views.information;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.galbedex.base.dao.entity.SmSocialTopicJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.SocialItemAdapter;

/**
 * 话题详情：话题的图片、标题和介绍，下面是带这个话题的动态（分页）；"参与话题"打开发动态并带上话题。
 * 入参：String "data"，话题标题。
 */
public class SocialTopicDetailActivity extends HeadListActivity<SmSocialTopicJson> {

    /**
     * The topic title from the "data" extra; it is the only key for requests and the fallback for
     * the head's title.
     */
    private String topicTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_social_topic_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        topicTitle = getIntent().getStringExtra("data");
        setToolBarTitle("#" + topicTitle + "#");
        findViewById(R.id.social_topic_detail_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user, as on the feed's post button.
                if (getLoginUser() == null) {
                    ActivityRoute.goToLoginActivity(SocialTopicDetailActivity.this);
                } else {
                    Intent intent = new Intent(SocialTopicDetailActivity.this, SocialAddActivity.class);
                    // The title is passed under the "tag" extra.
                    intent.putExtra("tag", topicTitle);
                    startActivity(intent);
                }
            }
        });
        // Built empty and given its host after, so a signed-out user (null) is allowed.
        SocialItemAdapter socialAdapter = new SocialItemAdapter();
        socialAdapter.setMActivity(this);
        socialAdapter.setMContext(this);
        // The login user is read once, at setup, so signing in later does not update the adapter.
        socialAdapter.setLoginUser(getLoginUser());
        initList(R.id.social_topic_detail_refresh, R.id.social_topic_detail_rv, new TopicHeadAdapter(), socialAdapter,
                "这个话题还没有动态，快来参与吧~");
    }

    /**
     * Page one replaces the topic head and the posts; later pages only append posts.
     */
    @Override
    protected void loadData(final int page) {
        NetManagers.getModeImpl().getDynamicsWordDetail(topicTitle, page, new ResultUICallback<SmSocialTopicJson>(this) {
            @Override
            public void onNext(SmSocialTopicJson topic) {
                // The head is set only from page one, so later pages never replace it, even though
                // each response carries the topic.
                if (page == getDefaultPageOne()) {
                    showHead(topic);
                }
                showPage(page, topic.getList());
            }
        });
    }

    /** The topic: image, "#title#" and description. */
    private class TopicHeadAdapter extends RowAdapter<SmSocialTopicJson> {

        TopicHeadAdapter() {
            super(R.layout.item_social_topic_head);
        }

        @Override
        void bind(SparseArrayViewHolder holder, SmSocialTopicJson topic) {
            ImageLoader.getInstance().load(SocialTopicDetailActivity.this, HttpStringUtil.getImageRealUrl(topic.getImgurl()),
                    (ImageView) holder.getView(R.id.social_topic_head_img), R.drawable.icon_default);
            // The intent's title is used when the server sends none; for example, a null title
            // shows "#" + topicTitle + "#".
            holder.setText(R.id.social_topic_head_title, "#" + (topic.getTitle() == null ? topicTitle : topic.getTitle()) + "#")
                    .setText(R.id.social_topic_head_content, topic.getContent());
        }
    }
}
