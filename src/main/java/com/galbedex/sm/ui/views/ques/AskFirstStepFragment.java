/*
 * Runs the first step of asking a question. The user picks an existing test user from a list or
 * fills in a form, and the chosen data is copied into the host QuesAskActivity's question before
 * it switches to tab 1. On start, the locally stored test users are shown, or a prefilled form if
 * there are none, and a remote sync is started. Pull-to-refresh syncs again and then redraws. A
 * sync runs SyncTestUsersTask, which removes the login user's local records before handling the
 * fetched list. The form sits in container1 when no test users exist and in container2 when adding
 * to a shown list; submit() branches on which one holds it, and the shared fields nameEdit,
 * birthDate, birthPlace and gender always refer to the most recently built form.
 */
package com.galbedex.sm.ui.views.ques;

import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.impl.IBaseViewImpl;
import com.galbedex.base.views.widget.dialog.DateTimeDialog;
import com.galbedex.base.views.widget.dialog.PlaceDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.BeTestedUserAdapter;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

/**
 * Serves as the click listener for its own views and for views inside forms built later by
 * createInputForm, so onClick dispatches purely by view id.
 */
public class AskFirstStepFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both recyclerView and testUserAdapter are replaced each time buildTestUserList runs;
     * testUserAdapter stays null until a non-empty list is first shown, which submit() checks for.
     */
    private RecyclerView recyclerView;
    private BeTestedUserAdapter testUserAdapter;

    /**
     * Its text switches between "下一步" and "保存" as an add form opens or closes, but that text is
     * only a label; submit() decides by container2's child count.
     */
    Button firstButton;

    //已存在被测对象列表视图的容器（第一个）
    LinearLayout container1;

    //添加被测对象按钮
    TextView addTestUserView;

    //添加被测对象的提示布局
    LinearLayout warmPromptLayout;

    //添加被测对象表单容器（第二个）
    LinearLayout container2;

    /**
     * Scrolled to the bottom when an add form appears and back to the top when it is cancelled.
     */
    ScrollView scrollView;

    /**
     * Disabled when no local test users exist; refreshComplete is called both after a sync
     * finishes and whenever the list is shown.
     */
    PtrFrameLayout refreshLayout;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_que_ask_first;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        firstButton=(Button)rootView.findViewById(R.id.btn_first);
        container1=(LinearLayout)rootView.findViewById(R.id.ll_container1);
        addTestUserView=(TextView)rootView.findViewById(R.id.tv_add_test_user);
        warmPromptLayout=(LinearLayout)rootView.findViewById(R.id.layout_warm_prompt);
        container2=(LinearLayout)rootView.findViewById(R.id.ll_container2);
        scrollView=(ScrollView)rootView.findViewById(R.id.sv_parent);
        refreshLayout=(PtrFrameLayout)rootView.findViewById(R.id.srl_test_user);
        setupRefreshLayout(refreshLayout);

        firstButton.setOnClickListener(this);
        // May be null here; onClick and loadRemoteTestUsers fetch the login user again before
        // using it.
        loginUser = UserSessionManager.getInstance().getUserSystem();

        // Local data is drawn first, then loadNet true starts loadRemoteTestUsers(false), a sync
        // that saves but does not redraw.
        refreshTestUsers(true);

    }

    private void setupRefreshLayout(PtrFrameLayout refreshLayout) {
        final PtrSmLoadingHeader header = new PtrSmLoadingHeader(getContext());
        // The header is set both as the header view and as a UI handler so that it receives
        // pull-progress callbacks and can animate.
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        refreshLayout.setBackgroundResource(R.color.color_loading_bg);
        // Finger travel is divided by 1.7, and the header must be pulled to 1.2 times its height
        // before a release starts a refresh.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts on release past the threshold rather than
        // as soon as the threshold is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A manual pull syncs and then redraws (showAfter true).
                loadRemoteTestUsers(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only while the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Background task that clears the login user's local test users and then handles a fetched
     * list. The value returned by doSomethingBackground arrives in onNext and is passed to an
     * optional ResultListener. The helper and login user are read from the fragment given to the
     * constructor.
     */
    public static class SyncTestUsersTask extends BackgroundTask {
        private BaseActivity activity;
        private BaseFragment fragment;
        private List<TestUser> testUsers;
        private ResultListener listener;

        public SyncTestUsersTask(BaseFragment fragment, List<TestUser> testUsers) {
            super(fragment);
            this.testUsers = testUsers;
            this.fragment = fragment;
        }

        @Override
        public Object doSomethingBackground() {
            return loadAndSaveTestUsers();
        }

        /**
         * 删除本地被测对象后保存传入的被测对象
         */
        public List<TestUser> loadAndSaveTestUsers() {
            // Returns null without touching anything when neither fragment nor activity is set;
            // otherwise it returns the very list given to the constructor.
            SmDbOpenHelper helper = null;
            UserSystem loginUser = null;
            if (fragment != null) {
                helper = fragment.getHelper();
                loginUser = fragment.getLoginUser();
            } else if (activity != null) {
                helper = activity.getHelper();
                loginUser = activity.getLoginUser();
            } else {
                return null;
            }
            // Every local entry loaded for the login user's id is removed by its testuserid
            // through the helper, before any incoming entry is looked at.
            List<TestUser> localTestUsers = NetManagers.getTestUserManager().loadTestUsers(loginUser.getUserId());
            if (localTestUsers != null) {
                for (TestUser localTestUser : localTestUsers) {
                    NetManagers.getTestUserManager().removeTestUser(helper, localTestUser.getTestuserid());
                    com.orhanobut.logger.Logger.t("test").d("本地被测对象删除成功");
                }
            }
            if (testUsers != null) {
                for (TestUser testUser : testUsers) {
                    // Each incoming entry goes through validateTestUser; only a true result is
                    // logged, and the list is returned unfiltered either way.
                    if (NetManagers.getTestUserManager().validateTestUser(testUser)) {
                        com.orhanobut.logger.Logger.t("test").d("添加档案到本地成功");
                    }
                }
            }
            return testUsers;
        }

        @Override
        public void onNext(Object o) {
            // The cast relies on doSomethingBackground returning loadAndSaveTestUsers'
            // List<TestUser> or null.
            deliverResult((List<TestUser>) o);
        }

        public void deliverResult(List<TestUser> testUsers) {
            com.orhanobut.logger.Logger.t("test").d("test对象已保存本地（可能网络数据为空）");
            // With no listener set, the result is dropped after logging.
            if (listener != null) {
                listener.onResult(testUsers);
            }
        }

        public void setResultListener(ResultListener listener) {
            this.listener = listener;
        }

        public interface ResultListener {
            void onResult(List<TestUser> testUsers);
        }
    }

    /**
     * 从网络获取被测对象
     * @param showAfter 同步到本地后是否刷新显示
     */
    private void loadRemoteTestUsers(final boolean showAfter) {
        // The login user is fetched again from the base fragment if initViewsAndEvents got none;
        // with no user, no request is made.
        if (loginUser == null) {
            loginUser = getLoginUser();
        }
        if (loginUser != null) {
            NetManagers.getTestUserManager().syncTestUsers(loginUser.getUserId(), 1, 1, new ApiCallback<String>((IBaseViewImpl) this) {
                @Override
                public void _onResponse(Call call, String o) throws IOException {
                    handleResponse(call, (String) o);
                }

                public void handleResponse(Call call, String body) throws IOException {
                    List<TestUser> testUserList = null;
                    // An empty body or the literal "1" yields no list, so no task runs and local
                    // data is left as it is; any other body is parsed as a JSON array of TestUser.
                    if (!TextUtils.isEmpty(body) && !"1".equals(body)) {
                        Type type = new TypeToken<List<TestUser>>() {
                        }.getType();
                        testUserList = GsonSingleton.getInstance().<List<TestUser>>fromJson(body, type);
                    }
                    if(testUserList!=null){
                        // The task runs only when a list was parsed. On its result, showAfter
                        // decides whether refreshTestUsers(false) redraws; passing false there
                        // keeps the redraw from starting yet another sync, which would otherwise
                        // repeat endlessly.
                        SyncTestUsersTask task = new SyncTestUsersTask(AskFirstStepFragment.this, testUserList);
                        task.setResultListener(new SyncTestUsersTask.ResultListener() {
                            @Override
                            public void onResult(List<TestUser> testUsers) {
                                if (showAfter && testUsers != null) {
                                    refreshTestUsers(false);
                                }
                            }
                        });
                        task.execute();
                    }
                }

                @Override
                public void _onFinished() {
                    super._onFinished();
                    // Ends the refresh animation for every finished request, including ones that
                    // produced no list.
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Loads the login user's test users from local storage into the testUsers field and draws
     * them; loadNet also starts a non-redrawing sync. Without a login user nothing is drawn, but
     * the sync is still attempted, since loadRemoteTestUsers fetches the user itself.
     */
    private void refreshTestUsers(boolean loadNet) {
        if (loginUser != null) {
            testUsers = NetManagers.getTestUserManager().loadTestUsers(loginUser.getUserId());
            if (testUsers != null && !testUsers.isEmpty()) {
                showTestUsers(testUsers);
            } else {//没有本地被测对象时显示表单
                container1.removeAllViews();
                // With no local entries, the prefilled form (type 8: cancel hidden, fields taken
                // from the question) goes into container1, and pull-to-refresh is disabled because
                // there is no list to refresh.
                container1.addView(createInputForm(8));
                refreshLayout.setEnabled(false);
            }
        }
        if (loadNet) {
            loadRemoteTestUsers(false);
        }
    }

    /**
     * The last list read from local storage; submit() appends newly saved users to it.
     */
    private List<TestUser> testUsers;

    /**
     * 显示本地被测对象
     */
    private void showTestUsers(List<TestUser> testUsers) {
        refreshLayout.refreshComplete();
        // Picks the last entry whose isdefault equals 1, else 0; for isdefault values null, 1, 1
        // the result is 2.
        int defaultIndex = 0;
        for (int i = 0; i < testUsers.size(); i++) {
            TestUser testUser = testUsers.get(i);
            if (testUser.getIsdefault()!=null && 1 ==testUser.getIsdefault()) {
                defaultIndex = i;
            }
        }
        container1.removeAllViews();
        container1.addView(buildTestUserList(testUsers, defaultIndex));//传入显示默认被测对象的角标
        // The add button is shown and wired only after a list exists, so testUserAdapter is
        // non-null whenever tv_add_test_user is clicked.
        addTestUserView.setVisibility(View.VISIBLE);
        addTestUserView.setOnClickListener(this);
    }

    /**
     * Shown while a save from the container2 form is pending.
     */
    private SmProgressDialog progressDialog;

    /**
     * 构建被测对象列表视图
     */
    private View buildTestUserList(List<TestUser> testUsers, int defaultIndex) {
        // A new RecyclerView and adapter are built on each call, dropping the previous ones.
        recyclerView = new RecyclerView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(lp);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so that the list scrolls with the outer ScrollView instead of on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        testUserAdapter = new BeTestedUserAdapter(getContext(), getLoginUser());
        testUserAdapter.addDataList(testUsers);
        // Preselects the default entry; submit() reads getSelectedPosition to choose what goes to
        // the next step.
        testUserAdapter.setSelectedPosition(defaultIndex);
        testUserAdapter.setOnPositionChangedListener(new BeTestedUserAdapter.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // When the last entry is removed, this falls back to the prefilled form in
                // container1, drops any add form and hides the add button, so the next submit
                // takes the no-test-user branch.
                if (testUserAdapter.getData().size() == 0) {
                    container1.removeAllViews();
                    container1.addView(createInputForm(8));
                    if (container2 != null) {
                        container2.removeAllViews();
                    }
                    addTestUserView.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.setAdapter(testUserAdapter);
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_first://保存/下一步
                // Without a session user a toast is shown and submit() is skipped;
                // buildTestUserFromForm depends on this because it calls loginUser.getUserId().
                if (loginUser == null) {
                    loginUser = UserSessionManager.getInstance().getUserSystem();
                    if (loginUser == null) {
                        Toast.makeText(getContext(), "登陆后即可提问", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                submit();
                break;
            case R.id.tv_add_test_user://显示表单
                // At most 10 entries; at 10 or more only a toast is shown. A form is added only
                // when container2 is empty, so repeated taps do not stack forms.
                if (testUserAdapter.getData().size() < 10) {//限制10个数量
                    if (container2.getChildCount() == 0) {//被测表单为空时
                        warmPromptLayout.setVisibility(View.GONE);
                        container2.addView(createInputForm(0));
                        // Posted so that the scroll runs after the new form has been laid out.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                        firstButton.setText("保存");
                    }
                } else {
                    ToastUtils.show(getActivity(), "被测对象数目过多,请先左滑列表项删除某个用户");
                }
                break;
            case R.id.tv_cancel_add://表单取消:隐藏
                // Discarding the form leaves birthDate, birthPlace and gender as they were until
                // the next form is built.
                container2.removeAllViews();
                warmPromptLayout.setVisibility(View.VISIBLE);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                firstButton.setText("下一步");
                break;
            case R.id.tv_birthdate://出生日期
                // The chosen value is read when the dialog is dismissed; an empty result keeps the
                // previous birthDate.
                final DateTimeDialog dialog = new DateTimeDialog.Builder(getContext()).create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        String dateTime = dialog.getDateTime();
                        if (!TextUtils.isEmpty(dateTime)) {
                            // birthDate keeps the full string for submission, and only the label
                            // is shortened: the two characters ending at the first "时" are
                            // replaced by "日" wherever they occur, so a value ending in "…X时" is
                            // shown ending in "…日". A value without "时" updates birthDate but
                            // leaves the label's old text.
                            birthDate = dateTime;
                            //不显示具体时辰
                            if (birthDate.contains("时")) {
                                int index = birthDate.indexOf("时");//固定在"时"     替换为"日"
                                String subDate = dateTime.substring(index - 1, index + 1);
                                String temp = dateTime.replace(subDate, "日");
                                birthdateView.setText("出生时间:" + temp);//显示去除具体时辰的日期
                            }

                        }
                    }
                });
                dialog.show();
                break;
            case R.id.tv_birthplace://出生地点
                final PlaceDialog placeDialog = new PlaceDialog(this.getContext());
                placeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface di) {
                        String place = placeDialog.getPlace();
                        if (!TextUtils.isEmpty(place)) {
                            // An empty place from the dialog keeps the previous birthPlace and
                            // label.
                            birthPlace = place;
                            birthplaceView.setText("出生地点:" + birthPlace);
                        }
                    }
                });
                placeDialog.show();
                break;
            default:
                break;
        }
    }

    //提交: 选中已有被测对象进入下一步,或保存表单中的被测对象
    //submit===================================================================================
    private void submit() {
        // There are three cases. With no test users (form in container1), the form is saved
        // remotely without waiting and the flow moves on at once. With a list and no add form, the
        // flow moves on with the selected entry. With an add form open in container2, it is saved
        // and added to the list, and the flow stays on this step.
        if (container2.getChildCount() == 0) {//没有在填写表单
            if (testUserAdapter == null || testUserAdapter.getData().size() == 0) {//一个被测对象都没有
                // A null result means a validation toast was already shown, so nothing else
                // happens.
                TestUser testUser = buildTestUserFromForm();
                if (testUser != null) {//用户输入内容无误
                    // The save is not awaited, so goToNextStep runs with a TestUser that has no
                    // testuserid and the question's id is not set from this path.
                    saveTestUserRemote(testUser);
                    goToNextStep(testUser);
                }
            } else {
                // A negative selected position gets a toast asking the user to choose an entry.
                int index = testUserAdapter.getSelectedPosition();
                if (index >= 0) {
                    if (testUserAdapter.getData().size() <= 0) {
                        Toast.makeText(getContext(), "请添加被测试对象信息", Toast.LENGTH_SHORT).show();
                    } else {//由第一步进入第二步
                        goToNextStep(testUserAdapter.getData().get(index));
                    }
                } else {
                    ToastUtils.show(getActivity(), "请选择被测对象");
                }
            }
        } else {//已经有表单,将表单记录的数据保存
            final TestUser testUser = buildTestUserFromForm();
            if (testUser != null) {//表单内容无误
                // The dialog stays up until the response is handled or the request finishes.
                progressDialog = new SmProgressDialog.Builder(getContext())
                        .setMessage("正在保存，请稍等...")
                        .show();
                NetManagers.getTestUserManager().submitTestUser(getContext(), testUser.getAppuserid(), testUser.getRealname(),
                        testUser.getSex(), testUser.getBirthtime(), testUser.getBirthaddress(), 1, new ApiCallback<String>((IBaseViewImpl) this) {
                            @Override
                            public void _onResponse(Call call, String o) throws IOException {
                                handleResponse(call, (String) o);
                            }

                            public void handleResponse(Call call, String body) throws IOException {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (!TextUtils.isEmpty(body)) {
                                    // A body of exactly "out_of" gets the too-many-test-users
                                    // toast; any other non-empty body is parsed as the saved
                                    // TestUser.
                                    if ("out_of".equals(body)) {
                                        ToastUtils.show(getActivity(), "被测对象数目过多,请先长按列表项删除某个用户");
                                    } else {
                                        TestUser savedUser = GsonSingleton.getInstance().fromJson(body, TestUser.class);
                                        if (savedUser != null) {
                                            //本地保存
                                            NetManagers.getTestUserManager().insertTestUser(getHelper(), savedUser);
                                            testUsers.add(savedUser);
                                            if (testUserAdapter != null) {
                                                testUserAdapter.addData(savedUser);
                                                testUserAdapter.setSelectedPosition(testUserAdapter.getData().size() - 1);
                                                testUserAdapter.notifyDataSetChanged();
                                                recyclerView.requestLayout();
                                                container2.removeAllViews();
                                                warmPromptLayout.setVisibility(View.VISIBLE);
                                                firstButton.setText("下一步");
                                            }
                                        } else {
                                            ToastUtils.show(getActivity(), "被测对象添加失败,请重试!");
                                        }
                                    }
                                }
                            }

                            @Override
                            public void _onFinished() {
                                super._onFinished();
                                // Also dismissed here, so the dialog closes even when no body was
                                // handled.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Copies name, sex, birth time and birth address into the host's question object and switches
     * to tab 1; the host must be a QuesAskActivity or the cast fails. testuserid is set only when
     * present, so otherwise any id already on the question is kept.
     */
    private void goToNextStep(TestUser testUser) {
        // Records an analytics event for moving from this step to the second one.
        MobclickAgent.onEvent(getContext(), "ask_seconed_from_first");
        askQuestion = ((QuesAskActivity) getActivity()).getAskQuestion();
        askQuestion.setAskUserName(testUser.getRealname());
        askQuestion.setAskUserSex(testUser.getSex());
        askQuestion.setAskUserRq(testUser.getBirthtime());
        askQuestion.setCity(testUser.getBirthaddress());
        if (testUser.getTestuserid() != null) {
            askQuestion.setTestuserid(testUser.getTestuserid());
        }
        ((QuesAskActivity) getActivity()).selectTab(1);
    }


    /**
     * Taken from the session; stays null until a user is logged in and is fetched again lazily.
     */
    private UserSystem loginUser;
    /**
     * Owned by the host activity and fetched again from it before each use.
     */
    private SmAskQuestionJson askQuestion;

    /**
     * Checks the name, then the birth time, then the birth place. The first failure shows a toast,
     * performs a click on the field at fault (for date and place this opens the picker through
     * onClick) and returns null.
     */
    private TestUser buildTestUserFromForm() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the hint's part after the first "#": hint "a#b" gives
            // "b". A hint without "#" leaves the name empty, which then fails the length check.
            String[] hintNames = nameEdit.getHint().toString().split("#");
            if (hintNames.length > 1) {
                name = hintNames[1];
            }
        }

        // Checked with StringUtils.nickNameRegExMatches using bounds 2 and 10; a failure clears
        // the field.
        if (!StringUtils.nickNameRegExMatches(name, 2, 10)) {//姓名字数限制
            nameEdit.setText("");
            ToastUtils.show(getActivity(), "姓名填写有误,请重新输入!");
            nameEdit.performClick();//触发焦点关注
            return null;
        }
        if (TextUtils.isEmpty(birthDate)) {
            birthdateView.performClick();
            ToastUtils.show(getActivity(), "请选择出生时间!");
            return null;
        }
        if (TextUtils.isEmpty(birthPlace)) {
            birthplaceView.performClick();
            ToastUtils.show(getActivity(), "请选择出生地点!");
            return null;
        }
        TestUser testUser = new TestUser();
        testUser.setAppuserid(loginUser.getUserId());
        testUser.setRealname(name);
        // gender is stored as the string "1" or "2".
        testUser.setSex(String.valueOf(gender));
        testUser.setBirthtime(birthDate);
        testUser.setBirthaddress(birthPlace);
        return testUser;
    }

    /**
     * Saves without waiting and without a bound view or progress dialog; a parsed reply is only
     * stored locally, not added to the list. Any exception while parsing or storing is printed and
     * swallowed.
     */
    private void saveTestUserRemote(final TestUser testUser) {
        //测试用户保存到网络=========================
        NetManagers.getTestUserManager().submitTestUser(getContext(), testUser.getAppuserid(), testUser.getRealname(),
                testUser.getSex(), testUser.getBirthtime(), testUser.getBirthaddress(), 1, new ApiCallback<String>() {
                    @Override
                    public void _onResponse(Call call, String o) throws IOException {
                        handleResponse(call, (String) o);
                    }

                    public void handleResponse(Call call, String body) throws IOException {
                        try {
                            TestUser savedUser = GsonSingleton.getInstance().fromJson(body, TestUser.class);
                            if (savedUser != null) {//网络保存成功，本地保存之
                                NetManagers.getTestUserManager().insertTestUser(getHelper(), savedUser);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 创建"被测对象信息表单"
     *
     * @param type "取消"按钮的可见性: 0 显示并清空表单, 8 隐藏并填入提问中已有的信息
     * @return 表单视图
     */
    private View createInputForm(int type) {
        // Each call rebinds nameEdit, birthdateView and birthplaceView to the new form, so earlier
        // forms' views are no longer read.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_be_tested_person_profile_form, null);

        //姓名=================================
        nameEdit = (EditText) rootView.findViewById(R.id.et_name);
        //性别=================================
        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.rg_gender);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (R.id.rb_gender_male == checkedId) {
                    // gender keeps its previous value until a radio button is checked.
                    gender = 1;
                } else if (R.id.rb_gender_female == checkedId) {
                    gender = 2;
                }
            }
        });
        //出生日期=============================
        birthdateView = (TextView) rootView.findViewById(R.id.tv_birthdate);
        // The date and place labels are handled in onClick, which opens the pickers.
        birthdateView.setOnClickListener(this);
        //出生地点============================
        birthplaceView = (TextView) rootView.findViewById(R.id.tv_birthplace);
        birthplaceView.setOnClickListener(this);
        // The cancel listener is attached only for type 0, and the view's visibility is set to the
        // type value itself (0 visible, 8 gone).
        if (type == 0) {
            //添加被提问人表单"取消"按钮============
            rootView.findViewById(R.id.tv_cancel_add).setOnClickListener(this);
        }
        //填充内容
        rootView.findViewById(R.id.tv_cancel_add).setVisibility(type);//填充显示类型    0显示"取消"按钮 8隐藏
        // A new form clears name, date and place but not gender, which keeps its last value.
        if (type == 0) {//新增被测对象时清空表单
            nameEdit.setText("");
            birthDate = "";
            birthdateView.setText(birthDate);
            birthPlace = "";
            birthplaceView.setText(birthPlace);
        } else {
            // For type 8, the fields are prefilled from the question: sex "男" or "1" maps to 1,
            // anything else, including null, to 2. A null question leaves all fields unchanged.
            askQuestion = ((QuesAskActivity) getActivity()).getAskQuestion();
            if (askQuestion != null) {
                nameEdit.setText(askQuestion.getAskUserName());
                //性别===========
                if ("男".equals(askQuestion.getAskUserSex()) || "1".equals(askQuestion.getAskUserSex())) {
                    gender = 1;
                    ((RadioButton) rootView.findViewById(R.id.rb_gender_male)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.rb_gender_female)).setChecked(false);
                } else {
                    gender = 2;
                    ((RadioButton) rootView.findViewById(R.id.rb_gender_female)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.rb_gender_male)).setChecked(false);
                }
                //出生日期===
                birthDate = askQuestion.getAskUserRq();
                // Here the raw value is shown, without the "出生时间:" prefix or the shortening the
                // dialog path applies.
                birthdateView.setText(birthDate);

                //出生地点===
                birthPlace = askQuestion.getCity();
                birthplaceView.setText(birthPlace);
            }

        }
        return rootView;
    }

    private EditText nameEdit;

    private String birthDate;
    private TextView birthdateView;

    private String birthPlace;
    private TextView birthplaceView;
    /**
     * Holds 1 or 2 as set by the radio group or the prefill; it starts at 1 and is not reset
     * between forms.
     */
    private int gender = 1;

    @Override
    public void onPause() {
        super.onPause();
        // Pauses and resumes analytics session tracking with the fragment's lifecycle.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }
}
