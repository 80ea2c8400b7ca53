/*
 * Shows one question with its paginated replies and drives every action on them: accepting,
 * rewarding and praising a reply, favoriting the question, and composing new replies. The question
 * id comes from the launch extras (an int, a string injected by the router, or a serialized
 * question); loadData then asks ReplyPresenter for page 0, which returns the question with its
 * first replies through showQuestion, while later pages arrive through showReplyList. The
 * presenter reports each user action back through the AskReplyListView callbacks, which update the
 * in-memory question and adapter and dismiss the shared progressDialog. After each batch of
 * replies, scrollToTargetReply looks for the reply matching targetContent and keeps requesting
 * pages until it finds one. The reply bar controller is built only after the first question
 * arrives, because it needs the question's ids.
 */
package com.galbedex.sm.ui.views.ques;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.j256.ormlite.dao.Dao;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.MasterEvaluation;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.BackgroundTask2;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.dialog.NewCustomDialog;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.ReplyPresenter;
import com.galbedex.sm.ui.adapter.QuestionDetailAdapter;
import com.galbedex.sm.ui.util.ReplyBarController;
import com.galbedex.sm.ui.view.AskReplyListView;
import com.galbedex.sm.ui.views.widget.RatingDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 问题详情页
 */
@Presenter(ReplyPresenter.class)
public class QuestionDetailActivity extends BaseListActivity<ReplyPresenter> implements OnClickListener, AskReplyListView {

    /**
     * Filled by the router injector from the string extra under the same key; read only when the
     * int extra under that key yields 0.
     */
    @InjectParam(key = EXTRA_QUESTION_ID)
    String questionIdParam;
    /**
     * Reply text or voice URL to scroll to once loaded; set to "" after a match so scanning stops.
     */
    @InjectParam(key = "content")
    String targetContent = "";
    private SmAskQuestionJson question;
    private UserSystem loginUser;
    private int currentUserId;
    private QuestionDetailAdapter replyAdapter;
    /**
     * Stays 0 if no extra supplies an id; used for every load and favorite request.
     */
    private int questionId;
    private CheckBox favoriteCheckBox;
    /**
     * Adapter index where scrollToTargetReply resumes, so replies checked on earlier pages are not
     * rescanned; -1 means the search is over.
     */
    private int scanIndex = 0;
    /**
     * Kept so onBackPressed can put the updated question into it and return it as the result data.
     */
    private Intent intent;
    private ViewGroup container;


    /**
     * Remains null if opening the database helper throws; refreshFavoriteState passes it on as is.
     */
    private Dao<SmAskQuestionJson, Integer> questionDao;
    /**
     * Captured when the reward dialog opens and read later by setRefreshing for the success dialog
     * title.
     */
    private String rewardTargetName;
    private RecyclerView replyRecyclerView;
    /**
     * This key is read both as an int extra here and as a string by the router injector.
     */
    public static final String EXTRA_QUESTION_ID = "smAskQuestionId";
    public static final String EXTRA_QUESTION_INDEX = "smAskQuestionIndex";
    public static final String EXTRA_QUESTION_JSON = "SmAskQuestionJson";

    /**
     * -1 means the caller gave no list position; onBackPressed only returns a result when this is
     * 0 or more.
     */
    private int questionIndex = -1;
    private RewardDialog rewardDialog;
    /**
     * Shared by the accept, reward and praise flows; showReply, setRefreshing and showReplyResult
     * call dismiss on it directly, so one must have been shown before those callbacks run.
     */
    private SmProgressDialog progressDialog;
    /**
     * Null until the first showQuestion; the null checks elsewhere cover that window.
     */
    private ReplyBarController replyTempHelper;
    /**
     * Default draft for a new top-level reply, restored to the reply bar whenever the list starts
     * being dragged.
     */
    private ReplyTempBean replyTemp;
    private boolean firstFocus = true;// 是否第一次获得焦点

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_detail;
    }

    @Override
    protected void initViewsAndEvents() {

        // Must run before the extras are read below, since the fallbacks rely on questionIdParam
        // and targetContent being filled.
        Router.injectParams(this);

        intent = getIntent();
        // Without an intent no id can be resolved, so the page closes at once.
        if (intent == null) {
            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (intent.hasExtra(EXTRA_QUESTION_INDEX)) {
                questionIndex = intent.getIntExtra(EXTRA_QUESTION_INDEX, -1);

            }
            // Id priority: the int extra first; if that reads 0, the injected string is parsed
            // with default 0. Example: launched with the string "123" under this key, getIntExtra
            // returns its default 0 because the type differs, so questionIdParam "123" gives 123.
            if (intent.hasExtra(EXTRA_QUESTION_ID)) {
                questionId = intent.getIntExtra(EXTRA_QUESTION_ID, 0);
                if (questionId == 0) {
                    questionId = StringUtils.integerValueOf(questionIdParam, 0);
                }
                // Falls back to the "content" extra only when injection left the target empty.
                if (TextUtils.isEmpty(targetContent)) {
                    targetContent = intent.getStringExtra("content");
                }
            } else if (intent.hasExtra(EXTRA_QUESTION_JSON)) {
                // A serialized question lets the replies show before any network call returns.
                question = (SmAskQuestionJson) intent.getSerializableExtra(EXTRA_QUESTION_JSON);
                if (question != null)
                    questionId = question.getSmAskQuestionId();
            } else {

                // finish() only schedules closing; the view setup and the first load below still
                // run in this call.
                ToastUtils.show(this, "问题也许被删除");
                finish();
            }
            // Registers the pull-to-refresh layout with the base list activity.
            setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.srl_question_detail));

            findViewById(R.id.ib_back).setOnClickListener(this);
            TextView titleText = (TextView) findViewById(R.id.tv_topbar_title);
            titleText.setText(R.string.question_detail_title);
            findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
            container = (ViewGroup) findViewById(R.id.container);

            favoriteCheckBox = (CheckBox) findViewById(R.id.cb_favorite);
            favoriteCheckBox.setOnClickListener(this);

            replyRecyclerView = (RecyclerView) findViewById(R.id.rv_question_detail_reply_list);

            initUserAndDao();

            // Replies from the passed question are shown at once; when page 0 later arrives,
            // showQuestion clears them and adds the fresh list.
            if (question != null) {
                if (getLoadingViewManager() != null) {
                    getLoadingViewManager().dismiss();
                }
                initRecyclerView();
                replyAdapter.setQuestion(question);
                replyAdapter.addDataList(question.getSmAskReplyJsons());
            }

            // Page 0 is the first page; loadData sends any page at or below it to the
            // question-detail request.
            setDefaultPageOne(0);//初始页设为0

            // The first load is issued through BackgroundTask2 with a 200 ms argument; the task's
            // null return value is unused, only the loadData call matters.
            new BackgroundTask2(200, TimeUnit.MILLISECONDS, this) {

                @Override
                public Object doSomethingBackground() {
                    return loadPageInBackground();
                }

                public Integer loadPageInBackground() {
                    loadData(getDefaultPageOne());
                    return null;
                }
            }.execute();

        }


    }

    /**
     * With no login user the id is 0, and that 0 is sent to the presenter as the viewer id; a
     * failure to open the DAO is only logged.
     */
    private void initUserAndDao() {
        loginUser = getLoginUser();
        if (loginUser != null) {
            currentUserId = loginUser.getUserId();
        } else {
            currentUserId = 0;
        }

        try {
            questionDao = DaoManager.getSmDbOpenHelper(this).getSmAskQuestionJsonDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return replyRecyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // The adapter gets loginUser as it is now; replyTempHelper may still be null here, so
        // initReplyHelper passes the helper again later.
        replyAdapter = new QuestionDetailAdapter(QuestionDetailActivity.this, loginUser);
        replyAdapter.setNoDataMsg("做第一个解答的人吧");
        replyAdapter.hideFooter();
        replyAdapter.setInputBar(replyTempHelper);
        replyAdapter.setReplyListener(new QuestionDetailAdapter.ReplyActionListener() {

            @Override
            public void onAcceptClicked(final SmAskReplyJson reply, View v) {
                // A user cannot accept their own reply, compared by user id.
                if (currentUserId == reply.getAppuserId()) {
                    ToastUtils.show(QuestionDetailActivity.this, "无法采纳自己的评论");
                } else {
                    // Status 2 is treated as already accepted, so no second accept is offered.
                    if (question.getStatus() == 2) {
                        ToastUtils.show(QuestionDetailActivity.this, "问题已被采纳");
                    } else {
                        String msg = "确认采纳，赏金将全额赏给" + reply.getUserName() + "（只能采纳一位）。确认后将无法修改，确定要采纳TA的回答吗?";
                        SpannableString mSsmsg = new SpannableString(msg);
                        String name = reply.getUserName();
                        if (!TextUtils.isEmpty(name)) {
                            // Colors the first occurrence of the name. Example: for name "Li", the
                            // fixed prefix before the name is 12 characters, so start is 12 and
                            // the span covers 12 to 14, unless the name already appears in that
                            // prefix.
                            int start = msg.indexOf(name);
                            if (start >= 0) {
                                mSsmsg.setSpan(new ForegroundColorSpan(DensityUtil.getColor(QuestionDetailActivity.this, R.color.btn_red)), start, start + name.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                        // Despite its name, this red label is used for the positive (confirm)
                        // button.
                        SpannableString negative = new SpannableString("采纳");
                        negative.setSpan(new ForegroundColorSpan(Color.RED), 0, negative.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        new SmDefaultDialog.Builder(QuestionDetailActivity.this).setTitle("采纳提示").setMessage(mSsmsg).setPositiveButton(negative, new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, final int position) {
                                dialog.dismiss();
                                // Not cancelable, so the user waits until showReply dismisses it.
                                progressDialog = new SmProgressDialog.Builder(QuestionDetailActivity.this).setMessage("正在采纳...").setCancelable(false).show();
                                getPresenter().acceptReply2(QuestionDetailActivity.this, question.getSmAskQuestionId(), reply.getSmAskReplyId(), loginUser, reply);
                            }
                        }).show();
                    }
                }
            }

            @Override
            public void onRewardClicked(final SmAskReplyJson reply, View v) {
                // Posted to the list's queue, so the checks and dialog run after the current click
                // handling returns.
                replyRecyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (currentUserId == reply.getAppuserId()) {
                            ToastUtils.show(QuestionDetailActivity.this, "不能自己答谢自己");
                        } else {
                            rewardDialog = new RewardDialog(QuestionDetailActivity.this, R.style.dialog);
                            rewardTargetName = reply.getUserName();
                            rewardDialog.setBtnListener(new RewardDialog.PositiveBtnClickListener() {

                                @Override
                                public void positiveBtnClick(final int currentPoint) {
                                    progressDialog = new SmProgressDialog.Builder(QuestionDetailActivity.this).setMessage("正在给大师打赏...").show();
                                    UserSessionManager.getInstance().refreshPoints(QuestionDetailActivity.this, new UserSessionManager.RemainedPointsCallback() {

                                        @Override
                                        public void onRemained(long remainedPoint, long core) {
                                            // -1 from refreshPoints signals a failed balance
                                            // request.
                                            if (remainedPoint == -1) {
                                                progressDialog.dismiss();
                                                Toast.makeText(QuestionDetailActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // Only the ordinary balance (total minus core) may
                                            // pay. Example: total 100, core 30, reward 50 gives
                                            // left 20, so the reward goes ahead.
                                            long left = remainedPoint - core - currentPoint;
                                            if (left >= 0) { // 普通余额足够支付打赏费用
                                                rewardDialog.dismiss();
                                                // The outcome arrives in setRefreshing, which reads
                                                // rewardDialog and rewardTargetName, so both must
                                                // still be set then.
                                                getPresenter().rewardReply(QuestionDetailActivity.this, loginUser, reply, currentPoint);

                                            } else {//普通余额不足支付
                                                // Picks the message. Example: total 80, core 80
                                                // leaves an ordinary balance of 0, so the core-coins
                                                // message shows; total 100, core 80, reward 50 gives
                                                // left -30 with ordinary 20 > 0, so the generic
                                                // message shows.
                                                if (core > 0 && remainedPoint - core <= 0) {
                                                    ToastUtils.show(QuestionDetailActivity.this, "普通余额不足,亲测金币不能用于打赏，请充值后再打赏");
                                                } else {
                                                    ToastUtils.show(QuestionDetailActivity.this, "余额不足,请充值后再打赏");
                                                }
                                                progressDialog.dismiss();
                                                // Request code 101 matches the branch in
                                                // onActivityResult that reloads loginUser after a
                                                // deposit.
                                                UserSessionManager.getInstance().startDeposit(QuestionDetailActivity.this, currentPoint, currentPoint, "知命打赏服务——" + currentPoint + "元", 101);
                                            }
                                        }
                                    });

                                }
                            });
                            rewardDialog.show();

                        }
                    }
                });
            }

            @Override
            public void onLikeClicked(SmAskReplyJson reply, int position) {
                // Praising requires login; guests are sent to the login screen.
                if (loginUser == null) {
                    ActivityRoute.goToLoginActivity(QuestionDetailActivity.this);
                } else {
                    if (loginUser.getUserId() == reply.getAppuserId()) {
                        ToastUtils.show(QuestionDetailActivity.this, "不能称赞自己!");
                    } else {
                        progressDialog = new SmProgressDialog.Builder(QuestionDetailActivity.this).show();
                        // Position is carried through so showReplyResult can write the updated
                        // reply back into the question's list.
                        getPresenter().praiseReply(String.valueOf(reply.getSmAskReplyId()), loginUser, reply, position);
                    }
                }
            }
        });
        replyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When the list starts being dragged, the bar is set back to the new top-level
                // reply draft and reset, so a draft aimed at a specific reply is dropped.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (replyTempHelper != null) {
                        if (replyTemp != null) {
                            replyTempHelper.setReplyTemp(replyTemp);
                        }
                        replyTempHelper.resetReplyBar();
                    }

                }
            }
        });


        return replyAdapter;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_favorite:
                if (loginUser == null) {
                    ActivityRoute.goToLoginActivity(this);
                } else {
                    // By the time onClick runs the CheckBox has already toggled, so checked means
                    // the user wants to add; the box is reverted here, and clearReplies or
                    // hideLoading set its final state.
                    if (favoriteCheckBox.isChecked()) {
                        favoriteCheckBox.setChecked(false);
                        getPresenter().addFavorite(this, loginUser.getUserId(), questionId, 1);
                    } else {
                        favoriteCheckBox.setChecked(true);
                        getPresenter().removeFavorite(this, loginUser.getUserId(), questionId, 1);
                    }
                }
                break;
            case R.id.tv_topbar_title:
                // Toggles an extra title TextView at index 0 of container: it is removed if
                // present, otherwise inserted.
                if (container.getChildAt(0) instanceof TextView) {
                    container.removeViewAt(0);
                } else {
                    TextView newFakeTopbar = new TextView(this);
                    newFakeTopbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    newFakeTopbar.setText("我是完整的标题");
                    newFakeTopbar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    newFakeTopbar.setGravity(Gravity.CENTER);
                    int padding = DensityUtil.dp2px(this, 16);
                    newFakeTopbar.setPadding(padding, padding, padding, padding);
                    container.addView(newFakeTopbar, 0);
                }
                break;
            case R.id.ib_back:
                onBackPressed();
                break;

        }

    }

    /**
     * Needs question to be non-null because it reads the question's ids; showQuestion calls it
     * only after assigning question.
     */
    private void initReplyHelper() {
        replyTempHelper = new ReplyBarController(this, getContentView(), getTakePhoto());
        replyTemp = new ReplyTempBean();

        if (getLoginUser() != null) {
            replyTemp.setAppUserId(getLoginUser().getUserId());
            replyTemp.setAppUserType(getLoginUser().getAppraiseType());
        }
        // Parent 0, the "(新楼层)" label and the question author as recipient make this a top-level
        // reply to the question.
        replyTemp.setParentsId(0);
        replyTemp.setStId(question.getSmAskQuestionId());
        replyTemp.setUserName("(新楼层)");
        replyTemp.setToappuser(question.getAppuserId());
        replyTempHelper.setReplyTemp(replyTemp);

        replyTempHelper.setReplyCompleteListener(new ReplyBarController.ReplySentListener() {

            @Override
            public void onReplySent() {
                // After a reply is sent, the first page is reloaded 100 ms later; the list scrolls
                // to the top only if the user had paged beyond page 0.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getNowPage() > getDefaultPageOne()) {
                            replyRecyclerView.scrollToPosition(0);
                        }
                        setNowPage(getDefaultPageOne());
                        PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.srl_question_detail);
                        if (ptrFrameLayout != null) {
                            setNowPage(getDefaultPageOne());
                            loadData(getNowPage());
                        }
                    }
                }, 100);
            }
        });
        replyAdapter.setInputBar(replyTempHelper);
    }

    @Override
    public void onBackPressed() {
        if (intent != null) {
            // The result is set only when the caller gave a list position and a question is
            // loaded; code 113 carries the index and the updated question back.
            if (questionIndex >= 0) {
                if (question != null) {
                    intent.putExtra(EXTRA_QUESTION_INDEX, questionIndex);
                    intent.putExtra(EXTRA_QUESTION_JSON, question);
                    setResult(113, intent);
                }
            }

        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 22 triggers a reload of the first page after 100 ms.
        if (resultCode == 22) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    setNowPage(getDefaultPageOne());
                    loadData(getNowPage());

                }
            }, 100);

        } else if (resultCode == 101 || requestCode == 101) {
            loginUser = getLoginUser();
        }
        // Every result is also passed to GetPhotoUtil; any images it returns are added to the
        // reply bar.
        GetPhotoUtil.onImagePageActivityResult(requestCode, resultCode, data, new GetPhotoUtil.OnImageResultCallBack() {
            @Override
            public void onResult(ArrayList<String> uris) {
                if (replyTempHelper != null) {
                    replyTempHelper.addImagePaths(uris);
                }
            }
        });
    }

    @Override
    protected void loadData(int page) {
        // Page 0 (or lower) requests the question with its first replies, answered through
        // showQuestion; higher pages request replies only, answered through showReplyList.
        if (page <= getDefaultPageOne()) {
            getPresenter().loadStarsignTarotDetail(currentUserId, questionId);
        } else {
            getPresenter().loadReplies(this, currentUserId, questionId, page);
        }

    }

    /**
     * Returns true when the target was found or the search is already over (scanIndex -1 or empty
     * target), false after requesting another page. A reply matches on its text or voice URL, as
     * does any of its sub-replies; a sub-reply match scrolls to its parent row. Example: a match
     * at data index 3 with one header view scrolls to position 4.
     */
    private boolean scrollToTargetReply() {
        if (scanIndex != -1 && !TextUtils.isEmpty(targetContent)) {
            List<SmAskReplyJson> smAskReplyJsons = replyAdapter.getData();
            for (; scanIndex < smAskReplyJsons.size(); scanIndex++) {
                SmAskReplyJson json = smAskReplyJsons.get(scanIndex);
                if (targetContent.equals(json.getReplyDes()) || targetContent.equals(json.getVoiceUrl())) {
                    replyRecyclerView.scrollToPosition(scanIndex + replyAdapter.getHeadViewCount());
                    targetContent = "";
                    scanIndex = -1;
                    return true;
                } else {
                    List<SmAskReplyJson> subjrsons = json.getSubAskReplyJsons();
                    if (subjrsons != null && subjrsons.size() > 0) {
                        for (SmAskReplyJson subJson : subjrsons) {
                            if (targetContent.equals(subJson.getReplyDes()) || targetContent.equals(subJson.getVoiceUrl())) {
                                replyRecyclerView.scrollToPosition(scanIndex + replyAdapter.getHeadViewCount());
                                targetContent = "";
                                scanIndex = -1;
                                return true;
                            }
                        }
                    }
                }

            }
            // No match among the loaded replies: the next page is requested, and showReplyList
            // calls this again, resuming at scanIndex. The search ends without a match when
            // showReplyList receives null, since that branch does not scan.
            setNowPage(getNowPage() + 1);
            loadData(getNowPage());
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void showQuestion(SmAskQuestionJson question) {
        // Builds the list if the question arrives before any list setup has run.
        if (replyAdapter == null) {
            initRecyclerView();
        }
        this.question = question;
        refreshFavoriteState();
        replyAdapter.setQuestion(this.question);
        // On page 0 the old rows are cleared, so a refresh replaces the list instead of appending.
        if (getNowPage() <= getDefaultPageOne()) {
            replyAdapter.cleanData();
        }
        // A null reply list ends paging and shows the no-data footer.
        if (this.question.getSmAskReplyJsons() == null) {
            getOnScrollListener().setDataHasBeanLoadOver(true);
            replyAdapter.showFooterNoData();
        } else {
            replyAdapter.addDataList(this.question.getSmAskReplyJsons());
        }
        getLoadingViewManager().dismiss();
        // May request page 1 if the target reply is not among the first replies.
        scrollToTargetReply();
        // The reply bar is set up once, on the first question load.
        if (replyTempHelper == null) {
            initReplyHelper();
        }
    }

    @Override
    public void showReplyList(List<SmAskReplyJson> replyList) {

        // Null means no further replies; the footer switches to load completed.
        if (replyList == null) {
            if (replyAdapter != null) {
                replyAdapter.showFooterLoadCompleted();
            }
        } else {
            getLoadingViewManager().dismiss();
            replyAdapter.addDataList(replyList);
            scrollToTargetReply();
        }

    }

    @Override
    public void showReply(SmAskReplyJson reply, boolean isMaster) {
        // When isMaster is true the first page is reloaded and the evaluation dialog is offered;
        // that dialog only appears for replies with user kind 1.
        if (isMaster) {
            setNowPage(getDefaultPageOne());
            loadData(getNowPage());
            showMasterEvaluateDialog(reply);
        }
        progressDialog.dismiss();
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        // The user-value broadcast is sent every time; isRefresh true marks a successful reward
        // and shows the amount chosen in rewardDialog.
        BaseConfig.sendUserValueChangeBroadcast(QuestionDetailActivity.this);
        if (isRefresh) {
            final NewCustomDialog dialog = new NewCustomDialog(this, R.style.dialog);
            dialog.setDialogTiltle(String.format("成功打赏“%s”大师！", rewardTargetName));
            dialog.setGoldenCount("" + rewardDialog.getSelectMoney());
            dialog.setmPositiveListener(new NewCustomDialog.NewCustomPostiveBtnListeren() {

                @Override
                public void positiveBtnClick() {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();

        }
        progressDialog.dismiss();

    }

    @Override
    public void showToast(String result) {
        // "0" means already praised; "1" means success, and the question's praise count goes up by
        // one, with null counted as 0 (null becomes 1).
        if ("0".equals(result)) {
            Toast.makeText(this, "已赞!", Toast.LENGTH_SHORT).show();
        } else if ("1".equals(result)) {
            Toast.makeText(this, "赞成功!", Toast.LENGTH_SHORT).show();
            Integer czCount = question.getCzCount();
            if (czCount == null) {
                czCount = 0;
            }
            czCount++;
            question.setIsCz(1);
            question.setCzCount(czCount);

        }

    }

    @Override
    public void showReplyResult(boolean isSuccessful, String dataResult, SmAskReplyJson bean, int position) {
        if (isSuccessful) {
            // "n0" means praising oneself, "-2" or "0" means praised before; any other success
            // marks the reply praised, adds one to its count and writes it back at position, which
            // must lie inside the question's reply list.
            if ("n0".equals(dataResult)) {
                ToastUtils.show(this, "不可以称赞自己的");
            } else if ("-2".equals(dataResult) || "0".equals(dataResult)) {
                ToastUtils.show(this, "已经称赞过");
            } else {
                try {
                    bean.setIsCz(1);
                    int agree = bean.getCzCount();
                    bean.setCzCount(agree + 1);
                    replyAdapter.notifyDataSetChanged();
                    List<SmAskReplyJson> questionReplies = question.getSmAskReplyJsons();
                    if (questionReplies != null && position >= 0 && position < questionReplies.size()) {
                        questionReplies.set(position, bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        progressDialog.dismiss();
    }

    /**
     * Marks the question as favorited in memory and checks the box, the state onClick held back.
     */
    @Override
    public void clearReplies() {
        question.setIsMyFavorites(1);
        ToastUtils.show(this, "已收藏!");
        favoriteCheckBox.setChecked(true);
    }

    /**
     * Clears the favorite flag in memory and unchecks the box, the state onClick held back.
     */
    @Override
    public void hideLoading() {
        question.setIsMyFavorites(0);
        ToastUtils.show(this, "取消收藏成功!");
        favoriteCheckBox.setChecked(false);
    }

    /**
     * A server flag of 1 counts as favorited; with 0, the local database is queried with 1 and the
     * question id, and any returned row counts as favorited. A query failure is logged and treated
     * as not favorited; the box becomes visible only after this check.
     */
    private void refreshFavoriteState() {
        int isFavorite = question.getIsMyFavorites();
        if (isFavorite == 0) {
            SmAskQuestionJson hasFavoriteRecord = null;
            try {
                List<SmAskQuestionJson> recordList = DaoManager.getSmAskQuestionJsonDao(this).queryQuestionsSorted(questionDao, 1, question.getSmAskQuestionId());
                if (recordList != null && recordList.size() > 0) {
                    hasFavoriteRecord = recordList.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (hasFavoriteRecord != null) {
                isFavorite = 1;
            }
        }
        if (isFavorite == 1) {
            favoriteCheckBox.setChecked(true);
        } else {
            favoriteCheckBox.setChecked(false);
        }
        favoriteCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * 大师回复后,弹出评分框
     */
    private void showMasterEvaluateDialog(SmAskReplyJson json) {
        // Only replies with user kind 1 get the rating dialog.
        if (json.getUserKind() == 1) {
            final MasterEvaluation evaluation = new MasterEvaluation();
            evaluation.setSmAskQuestionId(json.getSmAskQuestionId());
            evaluation.setMaster_UserId(json.getAppuserId());
            evaluation.setReply_id(json.getSmAskReplyId());
            evaluation.setReply_userId(loginUser.getUserId());
            RatingDialog dialog = new RatingDialog(this);

            dialog.setHeaderImages(json.getUserHeadUrl(), loginUser.getUserHeadUrl())
                    .setNames(json.getUserName(), loginUser.getUserName())
                    .setCancelListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Cancelling still submits an evaluation: level 5, empty content,
                            // isDefault -1 and false; a real submission uses the chosen level and
                            // text, isDefault 1 and true.
                            evaluation.setMa_level(5);
                            evaluation.setMa_content("");
                            evaluation.setIsDefault(-1);
                            getPresenter().submitEvaluation(QuestionDetailActivity.this, evaluation, false);
                        }
                    }).setSubmitListener(new RatingDialog.SubmitListener() {

                @Override
                public void onSubmit(int level, String content) {
                    evaluation.setMa_level(level);
                    evaluation.setMa_content(content);
                    evaluation.setIsDefault(1);
                    getPresenter().submitEvaluation(QuestionDetailActivity.this, evaluation, true);
                }
            }).show();
        }
    }

    @Override
    protected void onGetPhoto(List<String> imagePaths) {
        // Images may arrive before the reply bar exists; they are dropped in that case.
        if (replyTempHelper != null) {
            replyTempHelper.addImagePaths(imagePaths);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the reply bar controller when it exists.
        if (replyTempHelper != null) {
            replyTempHelper.onHostPaused();
        }
    }

}
