/*
 * Shows one contest question as a list: an HTML description, a quiz that shows one question at a
 * time, an optional share row, a sticky reply count and a paged reply list. The user can reply,
 * answer and share from this screen. initViewsAndEvents works out the question id and makes a
 * first detail request through SmDataProvider; when that request completes, loadData runs a second
 * detail request for page one. Each detail load replaces question, rebinds the toolbar and the
 * default reply target, and rebuilds the section adapters before adding replies. ExamAdapter keeps
 * the quiz progress, submits every answer once the last question is chosen, then switches to
 * showing per-question results.
 */
package com.galbedex.sm.ui.views.test;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.alibaba.android.vlayout.layout.StickyLayoutHelper;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.AnswerJson;
import com.galbedex.base.dao.entity.Exam;
import com.galbedex.base.dao.entity.ExamTopic;
import com.galbedex.base.dao.entity.ExamTopicOption;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.SmRingReturnJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.RingShareAdapter;
import com.galbedex.sm.ui.adapter.SmReplyAdapter;
import com.galbedex.sm.ui.util.ReplyPanel;
import com.umeng.socialize.bean.SHARE_MEDIA;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingDetailActivity extends BaseListActivity {
    ImageButton leftButton;
    ImageButton rightButton;
    TextView titleView;
    RecyclerView recyclerView;
    PtrFrameLayout ptrLayout;

    @InjectParam(key = "qid")
    String qidParam;
    private ReplyPanel replyHelper;
    /**
     * Id of the question shown; 0 means none could be resolved, and the screen then shows an empty
     * state and makes no request.
     */
    private int questionId;
    private SmReplyAdapter replyAdapter;
    /**
     * Latest detail model; each detail response replaces it, carrying over the share fields of the
     * previous instance.
     */
    private SmAskQuestionJson question;
    /**
     * Measured height of the header WebView, kept so a rebuilt header row opens at its last size
     * instead of collapsing while the HTML reloads.
     */
    private int headerHeight;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ring_detail;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents() {
        Router.injectParams(this);
        leftButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        titleView = (TextView) findViewById(R.id.tv_topbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.ring_detail_rv);
        ptrLayout = (PtrFrameLayout) findViewById(R.id.ring_detail_ptr);
        // The id is resolved in order: an int "qid" extra, then the injected string qidParam, then
        // the id of a serialized "data" question, which overrides both. Example: a string extra
        // "42" gives getIntExtra 0, so qidParam is parsed to 42.
        questionId = getIntent().getIntExtra("qid", 0);
        if (questionId == 0)
            questionId = StringUtils.integerValueOf(qidParam, 0);
        question = (SmAskQuestionJson) getIntent().getSerializableExtra("data");
        if (question != null)
            questionId = question.getSmAskQuestionId();
        if (questionId == 0) {
            getLoadingViewManager().loading_empty("资讯加载错误");
            return;
        }
        // Nothing below runs for a zero id, so the listeners, reply panel and requests exist only
        // for a valid question.
        setPtrFrameLayout(ptrLayout);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightButton.setImageResource(R.drawable.nav_icon_shoucang_);
        // The panel keeps its own reply target; tempReply holds the default top-level target that
        // is put back after a submit or a scroll.
        replyHelper = new ReplyPanel(this, getContentView());
        replyHelper.setOnSubmitListener(new ReplyPanel.SubmitListener() {
            @Override
            public void onSubmit() {
                if (tempReply != null)
                    replyHelper.setReplyTemp(tempReply);
                refreshData();
            }
        });
        // Starting a drag puts the panel back on the top-level reply target, dropping any target
        // set by tapping a specific reply.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (tempReply != null)
                        replyHelper.setReplyTemp(tempReply);
                    replyHelper.resetReplyState();
                }
            }
        });
        // A logged-out user is sent as user id 0. This first detail request fills the screen, and
        // its onComplete then starts loadData for page one.
        SmDataProvider.getInstance()
                .getStarsignTarotDetailAndReplys(null,
                        getLoginUser() != null ? getLoginUser().getUserId() : 0, questionId,
                        getDefaultPageOne(), new ResultUICallback() {
                            @Override
                            public void onNext(Object o) {
                                onDetailLoaded((SmAskQuestionJson)o);
                            }

                            // Share text, image and url taken from the intent's question are
                            // copied onto the new model so they survive the replacement.
                            // initRecyclerViewWithVLayout must run before addDataList because
                            // replyAdapter is only assigned in createVLayoutSubAdapters.
                            public void onDetailLoaded(SmAskQuestionJson data) {
                                if (question != null) {
                                    data.setSharecontent(question.getSharecontent());
                                    data.setShareimg(question.getShareimg());
                                    data.setShareurl(question.getShareurl());
                                }
                                question = data;
                                bindQuestion();
                                initRecyclerViewWithVLayout();
                                replyAdapter.addDataList(question.getSmAskReplyJsons());
                                onLoadCacheSuccess();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // Runs after the first request finishes, so a second page-one
                                // detail request replaces what it showed.
                                loadData(getDefaultPageOne());
                            }
                        }.unShowDefaultMessage());
    }

    /**
     * Builds the default reply target: a new top-level floor (parent id 0) on this question,
     * addressed to the question's author, sent as the logged-in user or as id 0 and type 0 when
     * logged out.
     */
    private void bindQuestion() {
        setToolBarTitle(question.getAskTitle());
        rightButton.setImageResource(question.getIsMyFavorites() == 1 ? R.drawable.nav_icon_shoucang_press_
                : R.drawable.nav_icon_shoucang_);
        ReplyTempBean bean = new ReplyTempBean();
        bean.setUserName("(新楼层)");
        bean.setAppUserId(getLoginUser() == null ? 0 : getLoginUser().getUserId());
        bean.setAppUserType(getLoginUser() == null ? 0 : getLoginUser().getAppraiseType());
        bean.setParentsId(0);
        bean.setStId(question.getSmAskQuestionId());
        bean.setToappuser(question.getAppuserId());
        replyHelper.setReplyTemp(bean);
        tempReply = bean;
    }

    /**
     * Default top-level reply target from the last bindQuestion; null until a detail load has
     * bound it.
     */
    private ReplyTempBean tempReply;

    /**
     * Builds the list sections from the current question in display order: header, quiz, share row
     * (only when share text exists), sticky comment count, then replies. Because replyAdapter is
     * recreated here, replies are added to it only after each rebuild.
     */
    @Override
    protected void createVLayoutSubAdapters(List l) {
        QuestionHeaderAdapter adapter = new QuestionHeaderAdapter();
        adapter.addData(question);
        l.add(adapter);
        ExamAdapter ea = new ExamAdapter();
        Exam e = question.getExam();
        if (e != null)
            ea.addData(e);
        // Results already on the question put the quiz section straight into result mode, so a
        // user who has answered sees results instead of questions.
        if (question.getArenalist() != null)
            ea.setResults(question.getArenalist());
        l.add(ea);
        if (!TextUtils.isEmpty(question.getSharecontent())) {
            RingShareAdapter shareAdapter = new RingShareAdapter(this);
            shareAdapter.setShareAction("分享查看答案", null);
            shareAdapter.addData(question);
            l.add(shareAdapter);
        }
        CommentCountAdapter commentCountAdapter = new CommentCountAdapter();
        commentCountAdapter.addData(question);
        l.add(commentCountAdapter);
        replyAdapter = new SmReplyAdapter(this, getLoginUser());
        replyAdapter.setReplyWithJustFaceManager(replyHelper);
        l.add(replyAdapter);
    }

    @Override
    protected void loadData(final int page) {
        int uid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        // Page one reloads the whole detail and rebuilds every section; any other page fetches
        // only that page of replies and appends it to replyAdapter.
        if (page == getDefaultPageOne()) {
            NetManagers.getModeImpl()
                    .getStarsignTarotDetailAndReply(uid, questionId, new ResultUICallback(this) {
                        @Override
                        public void onNext(Object o) {
                            onDetailLoaded((SmAskQuestionJson)o);
                        }

                        public void onDetailLoaded(SmAskQuestionJson data) {
                            if (question != null) {
                                data.setSharecontent(question.getSharecontent());
                                data.setShareimg(question.getShareimg());
                                data.setShareurl(question.getShareurl());
                            }
                            question = data;
                            bindQuestion();
                            initRecyclerViewWithVLayout();
                            replyAdapter.addDataList(question.getSmAskReplyJsons());
                        }
                    }.unShowDefaultMessage());
        }else {
            NetManagers.getModeImpl()
                    .getStarsignTarotReplys(uid, questionId, page, new ResultUICallback(this) {
                        @Override
                        public void onNext(Object o) {
                            onRepliesLoaded((List< SmAskReplyJson >)o);
                        }

                        public void onRepliesLoaded(List<SmAskReplyJson> replies) {
                            replyAdapter.addDataList(replies);
                        }
                    }.unShowDefaultMessage());
        }
    }

    /**
     * Single-row section for the question's author, time, title and HTML description; it reads the
     * one SmAskQuestionJson added by createVLayoutSubAdapters.
     */
    private class QuestionHeaderAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SparseArrayViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.activity_ring_header_exam, parent, false));
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder h = (SparseArrayViewHolder)holder;
            SmAskQuestionJson data = getData().get(position);
            h.setText(R.id.tv_title, data.getAskTitle())
                    .setText(R.id.tv_user_name, data.getUserName())
                    .setText(R.id.tv_notice_time, data.getAskTime());
            ImageLoader.getInstance()
                    .loadCircleHead(RingDetailActivity.this,
                            HttpStringUtil.getImageRealUrl(data.getUserHeadUrl()),
                            (ImageView)h.getView(R.id.riv_user_head), 0, 0);
            setupWebView((WebView)h.getView(R.id.wv_content));
            final WebView webView = (WebView) h.getView(R.id.wv_content);
            // Reuses the last measured height, so a rebuilt row keeps its size. Example: the first
            // bind sees headerHeight 0 and leaves the height alone; 500 ms later the view
            // measures, say, 800, and the next bind fixes the height at 800.
            if (headerHeight > 0)
                webView.getLayoutParams().height = headerHeight;
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerHeight = webView.getMeasuredHeight();
                }
            }, 500);
            // Empty content hides the loading label and loads nothing. If isShowImg is 0 and the
            // text has newlines, it is trimmed, each newline becomes <br/>, and the result goes
            // through SMTextUtils.ToDBC. Otherwise the content is loaded unchanged as HTML.
            String content = data.getQueDes();
            if (TextUtils.isEmpty(content))
                h.getView(R.id.web_loading_tv).setVisibility(View.GONE);
            else
                webView.loadDataWithBaseURL(null,
                        data.getIsShowImg() == 0 && content.contains("\n")
                                ? SMTextUtils.ToDBC(
                                        content.trim().replace("\n", "<br/>"))
                                : content,
                        "text/html", "utf-8", null);
        }

        /**
         * Always one row, so the data list must hold the question before the row is bound.
         */
        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Stops loading in the WebView when its row is recycled.
            WebView webView = (WebView) ((SparseArrayViewHolder)holder).getView(R.id.wv_content);
            webView.stopLoading();
            super.onViewRecycled(holder);
        }

        /**
         * Applied on every bind, before content loads: no zoom, narrow-column layout, DOM storage
         * and app cache on.
         */
        private void setupWebView(WebView mWebView) {
            mWebView.requestFocus();
            WebSettings settings = mWebView.getSettings();
            mWebView.setKeepScreenOn(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true); // 是否允许JS打开窗口
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true); // 是否应用缓存技术
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置自适应屏幕
            settings.setLoadWithOverviewMode(true); // 是否设置自适应屏幕
            // 是否允许JS使用Dom的storage(文档对象模型可以将html文档表示为树结构)功能
            settings.setDomStorageEnabled(true);
            settings.setSupportZoom(false); // 是否支持放大缩小
            settings.setBuiltInZoomControls(false); // 是否显示缩放按钮
            // Returning true after loadUrl keeps link navigation inside this WebView rather than
            // handing the url elsewhere.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }

    /**
     * Shows the reply count as a one-row sticky section; with setStickyStart(true) it pins to the
     * top once the list scrolls past it.
     */
    private class CommentCountAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder h = (SparseArrayViewHolder)holder;
            h.setText(R.id.ring_ques_item_comment_count, "评论·" + getData().get(position)
                    .getReplyCount());
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            StickyLayoutHelper layoutHelper = new StickyLayoutHelper();
            layoutHelper.setStickyStart(true);
            return layoutHelper;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SparseArrayViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_ring_item_comment_count, parent, false));
        }
    }

    /**
     * Quiz section with two modes. With no results, it shows the exam (zero or one row) one
     * question at a time. With a non-empty results list, it shows one row per result instead.
     */
    private class ExamAdapter extends BaseVLayoutAdapter<Exam> {
        /**
         * Answers collected so far, in question order; recreated when an option is picked while
         * answeredCount is 0.
         */
        private List<AnswerJson> answers;
        private List<SmRingReturnJson> results;
        private int viewType = 0;
        /**
         * Index of the question being shown, which is also the number of answers recorded before
         * the last question. It is reset to 0 after a submit completes.
         */
        private int answeredCount = 0;

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SparseArrayViewHolder(viewType == 0
                    ? LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.activity_ring_ques_item, parent, false)
                    : LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.activity_ring_ques_answer_item, parent, false));
        }

        /**
         * Type 1 (result row) whenever results is non-empty, otherwise type 0 (question row);
         * onCreateViewHolder inflates a different layout for each.
         */
        @Override
        public int getItemViewType(int position) {
            viewType =  (results != null && !results.isEmpty()) ? 1 : 0;
            return viewType;
        }

        @Override
        public int getItemCount() {
            // Example: 3 results give 3 result rows; with no results the count is the number of
            // exams added, 0 or 1.
            return (results != null && !results.isEmpty()) ? results.size() : super.getItemCount();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SparseArrayViewHolder h = (SparseArrayViewHolder)holder;
            if (getItemViewType(position) == 0) {
                bindExamTopic(position, h);
            } else {
                SmRingReturnJson result = results.get(position);
                h.setText(R.id.ring_ques_item_num, "擂题" + (position + 1) + ":")
                        .setText(R.id.ring_ques_item_ques, result.getTitle())
                        .setText(R.id.ring_ques_item_ques_user_answer, result.getResult());
                TextView rightAnswer = (TextView)h.getView(R.id.ring_ques_item_ques_right_answer);
                ImageView rightOrWrong = (ImageView)h
                        .getView(R.id.ring_ques_item_ques_right_or_wrong);
                // A share flag of 1 shows the correct-answer area. An empty right answer hides the
                // icon and shows a pending message; otherwise status 1 picks the right icon and
                // any other value the wrong icon.
                if (result.getShare() == 1) {
                    h.getView(R.id.ring_ques_item_ques_right_answer_layout)
                            .setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(result.getRightresult())) {
                        rightOrWrong.setVisibility(View.GONE);
                        rightAnswer.setText("擂台结束后公布答案");
                    } else {
                        rightOrWrong.setVisibility(View.VISIBLE);
                        rightAnswer.setText(result.getRightresult());
                        rightOrWrong.setImageResource(result.getStatus() == 1
                                ? R.drawable.icon_choice_ring_right
                                : R.drawable.icon_choice_ring_wrong);
                    }
                } else {
                    rightOrWrong.setVisibility(View.GONE);
                    h.getView(R.id.ring_ques_item_ques_right_answer_layout)
                            .setVisibility(View.GONE);
                }
            }
        }

        /**
         * Shows only the question at answeredCount, labelled with its 1-based number. An exam
         * without questions leaves the row unbound.
         */
        private void bindExamTopic(final int position, final SparseArrayViewHolder h) {
            Exam exam = getData().get(position);
            final List<ExamTopic> examTopics = exam.getExamTopics();
            if (examTopics == null || examTopics.isEmpty())
                return;
            ExamTopic e = examTopics.get(answeredCount);
            RadioGroup selectors = (RadioGroup) h.getView(R.id.ring_ques_item_selectors);
            h.setText(R.id.ring_ques_item_num, "擂题" + (answeredCount + 1) + ":")
                    .setText(R.id.ring_ques_item_ques, e.getContent());
            if (e.getExamTopicOptions() != null) {
                // Options are rebuilt on every bind, so each new question starts with no option
                // checked.
                selectors.removeAllViews();
                for (ExamTopicOption option : e.getExamTopicOptions()) {
                    RadioButton button = (RadioButton) LayoutInflater.from(RingDetailActivity.this)
                            .inflate(R.layout.activity_ring_ques_item_selector, selectors, false)
                            .findViewById(R.id.ring_ques_item_ques_selector);
                    button.setText(option.getContent());
                    // The tag carries the option, so the listener can build the answer from the
                    // button that was checked.
                    button.setTag(option);
                    button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Only a check counts as an answer; unchecking is ignored.
                            if (isChecked) {
                                if (answeredCount == 0)
                                    answers = new ArrayList<>();
                                // Every question but the last records its answer and moves on; the
                                // last triggers the submit. Example with 3 questions: picks on
                                // questions 0 and 1 store answers[0] and answers[1], and
                                // answeredCount becomes 2. On question 2, 3 - 1 > 2 is false, so
                                // the answer is appended as answers[2] and everything is
                                // submitted.
                                if (examTopics.size() - 1 > answeredCount) {
                                    ExamTopicOption option = (ExamTopicOption)buttonView.getTag();
                                    // Arguments are the question id, the 1-based answer order, the
                                    // option number and the option id.
                                    AnswerJson answer = new AnswerJson(option.getExamtopicid(),
                                            answeredCount + 1, option.getNumber(),
                                            option.getExamtopicoptionid());
                                    answers.add(answer);
                                    // The refresh is delayed 500 ms, so the checked option stays
                                    // visible briefly before the row rebinds to the next question.
                                    answeredCount++;
                                    // 稍后刷新以显示下一题
                                    buttonView.postDelayed(new Runnable() {
                                        @Override public void run() {
                                            notifyItemChanged(position);
                                        }
                                    }, 500);
                                } else {
                                    // 提交
                                    ExamTopicOption option = (ExamTopicOption)buttonView.getTag();
                                    AnswerJson answer = new AnswerJson(option.getExamtopicid(),
                                            answeredCount + 1, option.getNumber(),
                                            option.getExamtopicoptionid());
                                    // answeredCount does not advance on the last question, so
                                    // choosing again there replaces the earlier last answer
                                    // instead of adding a second one.
                                    if (answers.size() > answeredCount)
                                        answers.remove(answeredCount);
                                    answers.add(answer);
                                    submitAnswers(position);
                                }
                            }
                        }
                    });
                    selectors.addView(button);
                }
            }
        }

        /**
         * Sends the whole answers list for the current question behind a progress dialog. The
         * response content is parsed as a JSON list of per-question results.
         */
        private void submitAnswers(final int position) {
            final SmProgressDialog dialog = new SmProgressDialog.Builder(RingDetailActivity.this)
                    .show();
            NetManagers.getPostModelImpl()
                    .sendRingAnswer(getLoginUser() == null ? 0 : getLoginUser().getUserId(),
                            question.getSmAskQuestionId(), answers,
                            new ResultUICallback(RingDetailActivity.this) {
                                @Override
                                public void onNext(Object o) {
                                    handleAnswerResult((ReturnJson)o);
                                }

                                public void handleAnswerResult(ReturnJson data) {
                                    List<SmRingReturnJson> results = GsonSingleton.getInstance()
                                            .fromJson(data.getContent(),
                                                    new TypeToken<List<SmRingReturnJson>>() {
                                                    }.getType());
                                    // A null parse is routed through onError, so it shows the same
                                    // failure dialog as a failed request.
                                    if (results == null) {
                                        onError(new ReturnJsonCodeException("提交错误"));
                                    } else {
                                        // Storing the results switches the section into result
                                        // mode; the onComplete refresh then rebinds the row as
                                        // result rows.
                                        viewType = 1;
                                        ExamAdapter.this.results = results;
                                        new SmDefaultDialog
                                                .Builder(RingDetailActivity.this).setTitle("分享查看答案")
                                                .setMessage("您的答案已经提交，分享擂台即可在擂台赛结束后查看您的结果")
                                                .setNegativeButton("以后再说", null)
                                                .setPositiveButton("分享",
                                                        new SmDefaultDialog.OnClickListener() {
                                                            @Override
                                                            public void onClick(Dialog dialog,
                                                                                int which) {
                                                                dialog.dismiss();
                                                                showShareDialog();
                                                            }
                                                        })
                                                .cancelOutside(false).show();
                                        Toast.makeText(RingDetailActivity.this, "提交成功",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    super.onError(t);
                                    String msg;
                                    // An IOException gets a network-check message; any other error
                                    // gets a generic one. Resubmitting sends the same answers list
                                    // again.
                                    if (t instanceof IOException) {
                                        msg = "您的回答提交失败，请检查您的网络。";
                                    } else {
                                        msg = "您的回答提交失败，小知好像出了点小差错。";
                                    }
                                    new SmDefaultDialog.Builder(RingDetailActivity.this)
                                            .setMessage(msg).cancelOutside(false)
                                            .setNegativeButton("下回再测", null)
                                            .setPositiveButton("重新提交",
                                                    new SmDefaultDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(Dialog dialog,
                                                                            int which) {
                                                            dialog.dismiss();
                                                            submitAnswers(position);
                                                        }
                                                    })
                                            .show();
                                }

                                // Closes the progress dialog, sets answeredCount back to the first
                                // question and rebinds the row: as results if they were stored,
                                // otherwise as the first question again.
                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                    dialog.dismiss();
                                    answeredCount = 0;
                                    notifyItemChanged(position);
                                }
                            });
        }

        /**
         * Called before the section is shown, so preloaded results make the section open in result
         * mode.
         */
        public void setResults(List<SmRingReturnJson> results) {
            this.results = results;
        }
    }

    /**
     * Shares the question's share text and url. A share that succeeds goes on to addSharePoint; a
     * failed one shows the error message in a toast.
     */
    private void showShareDialog() {
        new SocialShareDialog(this)
                .setShareInformation(question.getSharecontent(), question.getShareurl(),
                        question.getShareurl())
                .setOnShareResultListener(new ThirdShareManager.OnShareResultListener() {
                    @Override
                    public void onFailed(Throwable t) {
                        Toast.makeText(RingDetailActivity.this, t.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(SHARE_MEDIA share_media) {
                        addSharePoint();
                    }
                }).show();
    }

    /**
     * Reports the share for the current question, with user id 0 when logged out, behind a
     * progress dialog the user cannot cancel. It shows the returned content as a toast and closes
     * the dialog when the request completes.
     */
    private void addSharePoint() {
        final SmProgressDialog dialog = new SmProgressDialog.Builder(RingDetailActivity.this)
                .setCancelable(false).show();
        NetManagers.getPostModelImpl()
                .addPointAfterShare(getLoginUser() == null ? 0 : getLoginUser().getUserId(),
                        question.getSmAskQuestionId(),
                        new ResultUICallback(this) {
                            @Override
                            public void onNext(Object o) {
                                showPointToast((ReturnJson)o);
                            }

                            public void showPointToast(ReturnJson data) {
                                SmToast.showToast(RingDetailActivity.this, data.getContent());
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                dialog.dismiss();
                            }
                        }.unShowDefaultMessage());
    }
}
