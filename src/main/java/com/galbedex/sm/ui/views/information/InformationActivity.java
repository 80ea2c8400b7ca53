/*
 * Shows one question with its replies in a paged VLayout list that also lets the user reply. The
 * question id comes from the intent. A question passed in with a description is drawn at once.
 * loadDetail then fetches the detail and first replies through SmDataProvider, and when that
 * completes it asks the network for page one through loadData. Each first-page result replaces the
 * question and rebuilds every section, while later pages only add replies. ReplyPanel's target
 * goes back to the question-level replyTemp after a submit, when the user starts dragging the
 * list, and on resume.
 */
package com.galbedex.sm.ui.views.information;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.AskQuestionAdapter;
import com.galbedex.sm.ui.adapter.RingShareAdapter;
import com.galbedex.sm.ui.adapter.SmReplyAdapter;
import com.galbedex.sm.ui.util.ReplyPanel;
import com.galbedex.sm.ui.views.widget.DetailToolbarPopup;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 咨询详情
 */
public class InformationActivity extends BaseListActivity {

    /**
     * Filled by the router injector; it is only a fallback for when the int extra gives no id.
     */
    @InjectParam(key = "smAskQuestionId")
    String askQuestionId;

    /**
     * The resolved id, used for every request and for the share popup's target.
     */
    private int questionId;
    private SmAskQuestionJson question;
    private RecyclerView replyList;
    private ReplyPanel shareHelper;
    private DetailToolbarPopup sharePopup;
    /**
     * A new bean is built on each prepareReplyTemp call, so the scroll listener's identity check
     * always compares against the latest one.
     */
    private ReplyTempBean replyTemp;
    private SmReplyAdapter replyAdapter;
    private ReplyScrollListener scrollListener;

    AskQuestionAdapter detailAdapter;
    RingShareAdapter shareAdapter;
    CommentsAdapter commentsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_information_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return replyList;
    }

    @Override
    protected void initViewsAndEvents() {
        sharePopup = new DetailToolbarPopup(this);
        sharePopup.setShareKind(2);
        shareHelper = new ReplyPanel(this, getContentView());
        // After a submit the panel goes back to the question-level target and the list reloads.
        // The scroll to the top is posted, so it runs on a later pass of the main loop rather than
        // inside this callback.
        shareHelper.setSubmitListener(new ReplyPanel.SubmitListener() {
            @Override
            public void onSubmitted() {
                shareHelper.setReplyTemp(replyTemp);
                refreshData();
                if (getNowPage() != getDefaultPageOne()) {
                    replyList.post(new Runnable() {
                        @Override
                        public void run() {
                            replyList.scrollToPosition(0);
                        }
                    });
                }
            }
        });
        // Created once, so the remove-then-add pair in createVLayoutSubAdapters never attaches it
        // twice.
        scrollListener = new ReplyScrollListener();

        Router.injectParams(this);
        Intent intent = getIntent();
        // The sources are checked in order: int extra, then the numeric string param with 0 as
        // default, and a serialized "data" question overrides both. For example, a missing int
        // extra with "42" gives 42, but a passed question with id 7 gives 7.
        questionId = intent.getIntExtra("smAskQuestionId", 0);
        if (questionId == 0) {
            questionId = StringUtils.integerValueOf(askQuestionId, 0);
        }
        question = (SmAskQuestionJson) intent.getSerializableExtra("data");
        if (question != null) {
            questionId = question.getSmAskQuestionId();
        }
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarRight(R.drawable.nav_menu_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.setTargetId(questionId);
                sharePopup.showAsDropDown(v);
            }
        });
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.srl_information_detail));
        // getRecyclerView returns this field, so it is null until here, and the list can only be
        // built after this line.
        replyList = (RecyclerView) findViewById(R.id.rv_information_detail_reply_list);
        // The list is drawn from the passed question only when it has a description.
        // createVLayoutSubAdapters reads question directly, so question must not be null when the
        // list is built.
        if (question != null && !TextUtils.isEmpty(question.getQueDes())) {
            prepareReplyTemp();
            initRecyclerViewWithVLayout();
        }
        // The detail is fetched even when a question was passed in, so counts and praise/favorite
        // state come from the server.
        loadDetail();
    }

    /**
     * Requires a non-null question. It sets the title and share data and builds a fresh reply
     * bean. For a logged-out user the bean stays with its default fields.
     */
    private void prepareReplyTemp() {
        setToolBarTitle(question.getAskTitle());
        sharePopup.setShareInformation(question.getAskTitle(), question.getSharecontent(), question.getShareurl());
        replyTemp = new ReplyTempBean();
        if (getLoginUser() != null) {
            replyTemp.setUserName("(新楼层)");
            replyTemp.setToappuser(question.getAppuserId());
            replyTemp.setStId(questionId);
            replyTemp.setAppUserId(getLoginUser().getUserId());
            replyTemp.setAppUserType(getLoginUser().getAppraiseType());
            replyTemp.setParentsId(0);
        }
        // The panel answers the article itself until a reply row picks another target.
        shareHelper.setReplyTemp(replyTemp);
    }

    @Override
    protected void createVLayoutSubAdapters(List subAdatpers) {
        if (detailAdapter == null) {
            detailAdapter = new AskQuestionAdapter(this);
        }
        detailAdapter.cleanData();
        detailAdapter.addData(question);
        subAdatpers.add(detailAdapter);

        if (shareAdapter == null) {
            shareAdapter = new RingShareAdapter(this);
        }
        if (!TextUtils.isEmpty(question.getSharecontent())) {
            shareAdapter.cleanData();
            shareAdapter.setShareAction("我要分享", null);
            shareAdapter.addData(question);
            subAdatpers.add(shareAdapter);
        }

        if (commentsAdapter == null) {
            commentsAdapter = new CommentsAdapter(this);
        }
        commentsAdapter.cleanData();
        commentsAdapter.addData(question);
        subAdatpers.add(commentsAdapter);

        if (replyAdapter == null) {
            replyAdapter = new SmReplyAdapter(this, getLoginUser());
        }
        replyAdapter.cleanData();
        replyAdapter.setSmQuesJson(question);
        replyAdapter.setReplyWithJustFaceManager(shareHelper);
        subAdatpers.add(replyAdapter);
        vLayoutAdater.setNoDataMsg("您是第一个，快来抢楼吧~");
        replyList.removeOnScrollListener(scrollListener);
        replyList.addOnScrollListener(scrollListener);
    }

    @Override
    protected BaseVLayoutAdapter getVLayoutMainSubAdapter(List subAdatpers) {
        // This hook sets the empty-list message before the base class builds the main adapter.
        vLayoutAdater.setNoDataMsg("你是第一个，快来抢楼吧~");
        return super.getVLayoutMainSubAdapter(subAdatpers);
    }


    private void loadDetail() {
        // A logged-out user is sent as userId 0.
        int userId = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        SmDataProvider.getInstance().getStarsignTarotDetailAndReplys(null, userId, questionId, getDefaultPageOne(), new ResultUICallback(this) {
            @Override
            public void onNext(Object model) {
                handleDetail((SmAskQuestionJson) model);
            }

            // question is assigned first because prepareReplyTemp and the section builders read
            // it. replyAdapter is cleared before the first-page replies are added, so a rebuild
            // shows no duplicate rows.
            public void handleDetail(SmAskQuestionJson model) {
                question = model;
                prepareReplyTemp();
                sharePopup.setPraiseStatus(model.getIsCz());
                // Only the value 1 counts as favorited; any other value shows as not favorited.
                sharePopup.setFavorited(1 == model.getIsMyFavorites());
                initRecyclerViewWithVLayout();
                replyAdapter.cleanData();
                replyAdapter.addDataList(model.getSmAskReplyJsons());
                onLoadCacheSuccess();
            }

            // When this request completes, page one is requested again from the network.
            @Override
            public void onComplete() {
                super.onComplete();
                loadData(getDefaultPageOne());
            }
        }.unShowDefaultMessage());
    }

    /**
     * 获取网络；
     * 把回复论坛加进去楼层中；
     * 第一页需要把信息给刷新回来；
     *
     * @param page
     */
    @Override
    protected void loadData(int page) {
        int userId = getLoginUser() != null ? getLoginUser().getUserId() : 0;
        // Page one fetches the detail and replies together and rebuilds every section. Later pages
        // only append replies; for example, page 2 adds its replies after the ones already shown.
        if(page == getDefaultPageOne()){
            NetManagers.getModeImpl().getStarsignTarotDetailAndReply(userId, questionId, new ResultUICallback(this){
                @Override
                public void onNext(Object o) {
                    handleDetail((SmAskQuestionJson) o);
                }

                public void handleDetail(SmAskQuestionJson model) {
                    question = model;
                    prepareReplyTemp();
                    sharePopup.setPraiseStatus(model.getIsCz());
                    sharePopup.setFavorited(1 == model.getIsMyFavorites());
                    initRecyclerViewWithVLayout();
                    replyAdapter.cleanData();
                    replyAdapter.addDataList(model.getSmAskReplyJsons());
                    getLoadingViewManager().dismiss();
                }

            }.unShowDefaultMessage());

            // This return keeps page one from also running the replies-only request below.
            return;
        }
        NetManagers.getModeImpl().getStarsignTarotReplys(userId, questionId, page, new ResultListUICallback(this){
            @Override
            public void onNext(Object o) {
                handleReplies((List<SmAskReplyJson>) o);
            }

            public void handleReplies(List<SmAskReplyJson> replys) {
                // Appends without clearing, which keeps the pages already loaded.
                replyAdapter.addDataList(replys);
            }

        }.unShowDefaultMessage());
    }

    @Override
    protected void onResume() {
        super.onResume();
        shareHelper.resetReplyState();
    }

    /**
     * When a drag starts, this puts the panel back on the current question-level target if it
     * points anywhere else. The check compares object identity, so an equal but different bean is
     * also replaced.
     */
    class ReplyScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                    && shareHelper.getReplyTemp() != replyTemp) {
                shareHelper.setReplyTemp(replyTemp);
            }
        }
    }

    /**
     * A single row showing the question's reply and view counts, each formatted through a string
     * resource template.
     */
    class CommentsAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        private Activity activity;

        public CommentsAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
            String commentsText, viewsText;
            SmAskQuestionJson question = getData().get(position);
            commentsText = String.format(activity.getResources().getString(R.string.information_detail_comments), question.getReplyCount());
            viewsText = String.format(activity.getResources().getString(R.string.information_detail_views), question.getLookCount());
            holder.setText(R.id.tv_comments, commentsText)
                    .setText(R.id.tv_views, viewsText);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            StickyLayoutHelper layoutHelper = new StickyLayoutHelper();
            // The row sticks to the top edge of the list once it scrolls there.
            layoutHelper.setStickyStart(true);
            return layoutHelper;
        }

        @Override
        protected int getItemLayoutIds(int position) {
            return R.layout.activity_information_item_tab;
        }
    }
}
