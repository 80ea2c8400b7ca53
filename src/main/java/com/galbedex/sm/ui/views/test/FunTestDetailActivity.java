/*
 * Shows the detail page of one question item (tarot draw, card-pick test, mental exam or fortune)
 * as a stacked list: question header, an interactive result row, a share entry, a sticky counts
 * row, then replies. Loading page one fetches the question with a request chosen by kind, binds
 * its share, favorite and reply-target state, rebuilds the sub-adapters, and then fills the first
 * replies. Later pages only append replies. One reply panel and one question-level reply template
 * are shared by the whole page, and scrolling or submitting puts the template back on the panel.
 * The result adapter's answered flag is shared by its bind code, card listeners and exam callback,
 * and it decides whether the question or its result is shown.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.Gson;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.AnswerJson;
import com.galbedex.base.dao.entity.Exam;
import com.galbedex.base.dao.entity.ExamResult;
import com.galbedex.base.dao.entity.ExamTopic;
import com.galbedex.base.dao.entity.ExamTopicOption;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.Tarot;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.service.MultiRequest;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.AskQuestionAdapter;
import com.galbedex.sm.ui.adapter.RingShareAdapter;
import com.galbedex.sm.ui.adapter.SmReplyAdapter;
import com.galbedex.sm.ui.util.ReplyPanel;
import com.galbedex.sm.ui.util.tarot.RotateTarotImageView;
import com.galbedex.sm.ui.views.widget.DetailToolbarPopup;
import com.umeng.socialize.bean.SHARE_MEDIA;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * initViewsAndEvents resolves the parameters and widgets first and ends by loading page one, so
 * every field read by loadData is set before the first request.
 */
public class FunTestDetailActivity extends BaseListActivity {

    /**
     * initViewsAndEvents reads these keys as literal strings. The intent's int extras are tried
     * first, and the router's string parameters under the same names are the fallback.
     */
    public static final String KEY_KIND = "kind";
    public static final String KEY_ST_ID = "stId";
    public static final String KEY_FORTUNE_TYPE = "fortuneType";
    public static final String KEY_FORTUNE_TIME_TYPE = "fortuneTimeType";
    /**
     * Kinds 7 and 8 choose the fortune request in loadData. KIND_TAROT, KIND_TEST and
     * KIND_MENTAL_EXAM are the only kinds that get a result row and a title of their own.
     */
    public static final int KIND_2 = 2;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    /**
     * 塔罗牌.
     */
    public static final int KIND_TAROT = 10;
    /**
     * 心理测试.
     */
    public static final int KIND_MENTAL_EXAM = 11;
    /**
     * 测试页面.
     */
    public static final int KIND_TEST = 12;

    @Override
    public int getLayoutId() {
        return R.layout.activity_starsign_tarot_detail_new;
    }

    /**
     * Assigned in initViewsAndEvents, so getRecyclerView returns null until then.
     */
    RecyclerView recyclerView;

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private UserSystem user;
    /**
     * Stays -1 when neither the int extra nor a parseable kindParam is present.
     */
    int kind;
    /**
     * Starts from the launch parameters, but bindQuestion replaces it with the loaded question's
     * id, and reply pages after the first use that id.
     */
    int stId;
    /**
     * Fortune parameters. Kind 8 uses the fortune request only when both are set, and -1 means
     * absent.
     */
    int fortuneTimeType;
    int fortuneType;
    private SmAskQuestionJson question;
    /**
     * Stays 0 when no user session exists, and that 0 is then sent in every request.
     */
    private int userId;
    private MultiRequest netClient;
    PtrFrameLayout refreshLayout;
    private DetailToolbarPopup shareMenu;
    /**
     * Filled by Router.injectParams. It is read only when the int extra of the same key is
     * missing.
     */
    @InjectParam(key = KEY_KIND)
    String kindParam;
    @InjectParam(key = KEY_ST_ID)
    String stIdParam;
    private ReplyPanel replyPanel;
    /**
     * The question-level reply target. The reply adapter can point the panel at another target,
     * and a drag or a submit swaps this object back in by reference comparison.
     */
    private ReplyTempBean replyTemp;

    @Override
    protected void initViewsAndEvents() {
        // Must run before kindParam and stIdParam are parsed below, or they would still be null.
        Router.injectParams(this);
        recyclerView = (RecyclerView) findViewById(R.id.tarot_rv);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.srl_starsign_tarot_detail);
        // Created before any adapter exists, because createVLayoutSubAdapters hands this panel to
        // the reply adapter.
        replyPanel = new ReplyPanel(this, getContentView());
        replyPanel.setSubmitListener(new ReplyPanel.SubmitListener() {
            @Override
            public void onSubmitted() {
                // After a reply is sent, the panel goes back to the question-level target, so the
                // next reply does not reuse the one just answered.
                if (replyPanel.getReplyTemp() != replyTemp) {
                    replyPanel.setReplyTemp(replyTemp);
                }
                // When the list has paged beyond the first page, the scroll to the top is posted
                // so it runs after the current layout pass, and refreshData then reloads.
                if (getNowPage() != getDefaultPageOne()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
                refreshData();
            }
        });
        shareMenu = new DetailToolbarPopup(this);
        shareMenu.setShareKind(3);
        user = getLoginUser();
        setPtrFrameLayout(refreshLayout);
        // An int extra wins. For example, a launch that has only the router parameter "kind" =
        // "10" gets -1 here and then 10 from kindParam.
        kind = getIntent().getIntExtra("kind", -1);
        if(kind == -1) {
            kind = StringUtils.integerValueOf(kindParam, -1);
        }
        stId = getIntent().getIntExtra("stId", -1);
        if(stId == -1) {
            stId = StringUtils.integerValueOf(stIdParam, -1);
        }
        fortuneTimeType = getIntent().getIntExtra("fortuneTimeType", -1);
        fortuneType = getIntent().getIntExtra("fortuneType", -1);
        question = (SmAskQuestionJson) getIntent().getSerializableExtra("data");
        setupToolbar();
        // The first branch is empty, so kind 7 and kind 8 with both fortune extras get no title at
        // this point. For every kind, bindQuestion later sets the question's own title. Kinds
        // outside the three listed get an empty title.
        if (kind == KIND_7 || (kind == KIND_8 && fortuneTimeType != -1 && fortuneType != -1)) {
        } else {
            String title = "";
            if(kind == KIND_TAROT) {
                title = "星座塔罗详情";
            } else if(kind == KIND_MENTAL_EXAM) {
                title = "心理测试详情";
            } else if(kind == KIND_TEST) {
                title = "测试详情";
            }
            setToolBarTitle(title);
        }
        // Overwrites the earlier getLoginUser value with the session user, and userId is taken
        // from it only when it is non-null.
        user = UserSessionManager.getInstance().getUserSystem();
        if (user != null) {
            userId = user.getUserId();
        }
        netClient = NetManagers.getStarsignTarotManager();
        // A question passed in the "data" extra is shown at once, before the network reload. The
        // share listener is registered only here and in bindQuestion, so a share callback always
        // finds question non-null.
        if (question != null) {
            initRecyclerViewWithVLayout();
            shareMenu.setShareInformation(question.getAskTitle(), question.getSharecontent(), question.getShareurl());
            shareMenu.setShareResultListener(new ShareResultListener());
        }
        // Dragging the list puts the question-level template back on the panel.
        // createVLayoutSubAdapters adds a second listener with the same check.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (replyPanel.getReplyTemp() != replyTemp) {
                        replyPanel.setReplyTemp(replyTemp);
                    }
                }
            }
        });
        // Pages are numbered from 1, and passing page one sends loadData into its question-request
        // branch.
        setDefaultPageOne(1);
        loadData(getDefaultPageOne());
    }

    /**
     * The back button finishes the activity. The right button refreshes the menu's target id when
     * a question is loaded, then drops the share and praise menu below the button.
     */
    private void setupToolbar() {
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarRight(R.drawable.nav_menu_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (question != null) {
                    shareMenu.setTargetId(question.getSmAskQuestionId());
                }
                shareMenu.showAsDropDown(v);
            }
        });
    }

    /**
     * After a successful share, a blocking dialog is shown, page one is reloaded and a points
     * request is sent. The server's message is shown as a toast, and the dialog closes when that
     * request completes. A failed share does nothing.
     */
    private class ShareResultListener implements ThirdShareManager.OnShareResultListener {

        @Override
        public void onSuccess(SHARE_MEDIA platform) {
            final Dialog dialog = new SmDefaultDialog.Builder(FunTestDetailActivity.this).cancelOutside(false).show();
            setNowPage(getDefaultPageOne());
            loadData(getNowPage());
            NetManagers.getPostModelImpl().addPointAfterShare(userId, question.getSmAskQuestionId(), new ResultUICallback(FunTestDetailActivity.this) {
                @Override
                public void onNext(Object o) {
                    ReturnJson returnJson = (ReturnJson) o;
                    showPointResult(returnJson);
                }

                private void showPointResult(ReturnJson returnJson) {
                    String info = returnJson.getContent();
                    SmToast.showToast(FunTestDetailActivity.this, info);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onFailed(Throwable e) {

        }
    }

    @Override
    protected void loadData(final int page) {
        if (page == getDefaultPageOne()) {
            ApiCallback callback = new ApiCallback<SmAskQuestionJson>(FunTestDetailActivity.this) {
                @Override
                public void _onResponse(okhttp3.Call call, SmAskQuestionJson o) throws IOException {
                    SmAskQuestionJson responseQuestion = (SmAskQuestionJson) o;
                    handleQuestion(call, responseQuestion);
                }

                public void handleQuestion(okhttp3.Call call, SmAskQuestionJson responseQuestion) throws IOException {
                    // When a question already exists, for example one from the "data" extra, its
                    // share URL, image and text overwrite the response's values before the
                    // response becomes the current question.
                    if (question != null) {
                        responseQuestion.setShareurl(question.getShareurl());
                        responseQuestion.setShareimg(question.getShareimg());
                        responseQuestion.setSharecontent(question.getSharecontent());
                    }
                    question = responseQuestion;
                    // bindQuestion runs first so replyTemp and stId are set before the adapters
                    // are rebuilt. replyAdapter must exist by the next statement, and it is
                    // created in createVLayoutSubAdapters.
                    bindQuestion();
                    FunTestDetailActivity.this.initRecyclerViewWithVLayout();
                    replyAdapter.addDataList(responseQuestion.getSmAskReplyJsons());
                    getLoadingViewManager().dismiss();
                }
            };
            // Kind 7 always sends the fortune request, even if the fortune extras are -1. Kind 8
            // sends it only when both are set. For example, kind 8 with fortuneType -1 falls
            // through to the plain request by userId and stId.
            if (kind == KIND_7) {
                netClient.request5Ints(FunTestDetailActivity.this, userId, 7, fortuneTimeType, fortuneType, 0, callback);
            } else if (kind == KIND_8 && fortuneTimeType != -1 && fortuneType != -1) {
                netClient.request5Ints(FunTestDetailActivity.this, userId, 8, fortuneTimeType, fortuneType, 0, callback);
            } else {
                netClient.requestTwoInts(FunTestDetailActivity.this, userId, stId, callback);
            }
        } else {
            // unShowDefaultMessage suppresses the callback's default message, and the page's
            // replies are appended after those already shown.
            NetManagers.getModeImpl().getStarsignTarotReplys(userId, stId, page,
                    new ResultListUICallback(FunTestDetailActivity.this) {
                        @Override
                        public void onNext(Object o) {
                            List<SmAskReplyJson> replyJsons = (List<SmAskReplyJson>) o;
                            handleReplies(replyJsons);
                        }

                        public void handleReplies(List<SmAskReplyJson> replyJsons) {
                            replyAdapter.addDataList(replyJsons);
                        }
                    }.unShowDefaultMessage());
        }
    }

    /**
     * Binds the question to the toolbar title, stId, share menu and reply template. Share
     * information is replaced only when the share text, URL and image are all non-empty.
     */
    private void bindQuestion() {
        setToolBarTitle(question.getAskTitle());
        stId = question.getSmAskQuestionId();
        if (!TextUtils.isEmpty(question.getSharecontent()) && !TextUtils.isEmpty(question.getShareurl()) && !TextUtils.isEmpty(question.getShareimg())) {
            shareMenu.setShareInformation(question.getAskTitle(), question.getSharecontent(), question.getShareurl());
        }
        int isMyFavorites = question.getIsMyFavorites();
        shareMenu.setPraiseStatus(question.getIsCz());
        // Only the value 1 marks the question as a favorite, and any other value shows it as not
        // favorited.
        shareMenu.setFavorited(1 == isMyFavorites);
        shareMenu.setTargetId(question.getSmAskQuestionId());
        shareMenu.setShareResultListener(new ShareResultListener());
        // The same instance is reused across reloads, so the reference checks against replyTemp in
        // the listeners keep matching what the panel holds.
        if (replyTemp == null) {
            replyTemp = new ReplyTempBean();
        }
        // A fixed placeholder name for the top-level reply target. Without a login user, the user
        // id and type stay as they were on the previous bind.
        replyTemp.setUserName("(新楼层)");
        if (getLoginUser() != null) {
            replyTemp.setAppUserId(getLoginUser().getUserId());
            replyTemp.setAppUserType(getLoginUser().getAppraiseType());
        }
        replyTemp.setStId(question.getSmAskQuestionId());
        replyTemp.setToappuser(question.getAppuserId());
        // Replies sent through this template have parent id 0 and are addressed to the question's
        // author.
        replyTemp.setParentsId(0);
        replyPanel.setReplyTemp(replyTemp);
    }

    /**
     * Each sub-adapter is created once. Every rebuild clears it and refills it with the current
     * question, so the same instances serve all reloads.
     */
    private SmReplyAdapter replyAdapter;
    private RecyclerView.OnScrollListener scrollListener;
    AskQuestionAdapter questionHeaderAdapter;
    TestResultAdapter testResultAdapter;
    RingShareAdapter shareEntryAdapter;
    InfoAdapter infoAdapter;

    @Override
    protected void createVLayoutSubAdapters(List list) {
        if(questionHeaderAdapter == null) {
            questionHeaderAdapter = new AskQuestionAdapter(this);
        }
        questionHeaderAdapter.cleanData();
        questionHeaderAdapter.addData(question);
        list.add(questionHeaderAdapter);
        if(testResultAdapter == null) {
            testResultAdapter = new TestResultAdapter(this, kind);
        }
        // The result adapter is filled even for kinds that do not show it, and it is always linked
        // to the share adapter below.
        testResultAdapter.cleanData();
        testResultAdapter.addData(question);
        // The result row has a layout for the tarot, test and mental-exam kinds only; any other
        // kind (the fortunes 7 and 8 among them) shows its question without it.
        if (kind == KIND_TAROT || kind == KIND_TEST || kind == KIND_MENTAL_EXAM) {
            list.add(testResultAdapter);
        }
        if(shareEntryAdapter == null) {
            shareEntryAdapter = new RingShareAdapter(this);
        }
        // The share entry is listed only when there is share text. The result adapter still
        // receives the same share adapter and toggles its button regardless.
        if(!TextUtils.isEmpty(question.getSharecontent())) {
            shareEntryAdapter.cleanData();
            shareEntryAdapter.setShareAction("我要分享", null);
            shareEntryAdapter.addData(question);
            list.add(shareEntryAdapter);
        }
        testResultAdapter.setShareAdapter(shareEntryAdapter);
        if(infoAdapter == null) {
            infoAdapter = new InfoAdapter(this);
        }
        infoAdapter.cleanData();
        infoAdapter.addData(question);
        list.add(infoAdapter);
        if (replyAdapter == null) {
            replyAdapter = new SmReplyAdapter(this, getLoginUser());
        }
        // The reply list is emptied here. The first page's replies are added afterwards by
        // loadData's question callback.
        replyAdapter.cleanData();
        replyAdapter.setReplyWithJustFaceManager(replyPanel);
        replyAdapter.setSmQuesJson(question);
        list.add(replyAdapter);
        // Text the list shows while the reply section has no entries.
        vLayoutAdater.setNoDataMsg("您是第一个，快来抢楼吧~");
        if(scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (replyPanel != null && replyPanel.getReplyTemp() != replyTemp) {
                            replyPanel.setReplyTemp(replyTemp);
                        }
                    }
                }
            };
        }
        // Removing before adding keeps a single registration of this listener, however many times
        // the adapters are rebuilt.
        if(recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onLoadDataCompleted() {
        super.onLoadDataCompleted();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
            }
        }, 500);
        if (recyclerView != null && onScrollListener != null) {
            onScrollListener.setLoadingData(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 22) {
            setNowPage(getDefaultPageOne());
            loadData(getDefaultPageOne());
        }
    }

    /**
     * 塔罗牌的适配器
     */
    private class TarotCardAdapter extends BaseRVAdapter<Tarot> {

        private Activity activity;

        public TarotCardAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tarot, parent, false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            // Binds one tarot image. Values that are neither empty nor full URLs get a fixed base
            // prefix.
            SparseArrayViewHolder sHolder = (SparseArrayViewHolder) holder;
            ImageView ivCard = (ImageView) sHolder.getView(R.id.item_tarot_iv);
            Tarot tarot = getData().get(position);
            String tarotimage = tarot.getTarotimage();
            // Only values starting with "http:" or "https:" count as full URLs. An empty value
            // passes through unchanged.
            if (!TextUtils.isEmpty(tarotimage) && !tarotimage.startsWith("http:")
                    && !tarotimage.startsWith("https:")) {
                // Values that already contain "media" get only the base prefix. Others get the
                // base plus "media/", so "a/b.png" becomes base + "media/a/b.png".
                if (tarotimage.contains("media")) {
                    tarotimage = "http://test.example/sm/" + tarotimage;
                } else {
                    tarotimage = "http://test.example/sm/media/" + tarotimage;
                }
            }
            ImageLoader.getInstance().load(activity, tarotimage, R.drawable.icon_default, ivCard);
        }
    }

    /**
     * 题目结果的适配器
     */
    private class TestResultAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        /**
         * Id of the last radio button whose check was acted on. It is shared by every topic view,
         * and a check event with the same id is ignored.
         */
        private int lastCheckedId = -1;
        private Activity activity;
        private int kind;
        private List<ExamTopic> examTopics;
        private List<AnswerJson> answers;
        private RingShareAdapter shareAdapter;
        private SmProgressDialog progressDialog;
        /**
         * Whether the user has reached a result. The bind code, flip listeners, click listener and
         * exam callback all read or set it, and each retest action resets it to false before
         * rebinding.
         */
        private boolean answered;
        /**
         * Set on every bind and read later by the card listeners and by exam submission, so they
         * always see the last bound question.
         */
        private SmAskQuestionJson currentQuestion;

        public TestResultAdapter(Activity activity, int kind) {
            this.activity = activity;
            this.kind = kind;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final SparseArrayViewHolder sHolder = (SparseArrayViewHolder) holder;
            currentQuestion = getData().get(position);
            if (currentQuestion != null) {
                if (shareAdapter != null) {
                    shareAdapter.setShareButtonVisibility(View.GONE);
                }
                switch (kind) {
                    case KIND_TAROT:
                        // A tarot question without cards leaves the row untouched.
                        if (currentQuestion.getTarots() == null) {

                        } else {
                            // Every bind turns the three cards back to their back image. The
                            // result section is visible only while answered is true.
                            sHolder.getView(R.id.ll_tarot_result).setVisibility(answered ? View.VISIBLE : View.GONE);
                            sHolder.getView(R.id.ll_tarot_test).setVisibility(View.VISIBLE);
                            sHolder.getView(R.id.ll_tarot_new_rv).setVisibility(View.GONE);
                            final RotateTarotImageView cardFirst = (RotateTarotImageView) sHolder.getView(R.id.rtiv_first);
                            cardFirst.setVisibility(View.VISIBLE);
                            cardFirst.setImageResource(R.drawable.ic_tarot);
                            final RotateTarotImageView cardSecond = (RotateTarotImageView) sHolder.getView(R.id.rtiv_second);
                            cardSecond.setVisibility(View.VISIBLE);
                            cardSecond.setImageResource(R.drawable.ic_tarot);
                            final RotateTarotImageView cardThird = (RotateTarotImageView) sHolder.getView(R.id.rtiv_third);
                            cardThird.setVisibility(View.VISIBLE);
                            cardThird.setImageResource(R.drawable.ic_tarot);
                            // One click listener serves all three cards. Each flip listener
                            // carries its card's index (0, 1, 2), which selects the matching entry
                            // of the tarot list.
                            TarotClickListener tarotClickListener = new TarotClickListener();
                            tarotClickListener.bindCards(cardFirst, cardSecond, cardThird);
                            cardFirst.setOnClickListener(tarotClickListener);
                            cardSecond.setOnClickListener(tarotClickListener);
                            cardThird.setOnClickListener(tarotClickListener);
                            cardFirst.setFlipListener(new TarotFlipListener(sHolder), 0);
                            cardSecond.setFlipListener(new TarotFlipListener(sHolder), 1);
                            cardThird.setFlipListener(new TarotFlipListener(sHolder), 2);
                            if (shareAdapter != null) {
                                shareAdapter.setShareButtonVisibility(View.VISIBLE);
                                // Retesting clears answered and rebinds this position, which puts
                                // all three cards face down again.
                                shareAdapter.setShareAction("重新测试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        answered = false;
                                        notifyItemChanged(position);
                                    }
                                });
                            }
                        }
                        break;
                    case KIND_TEST:
                        // All of the question's cards are shown in a two-column grid. Tapping one
                        // collapses the grid to that single card and shows its moral.
                        sHolder.getView(R.id.ll_tarot_test).setVisibility(View.GONE);
                        sHolder.getView(R.id.ll_tarot_result).setVisibility(answered ? View.VISIBLE : View.GONE);
                        final RecyclerView tarotRecyclerView = (RecyclerView) sHolder.getView(R.id.ll_tarot_new_rv);
                        tarotRecyclerView.setVisibility(View.VISIBLE);
                        final TarotCardAdapter tarotAdapter = new TarotCardAdapter(activity);
                        tarotAdapter.addDataList(currentQuestion.getTarots());
                        tarotAdapter.unShowFooterView();

                        tarotRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                        tarotRecyclerView.setHasFixedSize(true);
                        tarotRecyclerView.setNestedScrollingEnabled(false);
                        tarotRecyclerView.setAdapter(tarotAdapter);
                        tarotAdapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
                            @Override
                            public void onClick(RecyclerView.ViewHolder holder, int position) {
                                // Once the grid shows a single card, further taps are ignored.
                                if (tarotAdapter.getData().size() == 1) {
                                    return;
                                }
                                Tarot tarot = tarotAdapter.getData().get(position);
                                // A one-column grid lets the single remaining card take the full
                                // width.
                                tarotRecyclerView.setLayoutManager(new GridLayoutManager(activity, 1));
                                tarotAdapter.cleanData();
                                tarotAdapter.addData(tarot);
                                tarotAdapter.notifyDataSetChanged();
                                // Name, related words and horoscope are filled only by the tarot
                                // flip path, so here they are hidden and only the moral is shown.
                                sHolder.getView(R.id.tv_tarot_name).setVisibility(View.GONE);
                                sHolder.getView(R.id.tv_tarot_related_word).setVisibility(View.GONE);
                                sHolder.getView(R.id.tv_tarot_horoscope).setVisibility(View.GONE);
                                sHolder.setText(R.id.tv_tarot_des, tarot.getMoral());
                                sHolder.getView(R.id.ll_tarot_result).setVisibility(View.VISIBLE);
                                answered = true;
                                if (shareAdapter != null) {
                                    shareAdapter.setShareButtonVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Retesting rebinds this position, which builds a new card adapter holding
                        // every card in the two-column grid.
                        if (shareAdapter != null) {
                            shareAdapter.setShareButtonVisibility(View.VISIBLE);
                            shareAdapter.setShareAction("重新测试", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    answered = false;
                                    notifyItemChanged(position);
                                }
                            });
                        }
                        break;
                    case KIND_MENTAL_EXAM:
                        Exam exam = currentQuestion.getExam();
                        if (exam != null) {
                            examTopics = exam.getExamTopics();
                            // The topic count is formatted into the string resource. For example,
                            // an exam with 5 topics shows 5.
                            sHolder.setText(R.id.tv_topic_count, String.format(activity.getResources().getString(R.string.str_mental_exam_topic_count), "" + examTopics.size()));
                            // While unanswered, the collected answers are reset and only the first
                            // topic is shown. Topics are then shown one at a time in the same
                            // layout.
                            if (!answered) {
                                sHolder.getView(R.id.ll_exam_result).setVisibility(View.GONE);
                                sHolder.getView(R.id.ll_exam_topic).setVisibility(View.VISIBLE);
                                answers = new ArrayList<AnswerJson>();
                                LinearLayout topicLayout = (LinearLayout) sHolder.getView(R.id.ll_topic);
                                topicLayout.removeAllViews();
                                View topicView = createTopicView(sHolder, examTopics.get(0));
                                topicLayout.addView(topicView);
                            } else {
                                sHolder.getView(R.id.ll_exam_topic).setVisibility(View.GONE);
                                sHolder.getView(R.id.ll_exam_result).setVisibility(View.VISIBLE);
                            }
                            if (shareAdapter != null) {
                                // Retesting rebinds item 0, which is this adapter's only item
                                // because each rebuild adds exactly one question.
                                shareAdapter.setShareAction("重新测试", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        answered = false;
                                        notifyItemChanged(0);
                                    }
                                });
                                shareAdapter.setShareButtonVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            int res = 0;
            switch (kind) {
                case KIND_TAROT:
                case KIND_TEST:
                    res = R.layout.activity_tarot_header2_tarot;
                    break;
                case KIND_MENTAL_EXAM:
                    res = R.layout.activity_tarot_header2_exam;
                    break;
            }
            return res;
        }

        /**
         * Called on every adapter rebuild, so the retest button always goes to the share entry
         * currently in the list.
         */
        public void setShareAdapter(RingShareAdapter shareAdapter) {
            this.shareAdapter = shareAdapter;
        }

        /**
         * Reacts to a finished card flip. The first card turned face up while unanswered reveals
         * its details, and turning a card back hides a visible result and clears answered.
         */
        private class TarotFlipListener implements RotateTarotImageView.OnFlipListener {

            SparseArrayViewHolder holder;

            public TarotFlipListener(SparseArrayViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onFlipFinished(boolean front, int index) {
                // The first face-up flip sets answered, so later flips leave the shown card's text
                // in place.
                if (front && !answered) {
                    Tarot tarot = currentQuestion.getTarots().get(index);
                    if (kind == KIND_TAROT) {
                        if (tarot == null) {

                        } else {
                            holder.getView(R.id.tv_tarot_name).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_tarot_related_word).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_tarot_horoscope).setVisibility(View.VISIBLE);
                            // A tarot kind of 1 is labeled upright, and any other value is labeled
                            // reversed.
                            String nameKind = String.format(activity.getResources().getString(R.string.str_tarot_name_kind), tarot.getTarotname(), tarot.getKind() == 1 ? "正位" : "逆位");
                            holder.setText(R.id.tv_tarot_name, nameKind);
                            String relatedWord = String.format(activity.getResources().getString(R.string.str_tarot_relatedwords), tarot.getRelatedwords());
                            holder.setText(R.id.tv_tarot_related_word, relatedWord);
                            String horoscope = String.format(activity.getResources().getString(R.string.str_tarot_horoscope), tarot.getHoroscope());
                            holder.setText(R.id.tv_tarot_horoscope, horoscope);
                            holder.setText(R.id.tv_tarot_des, tarot.getMoral());
                            holder.getView(R.id.ll_tarot_result).setVisibility(View.VISIBLE);
                        }
                    }
                    // answered becomes true even when the card is null, so later flips and clicks
                    // are ignored until a retest.
                    answered = true;
                } else if (!front) {
                    // Only a visible result is hidden, so a back flip with no result shown leaves
                    // answered unchanged.
                    if (holder.getView(R.id.ll_tarot_result).getVisibility() == View.VISIBLE) {
                        holder.getView(R.id.ll_tarot_result).setVisibility(View.GONE);
                        answered = false;
                    }
                }
            }
        }

        /**
         * Builds one topic view with its number, text and one radio button per option. The topic
         * is stored as the group's tag and each option as its button's tag, so the check listener
         * can recover both.
         */
        private View createTopicView(final SparseArrayViewHolder holder, ExamTopic examTopic) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_starsign_tarot_mental_exam_topic, null, false);
            TextView textView = (TextView) view.findViewById(R.id.tv_topic_num);
            textView.setText(String.format(activity.getResources().getString(R.string.str_mental_exam_topic_num), "" + examTopic.getNumber()));
            int lineCount = textView.getLineCount();
            com.orhanobut.logger.Logger.d("lineCount " + lineCount);
            com.orhanobut.logger.Logger.d("dfd " + textView.getLineHeight() * lineCount);
            textView = (TextView) view.findViewById(R.id.tv_topic_content);
            textView.setText("" + examTopic.getContent());
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_topic_option);
            radioGroup.setTag(examTopic);
            List<ExamTopicOption> examTopicOptions = examTopic.getExamTopicOptions();
            // With 8 dp as the unit, each option is 40 dp tall with an 8 dp top margin and 8 dp
            // left padding. At density 2 that is 16 px, so each option is 80 px tall.
            int rbMargin = DensityUtil.dpToPx(activity, 8.0F);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, rbMargin * 5);
            layoutParams.setMargins(0, rbMargin, 0, 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            RadioButton radioButton;
            for (ExamTopicOption examTopicOption : examTopicOptions) {
                radioButton = new RadioButton(activity);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setBackgroundResource(R.drawable.shape_starsign_tarot_mental_exam_topic_option_bg);
                // A transparent button drawable hides the radio circle, and the check indicator is
                // drawn as the left compound drawable instead.
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.account_type_check), null, null, null);
                radioButton.setPadding(rbMargin, 0, 0, 0);
                radioButton.setCompoundDrawablePadding(rbMargin);
                radioButton.setTag(examTopicOption);
                radioButton.setText(examTopicOption.getByname() + "." + examTopicOption.getContent());
                radioButton.setTextColor(Color.parseColor("#686868"));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                radioGroup.addView(radioButton);
            }
            // A new check finds the topic's index and the option, packs them into a Message, and
            // runs handleOptionSelected 300 ms later. The checked option stays visible for that
            // time before the next topic replaces it.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId != lastCheckedId) {
                        ExamTopic examTopic = (ExamTopic) group.getTag();
                        // The topic's position in the list, which handleOptionSelected uses for
                        // the next-topic step when the option has no jump.
                        final int index = examTopics.indexOf(examTopic);
                        View viewChecked = group.findViewById(checkedId);
                        if (viewChecked != null) {
                            ExamTopicOption examTopicOption = (ExamTopicOption) viewChecked.getTag();
                            if (examTopicOption != null) {
                                com.orhanobut.logger.Logger.d("examTopicOption " + examTopicOption.getByname() + "." + examTopicOption.getContent());
                                final Message message = new Message();
                                message.what = 8;
                                message.arg1 = index;
                                Bundle data = new Bundle();
                                data.putSerializable("examTopic", examTopic);
                                data.putSerializable("examTopicOption", examTopicOption);
                                message.setData(data);
                                group.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleOptionSelected(holder, message);
                                    }
                                }, 300);
                                // Updated only after an option was found and scheduled, so a check
                                // that found nothing is not recorded.
                                lastCheckedId = checkedId;
                            }
                        }
                    }
                }
            });
            return view;
        }

        /**
         * 记录答案后，选项的jump有值则跳到对应题目，无值则跳到下一题；
         * 目标题目不存在或jump无效时交卷。
         */
        private void handleOptionSelected(SparseArrayViewHolder holder, Message message) {
            // Example with 5 topics: answering index 4 with no jump gives 5, which is not below 5,
            // so the answers are submitted. A jump of "3" gives index 2. A jump of "0" or of "x"
            // submits at once.
            Bundle data = message.getData();
            ExamTopic examTopic = (ExamTopic) data.getSerializable("examTopic");
            ExamTopicOption examTopicOption = (ExamTopicOption) data.getSerializable("examTopicOption");
            int index = message.arg1;
            AnswerJson answer = new AnswerJson(examTopic.getExamtopicid(), examTopic.getNumber(), examTopicOption.getNumber(), examTopicOption.getExamtopicoptionid());
            // Answers are kept in the order given. Jumps can skip topics, so the list may hold
            // fewer entries than there are topics.
            answers.add(answer);
            String jump = examTopicOption.getJump();
            int nextIndex;
            if (TextUtils.isEmpty(jump)) {
                nextIndex = index + 1;
                if (nextIndex >= 0 && nextIndex < examTopics.size()) {
                    LinearLayout topicLayout = (LinearLayout) holder.getView(R.id.ll_topic);
                    topicLayout.removeAllViews();
                    View topicView = createTopicView(holder, examTopics.get(nextIndex));
                    topicLayout.addView(topicView);
                } else {
                    progressDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    // The exam id and the answers as a JSON array are submitted behind a
                    // non-cancelable progress dialog. ExamAnswerCallback closes it and shows the
                    // result.
                    netClient.requestMixedPair(activity, userId, currentQuestion.getExam().getExamid(), new Gson().toJson(answers), 1, new ExamAnswerCallback(holder));
                }
            } else {
                try {
                    nextIndex = Integer.parseInt(jump);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    progressDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    netClient.requestMixedPair(activity, userId, currentQuestion.getExam().getExamid(), new Gson().toJson(answers), 1, new ExamAnswerCallback(holder));
                    return;
                }
                // The jump value is a 1-based topic number, and subtracting one turns it into a
                // list index.
                nextIndex -= 1;
                if (nextIndex >= 0 && nextIndex < examTopics.size()) {
                    LinearLayout topicLayout = (LinearLayout) holder.getView(R.id.ll_topic);
                    topicLayout.removeAllViews();
                    View topicView = createTopicView(holder, examTopics.get(nextIndex));
                    topicLayout.addView(topicView);
                } else {
                    progressDialog = new SmProgressDialog.Builder(activity).setCancelable(false).show();
                    netClient.requestMixedPair(activity, userId, currentQuestion.getExam().getExamid(), new Gson().toJson(answers), 1, new ExamAnswerCallback(holder));
                }
            }
        }

        /**
         * Handles the exam submission. A non-null result is shown in place of the topics and sets
         * answered. A failure shows a toast, and finishing always closes the progress dialog.
         */
        private class ExamAnswerCallback extends ApiCallback<ExamResult> {

            private SparseArrayViewHolder holder;

            @Override
            public void _onResponse(okhttp3.Call call, ExamResult o) throws IOException {
                ExamResult result = (ExamResult) o;
                onResultLoaded(call, result);
            }

            public ExamAnswerCallback(SparseArrayViewHolder holder) {
                this.holder = holder;
            }

            public void onResultLoaded(okhttp3.Call call, ExamResult examResult) throws IOException {
                // With a null result the topic section stays on screen, and answered stays false.
                if (examResult != null) {
                    holder.setText(R.id.tv_exam_result_content, examResult.getContent());
                    holder.getView(R.id.ll_exam_result).setVisibility(View.VISIBLE);
                    holder.getView(R.id.ll_exam_topic).setVisibility(View.GONE);
                    answered = true;
                }
            }

            @Override
            public void _onFailure(okhttp3.Call call, Throwable e) {
                super._onFailure(call, e);
                Toast.makeText(activity, "答案获取失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void _onFinished() {
                super._onFinished();
                // progressDialog is one shared field, so this closes the dialog from the latest
                // submission.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * A tap on a card flips it to its own tarot image: the first card to index 0, the second
         * to 1, the third to 2. The other two cards are animated to visible.
         */
        private class TarotClickListener implements View.OnClickListener {

            RotateTarotImageView cardFirst;
            RotateTarotImageView cardSecond;
            RotateTarotImageView cardThird;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rtiv_first:
                        // Taps are ignored once answered is true, until a retest rebinds the row.
                        if (!answered) {
                            final Tarot tarot = currentQuestion.getTarots().get(0);
                            cardFirst.setRotated(false);
                            cardFirst.flipToImage(tarot.getTarotimage());
                            cardSecond.animateVisibility(View.VISIBLE);
                            cardThird.animateVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rtiv_second:
                        if (!answered) {
                            final Tarot tarot = currentQuestion.getTarots().get(1);
                            cardSecond.setRotated(false);
                            cardSecond.flipToImage(tarot.getTarotimage());
                            cardThird.animateVisibility(View.VISIBLE);
                            cardFirst.animateVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.rtiv_third:
                        if (!answered) {
                            final Tarot tarot = currentQuestion.getTarots().get(2);
                            cardThird.setRotated(false);
                            cardThird.flipToImage(tarot.getTarotimage());
                            cardSecond.animateVisibility(View.VISIBLE);
                            cardFirst.animateVisibility(View.VISIBLE);
                        }
                        break;
                }
            }

            /**
             * Must be called before any click is handled. The bind code does this right after
             * creating the listener.
             */
            public void bindCards(RotateTarotImageView first, RotateTarotImageView second, RotateTarotImageView third) {
                cardFirst = first;
                cardSecond = second;
                cardThird = third;
            }
        }
    }

    /**
     * Shows the question's reply and view counts in one row. The row is sticky at the start, so it
     * stays pinned at the top once scrolled past.
     */
    class InfoAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        private Activity activity;

        public InfoAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
            SmAskQuestionJson askQuestion = getData().get(position);
            // The string resources are formatted with the reply count and the look count of the
            // bound question.
            String comments = String.format(activity.getResources().getString(R.string.information_detail_comments), askQuestion.getReplyCount());
            String views = String.format(activity.getResources().getString(R.string.information_detail_views), askQuestion.getLookCount());
            viewHolder.setText(R.id.tv_comments, comments).setText(R.id.tv_views, views);
        }

        @Override
        public com.alibaba.android.vlayout.LayoutHelper onCreateLayoutHelper() {
            StickyLayoutHelper helper = new StickyLayoutHelper();
            // Sticky at the start means the row pins to the top edge, not the bottom.
            helper.setStickyStart(true);
            return helper;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.activity_information_item_tab;
        }
    }
}
