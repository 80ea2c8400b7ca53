package com.galbedex.sm.ui.views.information;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.dao.entity.SmSocialTopicJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.SocialItemAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 话题详情：话题的图片、标题和介绍，下面是带这个话题的动态（分页）；"参与话题"打开发动态并带上话题。
 * 入参：String "data"，话题标题。
 */
public class SocialTopicDetailActivity extends BaseListActivity {

    private String topicTitle;
    private RecyclerView recyclerView;
    private TopicHeadAdapter headAdapter;
    private SocialItemAdapter socialAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_social_topic_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents() {
        topicTitle = getIntent().getStringExtra("data");
        setToolBarTitle("#" + topicTitle + "#");
        recyclerView = (RecyclerView) findViewById(R.id.social_topic_detail_rv);
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.social_topic_detail_refresh));
        findViewById(R.id.social_topic_detail_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user, as on the feed's post button.
                if (getLoginUser() == null) {
                    ActivityRoute.goToLoginActivity(SocialTopicDetailActivity.this);
                } else {
                    Intent intent = new Intent(SocialTopicDetailActivity.this, SocialAddActivity.class);
                    intent.putExtra("tag", topicTitle);
                    startActivity(intent);
                }
            }
        });
        initRecyclerViewWithVLayout();
        loadData(getDefaultPageOne());
    }

    @Override
    protected void createVLayoutSubAdapters(List listAdapters) {
        if (headAdapter == null) {
            headAdapter = new TopicHeadAdapter();
        }
        listAdapters.add(headAdapter);
        if (socialAdapter == null) {
            // Built empty and given its host after, so a signed-out user (null) is allowed.
            socialAdapter = new SocialItemAdapter();
            socialAdapter.setMActivity(this);
            socialAdapter.setMContext(this);
            socialAdapter.setLoginUser(getLoginUser());
        }
        listAdapters.add(socialAdapter);
        vLayoutAdater.setNoDataMsg("这个话题还没有动态，快来参与吧~");
    }

    /**
     * Page one replaces the topic head and the posts; later pages only append posts.
     */
    @Override
    protected void loadData(final int page) {
        NetManagers.getModeImpl().getDynamicsWordDetail(topicTitle, page, new ResultUICallback<SmSocialTopicJson>(this) {
            @Override
            public void onNext(SmSocialTopicJson topic) {
                if (page == getDefaultPageOne()) {
                    headAdapter.cleanData();
                    headAdapter.addData(topic);
                    headAdapter.notifyDataSetChanged();
                    socialAdapter.cleanData();
                }
                if (topic.getList() != null) {
                    socialAdapter.addDataList(topic.getList());
                }
                socialAdapter.notifyDataSetChanged();
            }
        });
    }

    /** The topic: image, "#title#" and description. */
    private class TopicHeadAdapter extends BaseVLayoutAdapter<SmSocialTopicJson> {

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.item_social_topic_head;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
            SmSocialTopicJson topic = getData().get(position);
            ImageLoader.getInstance().load(SocialTopicDetailActivity.this, HttpStringUtil.getImageRealUrl(topic.getImgurl()),
                    (ImageView) holder.getView(R.id.social_topic_head_img), R.drawable.icon_default);
            holder.setText(R.id.social_topic_head_title, "#" + (topic.getTitle() == null ? topicTitle : topic.getTitle()) + "#")
                    .setText(R.id.social_topic_head_content, topic.getContent());
        }
    }
}
