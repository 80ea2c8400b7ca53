/*
 * Runs a daily sign-in screen with two parts: a paged calendar whose current page drives a date
 * header and an almanac card, and a sign-in panel loaded from the network below it. Loading,
 * signing in and make-up sign-in all go through SignInCallback with a request type. Its response
 * body is saved first and handled in _onFinished, where parseSignInJson stores the parsed
 * SignInJson in a shared field and shows it on the UI thread. Collapsing is kept in step across
 * three things: the collapse icon, CollapsibleLayout's state and the pager's paging flag. A
 * broadcast receiver registered at setup and unregistered in onDestroy refreshes the date header.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galbedex.base.dao.entity.HuangliJson;
import com.galbedex.base.dao.entity.SignInJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.UltimateCustomDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.DailyAlmanacActivity;
import com.galbedex.sm.ui.adapter.HomeFragmentPagerAdapter;
import com.galbedex.sm.ui.adapter.SignInAdapter;
import com.galbedex.sm.ui.util.customwidget.AutoSplitTextView;
import com.galbedex.sm.ui.util.customwidget.CollapsibleLayout;
import com.galbedex.sm.ui.util.customwidget.MyViewPager;
import com.galbedex.sm.ui.views.myinfo.GoldCoinsDepositActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

/**
 *
 * 每日签到
 */
public class DailySignInActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener,
        CollapsibleLayout.OnCollapseListener {
    private static final String TAG = DailySignInActivity.class.getSimpleName();
    /**
     * 显示日期
     */
    private TextView monthText, weekText, yearText;
    /**
     * 折叠图标
     */
    private ImageView collapseIcon;
    /**
     * Holds the single almanac view that showDayAlmanac inflates the first time it runs.
     */
    private LinearLayout almanacContainer;
    /**
     * Gets its collapse offsets from the current CalendarFragment, both on each page change and
     * just before each collapse from the icon.
     */
    private CollapsibleLayout collapsingLayout;
    /**
     * 日历页面视图
     */
    private MyViewPager calendarPager;
    /**
     * 日历的Adapter
     */
    private HomeFragmentPagerAdapter calendarAdapter;
    /**
     * Stored as almanacView's tag, so the text views are looked up only once, on first inflation.
     */
    private class AlmanacViewHolder {
        /**
         * 农历事宜
         */
        TextView nongliriqiText, dizhiText, nonglinianyueriText, yiText;
    }
    /**
     * 当天黄历
     */
    private View almanacView;
    /**
     * 签到视图框架
     */
    private FrameLayout signInContainer;
    /**
     * 签到总布局
     */
    private LinearLayout signInLayout;
    /**
     * 加载过程布局
     */
    private LinearLayout loadingLayout;
    /**
     * 加载提示
     */
    private TextView loadTipText;
    /**
     * 重新加载按钮
     */
    private Button retryButton;
    /**
     * 补签提示布局
     */
    private LinearLayout fillTipsLayout;
    /**
     * 补签提示文字
     */
    private TextView fillTipsText;
    /**
     * 签到数据列表
     */
    private RecyclerView signInRecyclerView;
    /**
     * 签到列表Adapter
     */
    private SignInAdapter signInAdapter;
    /**
     * 签到数据
     */
    private SignInJson signInJson;
    /**
     * 加载动画
     */
    private SmProgressDialog progressDialog;

    /**
     * 签到结果提示框
     */
    private UltimateCustomDialog resultDialog;
    /**
     * 补签按钮
     */
    private Button fillButton;
    /**
     * 签到按钮
     */
    private Button signButton, hasSignButton;
    /**
     * 签到提示标题
     */
    private TextView signTipHeaderText;
    /**
     * 签到提示详述
     */
    private AutoSplitTextView signTipsText;
    /**
     * Last position passed to onPageSelected, read back through getCurrentPage.
     */
    private int currentPage;
    /**
     * 刷新日期的receiver
     */
    private DateRefreshReceiver refreshReceiver;
    /**
     * View ids looked up in initViewsAndEvents all come from this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_sign_in;
    }

    @Override
    protected void initViewsAndEvents() {

        /**
         * 注册刷新日期的receiver
         */
        IntentFilter intentFilter = new IntentFilter("com.tomome.dailySignIn.refresh");
        // The receiver registered here is unregistered in onDestroy, so both calls must stay
        // paired.
        refreshReceiver = new DateRefreshReceiver();
        registerReceiver(refreshReceiver, intentFilter);

        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.tv_topbar_title);
        topTitle.setText("每日签到");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        findViewById(R.id.ll_calendar).setVisibility(View.VISIBLE);
        monthText = (TextView) findViewById(R.id.tv_month);
        weekText = (TextView) findViewById(R.id.tv_week);
        yearText = (TextView) findViewById(R.id.tv_year);
        collapseIcon = (ImageView) findViewById(R.id.iv_collapsing);
        collapseIcon.setOnClickListener(this);
        almanacContainer = (LinearLayout) findViewById(R.id.ll_day_almanac);
        collapsingLayout = (CollapsibleLayout) findViewById(R.id.collapsing_layout);
        calendarPager = (MyViewPager) findViewById(R.id.vp_calendar);
        // The calendar pages are built from the login user, so a user must be logged in before
        // this screen opens.
        calendarAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), getLoginUser());
        calendarPager.addOnPageChangeListener(this);
        calendarPager.setAdapter(calendarAdapter);
        // Item 500 is the starting page; updateDateHeader and the collapse code read whichever
        // fragment sits at the current item.
        calendarPager.setCurrentItem(500);

        signInContainer = (FrameLayout) findViewById(R.id.fl_sign_in);

        signInLayout = (LinearLayout) findViewById(R.id.ll_sign_in);
        fillTipsLayout = (LinearLayout) findViewById(R.id.ll_fill_tips);
        fillTipsText = (TextView) findViewById(R.id.tv_fill);
        signInRecyclerView = (RecyclerView) findViewById(R.id.rv_sign_in);
        fillButton = (Button) findViewById(R.id.btn_fill);
        fillButton.setOnClickListener(this);
        hasSignButton = (Button) findViewById(R.id.btn_has_sign);
        signButton = (Button) findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);
        signTipHeaderText = (TextView) findViewById(R.id.tv_sign_tip_header);
        signTipsText = (AutoSplitTextView) findViewById(R.id.tv_sign_tips);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Sign-in days lie in a single horizontal row; showSignInData later scrolls it to just
        // past the signed days.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        signInRecyclerView.setLayoutManager(layoutManager);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadTipText = (TextView) findViewById(R.id.tv_load_tip);
        retryButton = (Button) findViewById(R.id.btn_again);
        retryButton.setOnClickListener(this);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        // The collapsing layout gets the scroll view and this activity, which then receives
        // collapsed (0) or expanded (1) through onCollapseStateChanged.
        collapsingLayout.setInnerScrollView(scrollView);
        collapsingLayout.setCollapsOrExpandListenter(this);

        // Must run after loadTipText and retryButton are assigned above, because loadSignInData
        // changes their visibility.
        loadSignInData();
    }

    /**
     * Gets the fragment at the current pager item through instantiateItem and shows its selected
     * date. If no date is selected, the header is left as it was. Calendar.MONTH is zero-based, so
     * January (0) is shown as 1. For the weekday, a Wednesday gives DAY_OF_WEEK WEDNESDAY, which
     * selects "三" for the week format string.
     */
    public void updateDateHeader() {
        CalendarFragment calendarFragment = (CalendarFragment) calendarAdapter.instantiateItem(calendarPager,
                calendarPager.getCurrentItem());
        Date date = calendarFragment.getSelectedDate();
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int month = calendar.get(Calendar.MONTH) + 1;
            monthText.setText(String.format(getResources().getString(R.string.gongli_month), month));
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            switch (week) {
                case Calendar.SUNDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "日"));
                    break;
                case Calendar.MONDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "一"));
                    break;
                case Calendar.TUESDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "二"));
                    break;
                case Calendar.WEDNESDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "三"));
                    break;
                case Calendar.THURSDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "四"));
                    break;
                case Calendar.FRIDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "五"));
                    break;
                case Calendar.SATURDAY:
                    weekText.setText(String.format(getResources().getString(R.string.gongli_week), "六"));
                    break;
            }
            int year = calendar.get(Calendar.YEAR);
            yearText.setText(String.format(getResources().getString(R.string.gongli_year), year));
        }
    }

    /**
     * Message 0 toggles the collapse through the icon's click path and then refreshes the header.
     * Message 1 dismisses the result dialog; case 2 of SignInCallback sends it 1100 ms after a
     * plain success. The handler also posts the runnable that re-enables the collapse icon.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    collapseIcon.performClick();
                    updateDateHeader();
                    break;
                case 1:
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:// 返回
                finish();
                break;
            case R.id.iv_collapsing:
                // The icon stays disabled until the runnable posted below runs 500 ms later, so
                // taps during that time are ignored.
                collapseIcon.setEnabled(false);
                // Paging enabled means the calendar is expanded. Before collapsing, the current
                // fragment's offsets are passed in, so the layout collapses to that page's sizes.
                if (calendarPager.isPagingEnabled()) {
                    int position = calendarPager.getCurrentItem();
                    CalendarFragment calendarFragment = (CalendarFragment) calendarAdapter.instantiateItem(calendarPager,
                            position);
                    collapsingLayout.setOffsets(calendarFragment.getInsertHeight(),
                            calendarFragment.getPinnedHeight());
                    collapsingLayout.collapse();
                    // Paging is turned off while collapsed, so the page cannot change until the
                    // calendar is expanded again.
                    calendarPager.setPagingEnabled(false);
                    collapseIcon.setImageResource(R.drawable.ic_calendar_expanded);
                } else {
                    collapsingLayout.expand();
                    calendarPager.setPagingEnabled(true);
                    collapseIcon.setImageResource(R.drawable.ic_calendar_collapsed);
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        collapseIcon.setEnabled(true);

                    }
                }, 500);
                break;
            case R.id.btn_fill:
                // The make-up date is the day before the server's "today", with Calendar handling
                // month and year rollover. If signInJson is null or its date does not parse, the
                // exception is printed and the fill button stays disabled.
                try {
                    fillButton.setEnabled(false);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date today = dateFormat.parse(signInJson.getToday());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(today);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    buquanDate = dateFormat.format(calendar.getTime());

                    Intent intent = new Intent(DailySignInActivity.this,
                            GoldCoinsDepositActivity.class);
                    intent.putExtra("deposit_type", 2);
                    intent.putExtra("buqian_date", buquanDate);
                    // Request code 0; the outcome arrives in onActivityResult, which re-enables
                    // the fill button.
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_sign:
                // Stays disabled until a failure path below re-enables it. On success, the refresh
                // in SignInCallback case 2 swaps it for hasSignButton.
                signButton.setEnabled(false);
                progressDialog = new SmProgressDialog.Builder(this)
                        .setMessage("正在签到,请稍候...").show();

                // checkin yields a string. An empty value or "-1" counts as failure and shows a
                // retry toast. Any other value triggers a type 2 refresh with that value as
                // extraText, which the result dialog shows as "0" for a plain success or as a
                // prize count otherwise.
                NetManagers.getModeImpl().checkin(getLoginUser().getUserId(), new ResultUICallback(DailySignInActivity.this) {
                    @Override
                    public void onNext(Object s) {
                        handleSignInResponse((String) s);
                    }

                    public void handleSignInResponse(String id) {
                        if (!TextUtils.isEmpty(id) && !"-1".equals(id)) {
                            NetManagers.getPostObject().getSignInInfo(DailySignInActivity.this, DailySignInActivity.this.getLoginUser().getUserId(), new SignInCallback(DailySignInActivity.this, 2, id));
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            signButton.setEnabled(true);
                            ToastUtils.show(DailySignInActivity.this, "签到失败，请重试！");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        signButton.setEnabled(true);
                    }
                });

                break;
            case R.id.btn_again:// 重新加载
                loadSignInData();
                break;
            // ll_parent is the almanac card that showDayAlmanac wires to this listener. It opens
            // the almanac screen with the current fragment's list and selected index.
            case R.id.ll_parent:// 当天黄历
                CalendarFragment fragment = (CalendarFragment) calendarAdapter.instantiateItem(calendarPager,
                        calendarPager.getCurrentItem());
                Intent intent = new Intent(DailySignInActivity.this, DailyAlmanacActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("huangli", fragment.getHuangliList());
                bundle.putInt("select", fragment.getSelectedPosition());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }

    }

    /**
     * Set when the fill button is clicked, then reused in the success toast after
     * GoldCoinsDepositActivity returns.
     */
    private String buquanDate;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1314 is handled, whatever the request code. Any other result code
        // leaves the fill button disabled.
        if (resultCode == 1314) {
            fillButton.setEnabled(true);
            if (data != null) {
                boolean suc = data.getBooleanExtra("isSucRecharge", false);
                Log.d("DailySignInActivity", "" + suc);
                if (suc) {
                    ToastUtils.show(this, buquanDate + " 补签成功！");
                    progressDialog = new SmProgressDialog.Builder(this).setMessage("正在刷新签到数据,请稍候...").show();
                    // Type 3 refreshes the panel after a make-up; if parsing fails, that case
                    // shows its own dialog.
                    NetManagers.getPostObject().getSignInInfo(this, getLoginUser().getUserId(), new SignInCallback(DailySignInActivity.this, 3));
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Runs on each page change. It pushes the new page's grid height and offsets into the
     * collapsing layout before showing that page's almanac and date.
     */
    @Override
    public void onPageSelected(int position) {
        this.currentPage = position;
        CalendarFragment fragment = (CalendarFragment) calendarAdapter.instantiateItem(calendarPager, position);
        int gridHeight = fragment.getGridHeight();
        collapsingLayout.setOriginalHeight(gridHeight);
        collapsingLayout.setOffsets(fragment.getInsertHeight(), fragment.getPinnedHeight());
        HuangliJson huangli = fragment.getSelectedHuangli();
        Log.w(TAG, "onPageSelected " + position + " " + (huangli == null ? "null" : huangli.getNongliriqi()));
        showDayAlmanac(huangli);
        updateDateHeader();

    }

    /**
     * The value is 0 until the first onPageSelected call.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    // state 0: 已折叠, 1: 已展开
    @Override
    public void onCollapseStateChanged(int state) {
        // The paging flag and icon are changed only when they disagree with the reported state.
        // This keeps them in step when the layout changes state without a tap on the icon, and
        // leaves things alone when the icon already set them.
        if (state == 0) {
            if (calendarPager.isPagingEnabled()) {
                calendarPager.setPagingEnabled(false);
                collapseIcon.setImageResource(R.drawable.ic_calendar_expanded);
            }
        } else if (state == 1) {
            if (!calendarPager.isPagingEnabled()) {
                calendarPager.setPagingEnabled(true);
                collapseIcon.setImageResource(R.drawable.ic_calendar_collapsed);
            }
        }
    }

    /**
     * Lets other code replace the collapse offsets without going through a page change.
     */
    public void setCollapseHeights(int insetHeight, int pinnedHeight) {
        collapsingLayout.setOffsets(insetHeight, pinnedHeight);
    }

    /**
     * Calls for pages other than the pager's current item are ignored, so neighbouring fragments
     * the pager keeps alive cannot overwrite the visible almanac.
     */
    public void showChildAlmanac(int position, HuangliJson huangli) {
        Log.w(TAG, "childShowDayAlmanac " + position + " " + calendarPager.getCurrentItem());
        if (position == calendarPager.getCurrentItem()) {
            Log.w(TAG, "childShowDayAlmanac " + position + " " + (huangli == null ? "null" : huangli.getNongliriqi()));
            showDayAlmanac(huangli);
        }
    }

    /**
     * Inflates the almanac card once and reuses its holder from the view tag on later calls. A
     * null huangli hides the card, and the next non-null call shows it again.
     */
    public void showDayAlmanac(HuangliJson huangli) {
        AlmanacViewHolder holder;
        if (almanacView == null) {
            almanacView = LayoutInflater.from(this).inflate(R.layout.layout_day_almanac, null);
            almanacContainer.removeAllViews();
            almanacContainer.addView(almanacView);
            almanacView.findViewById(R.id.ll_parent).setOnClickListener(this);
            holder = new AlmanacViewHolder();
            holder.nongliriqiText = (TextView) almanacView.findViewById(R.id.tv_nongliriqi);
            holder.dizhiText = (TextView) almanacView.findViewById(R.id.tv_dizhitianqi);
            holder.nonglinianyueriText = (TextView) almanacView.findViewById(R.id.tv_nonglinianyueri);
            holder.yiText = (TextView) almanacView.findViewById(R.id.tv_yi);
            almanacView.setTag(holder);
        } else {
            holder = (AlmanacViewHolder) almanacView.getTag();
        }
        if (huangli == null) {
            almanacView.setVisibility(View.GONE);
        } else {
            almanacView.setVisibility(View.VISIBLE);
            holder.nongliriqiText.setText(huangli.getNongliriqi());
            holder.nonglinianyueriText.setText(huangli.getNonglinianyueri());
            // The part of getYi after the first '#' is shown; a null value or one with no '#'
            // shows nothing.
            String[] yi = huangli.getYi() == null ? new String[0] : huangli.getYi().split("#");
            holder.yiText.setText(yi.length > 1 ? yi[1] : "");
            almanacView.invalidate();
        }
    }

    /**
     * Creates a fresh adapter on every call, so earlier data is replaced, not merged.
     */
    public void showSignInData(SignInJson signInJson) {

        loadingLayout.setVisibility(View.GONE);
        signInLayout.setVisibility(View.VISIBLE);
        signInAdapter = new SignInAdapter(this,getLoginUser());

        signInAdapter.setData(signInJson);
        signInRecyclerView.setAdapter(signInAdapter);
        //如果今天还可以签到
        if ("1".equals(signInJson.getIsSignIn())) {
            // A positive yesterday count shows the make-up option and relabels the sign button.
            // With zero or fewer, only the plain sign button remains.
            if (signInJson.getYesterdaySignInCount() > 0) {
                fillTipsLayout.setVisibility(View.VISIBLE);
                String yesterdayCount = String.valueOf(signInJson.getYesterdaySignInCount());
                fillTipsText.setText(yesterdayCount);
                fillButton.setVisibility(View.VISIBLE);
                signButton.setText("重新开始");
            } else {
                fillTipsLayout.setVisibility(View.INVISIBLE);
                fillButton.setVisibility(View.GONE);
                signButton.setText("签到");
            }
        } else {//如果今天已经签到
            hasSignButton.setVisibility(View.VISIBLE);
            signButton.setVisibility(View.GONE);
            fillTipsLayout.setVisibility(View.INVISIBLE);
            fillButton.setVisibility(View.GONE);
        }
        /**
         * 得到签到的标题和简述
         */
        String signintext = signInJson.getSignInText();
        // The text before the first '#' is the header, and the rest becomes the tips with each '#'
        // turned into a line break. For example, "A#b#c" gives the header "A" and the tips "b\nc".
        int firstSpilitIndex = signintext.indexOf("#");
        String signHeader = signintext.substring(0, firstSpilitIndex);
        signTipHeaderText.setText(signHeader);
        signTipsText.setIndent("1.");
        signintext = signintext.substring(firstSpilitIndex + 1);
        signintext = signintext.replace("#", "\n");
        signTipsText.setText(signintext);
        signTipsText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Posted so it runs after the list has the new adapter. The target is the signed count
        // plus 3, capped at the item count: with 5 signed of 20 it scrolls to 8, and with 18 of 20
        // it uses 20.
        signInRecyclerView.post(new Runnable() {
            @Override
            public void run() {

                int maxNum = signInAdapter.getSignInCount() + 3;
                if (maxNum > signInAdapter.getItemCount()) {
                    maxNum = signInAdapter.getItemCount();
                }
                signInRecyclerView.scrollToPosition(maxNum);
            }
        });
    }

    /**
     * Does nothing but reset the tip and retry views when no user is logged in.
     */
    private void loadSignInData() {
        if (loadTipText.getVisibility() == View.INVISIBLE) {
            loadTipText.setVisibility(View.VISIBLE);
        }
        retryButton.setVisibility(View.GONE);
        if (getLoginUser() != null) {
            NetManagers.getPostObject().getSignInInfo(DailySignInActivity.this, getLoginUser().getUserId(), new SignInCallback(DailySignInActivity.this, 0));
        }
    }

    /**
     * Returns false for an empty body, "0", unparsable JSON or a null result, and the stored
     * signInJson is then left unchanged. On success it stores the data and posts showSignInData to
     * the UI thread, so it works from the background task (type 0) as well as the main thread
     * (types 2 and 3). The display happens after this returns.
     */
    private boolean parseSignInJson(String result) {
        if (TextUtils.isEmpty(result) || "0".equals(result)) {
            return false;
        }
        SignInJson signInJson;
        try {
            signInJson = GsonSingleton.getInstance().fromJson(result, SignInJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (signInJson != null) {
            this.signInJson = signInJson;
        } else {
            return false;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSignInData(DailySignInActivity.this.signInJson);
            }
        });
        return true;
    }

    /**
     * Builds the prize content for the result dialog, with count as the displayed amount.
     */
    private View createPrizeView(String count) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_sigin_prize, null);
        ((TextView) view.findViewById(R.id.tv_gold)).setText(count);
        return view;
    }

    /**
     * _onResponse only saves the body. All handling happens in _onFinished, according to the
     * request type given at construction.
     */
    private class SignInCallback extends ApiCallback<String> {
        /**
         * 0获取签到数据请求
         * 2签到请求
         * 3补充签到请求
         */
        private int requestType;
        /**
         * Only the type 2 constructor sets this; it holds the value returned by checkin.
         */
        private String extraText;
        private String responseBody;

        public SignInCallback(BaseActivity activity, int type) {
            super(activity);
            this.requestType = type;
        }

        public SignInCallback(BaseActivity activity, int type, String text) {
            super(activity);
            this.requestType = type;
            this.extraText = text;
        }

        /**
         * The body is saved here and read later in _onFinished.
         */
        @Override
        public void _onResponse(Call call, String response) throws IOException {
            saveResponse(call, (String) response);
        }

        public void saveResponse(Call call, String body) throws IOException {
            this.responseBody = body;
        }

        @Override
        public void _onFinished() {
            // Skips all handling once the activity is gone. It uses isDestroyed on API 17 and
            // above and isFinishing below that, and calls super only in the live case.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !DailySignInActivity.this.isDestroyed() : !DailySignInActivity.this.isFinishing()) {
                super._onFinished();
                Log.d(TAG, "requestType " + requestType + " response " + responseBody);
                switch (requestType) {
                    case 0:// 获取签到数据
                        // Type 0 parses off the main thread. A false result hides the loading tip
                        // and shows the retry button.
                        new BackgroundTask(DailySignInActivity.this) {
                            @Override
                            public Object doSomethingBackground() {
                                return parseInBackground();
                            }

                            @Override
                            public void onNext(Object result) {
                                showLoadResult((Boolean) result);
                            }

                            Boolean parseInBackground() {
                                return parseSignInJson(responseBody);
                            }

                            void showLoadResult(boolean result) {
                                // 加载失败时显示重新加载按钮
                                if (!result) {
                                    loadTipText.setVisibility(View.INVISIBLE);
                                    retryButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }.execute();
                        break;
                    case 2:// 签到
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // If the refreshed data cannot be parsed, the screen is still switched to
                        // the signed state by changing the previously loaded signInJson and the
                        // buttons.
                        if (!parseSignInJson(responseBody)) {
                            signInJson.setIsSignIn("0");
                            hasSignButton.setVisibility(View.VISIBLE);
                            signButton.setVisibility(View.GONE);
                        }
                        resultDialog = new UltimateCustomDialog(DailySignInActivity.this);
                        resultDialog.setTopbarVisibisity(View.GONE);
                        // "0" shows a short message that handler message 1 dismisses after 1100
                        // ms. Any other value shows the prize view with a button to close it.
                        if ("0".equals(extraText)) {
                            resultDialog.setContentMessage("\n签到成功\n");
                            handler.sendEmptyMessageDelayed(1, 1100);
                        } else {
                            resultDialog.setContentMessage("");
                            resultDialog.addContentView(createPrizeView(extraText));
                            resultDialog.setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resultDialog.dismiss();
                                }
                            });
                            resultDialog.setInsideBtnVisibility(View.VISIBLE);
                        }
                        resultDialog.show();
                        break;
                    case 3:// 补充签到
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // If parsing fails after a make-up, both buttons are hidden and a dialog
                        // says the make-up succeeded but the data refresh failed.
                        if (!parseSignInJson(responseBody)) {
                            fillButton.setVisibility(View.GONE);
                            signButton.setVisibility(View.GONE);
                            new SmDefaultDialog.Builder(DailySignInActivity.this)
                                    .setMessage("您已补签成功，但签到数据刷新失败，请检查网络或稍候重试！")
                                    .setPositiveButton("我知道了",
                                            new SmDefaultDialog.OnClickListener() {
                                                @Override
                                                public void onClick(Dialog dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).showNegativeButton(false).show();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call made in initViewsAndEvents.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
    /**
     * Any broadcast with the registered action refreshes the date header from the current calendar
     * page.
     */
    private class DateRefreshReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            updateDateHeader();
        }
    }

}
