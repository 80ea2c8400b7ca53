/*
 * Shows the logged-in user's gold balance split into two parts, plus a paged list of point history
 * records of one type fetched from the network. initViewsAndEvents reads the title and record type
 * from the intent, binds views, wires the back button and a scroll listener, then loads page 0
 * through loadData. Page 0 also refreshes the balance. Later pages are requested by the scroll
 * listener when the scroll view reaches its bottom, using the base list activity's page counter
 * and loading flags. The adapter draws each record with a short date, its year, a signed gold
 * amount and an icon chosen by the record's type.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.json.bean.PointHistory;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyPublicRecordActivity extends BaseListActivity {

    TextView totalGoldView;
    TextView normalGoldView;
    TextView specialGoldView;
    TextView recordTipView;
    RecyclerView recyclerView;
    RelativeLayout toolbarBgLayout;
    ImageButton backButton;
    TextView titleView;
    RelativeLayout toolbarLayout;
    NestedScrollView scrollView;
    ImageView statusImageView;

    /**
     * Router.injectParams fills this from the string extra "type". It is only used as a fallback
     * when the integer extra "type" is missing or zero.
     */
    @InjectParam(key = "type")
    String typeArg;
    @InjectParam(key="titleName")
    String titleName;

    /**
     * Resolved record type, sent with every history request. A value of 1 selects the income
     * wording for empty lists, and -1 drops the plus sign from item amounts.
     */
    private int recordType;
    MyRecordAdapter recordAdapter;

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_record;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // With nested scrolling off, the list scrolls as part of the surrounding NestedScrollView,
        // whose listener also drives paging.
        recyclerView.setNestedScrollingEnabled(false);
        recordAdapter = new MyRecordAdapter();
        // The empty message reads recordType, so it only picks the income text once
        // initViewsAndEvents has resolved the type.
        if (recordType == 1) {
            recordAdapter.setNoDataMsg("没有收入记录");
        } else {
            recordAdapter.setNoDataMsg("没有消费记录");
        }
        return recordAdapter;
    }

    @Override
    protected void initViewsAndEvents() {
        // Injection has to run before the fallbacks below, which only fill titleName when
        // injection left it empty.
        Router.injectParams(this);
        bindViews();
        if(TextUtils.isEmpty(titleName)) {
            titleName = getIntent().getStringExtra("titleName");
        }
        // The integer extra "type" takes priority. A result of 0 (absent or zero) falls back to
        // converting the injected string through StringUtils.integerValueOf with default 0, so a
        // string extra "1" gives recordType 1.
        recordType = getIntent().getIntExtra("type", 0);
        if (recordType == 0) {
            recordType = StringUtils.integerValueOf(typeArg, 0);
        }
        titleView.setText(titleName);

        // 状态栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat no translucent status bar is available, so the status placeholder is
            // hidden and the toolbar's top margin is set to zero.
            statusImageView.setVisibility(View.GONE);
            View toolbarView = findViewById(R.id.record_toolbar);
            if (toolbarView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbarView.getLayoutParams();
                lp.topMargin = 0;
                toolbarView.setLayoutParams(lp);
            }
        } else {
            statusImageView.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This one listener both fades the toolbar background and triggers loading of further
        // pages.
        scrollView.setOnScrollChangeListener(new ScrollFadeListener(toolbarBgLayout, recordTipView));

        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.record_refresh));
        initRecyclerView();
        loadData(0);
        // The balance is shown at once from the cached session user, then shown again when
        // loadData's points refresh calls back.
        if (getLoginUser() != null) {
            showUserGold();
        }
    }

    private void bindViews() {
        totalGoldView = findViewById(R.id.total_gold_tv);
        normalGoldView = findViewById(R.id.record_putong_gold);
        specialGoldView = findViewById(R.id.record_qince_gold);
        recordTipView = findViewById(R.id.record_jilu_tip_tv);
        recyclerView = findViewById(R.id.record_rv);
        toolbarBgLayout = findViewById(R.id.record_toolbar_bg);
        backButton = findViewById(R.id.record_back_iv);
        titleView = findViewById(R.id.record_title_tv);
        toolbarLayout = findViewById(R.id.record_toolbar);
        scrollView = findViewById(R.id.record_scrollview);
        statusImageView = findViewById(R.id.record_status_iv);
    }

    /**
     * 显示金币数量
     */
    private void showUserGold() {
        // Total points is the whole balance, and the normal part is total minus progold. For
        // example, 500 total and 120 progold show 500, 380 and 120.
        long totalGold = getLoginUser().getUserPoints();
        totalGoldView.setText(totalGold + "");
        normalGoldView.setText(totalGold - getLoginUser().getProgold() + "");
        specialGoldView.setText(getLoginUser().getProgold() + "");
    }

    /**
     * Does nothing without a logged-in user. Each call requests one page of history for
     * recordType; page 0 clears existing rows before adding, and later pages append.
     */
    @Override
    protected void loadData(int page) {
        if (getLoginUser() != null) {
            // 金币
            if (page == 0) {
                // Only the first page refreshes points, and showUserGold rereads the session user
                // instead of using the callback's arguments.
                UserSessionManager.getInstance().refreshPoints(this, new UserSessionManager.RemainedPointsCallback() {
                    @Override
                    public void onRemained(long userPoints, long proposedPoints) {
                        showUserGold();
                    }
                });
            }
            // 记录
            NetManagers.getModeImpl().getPointHistorys(getLoginUser().getUserId(),
                    recordType, page, new ResultUICallback(this) {
                        @Override
                        public void onNext(Object o) {
                            showRecords((List<PointHistory>) o);
                        }

                        public void showRecords(List<PointHistory> records) {
                            // An empty result on the first page reports a type-specific message
                            // through onError; an empty later page reports a generic one.
                            if (records != null && records.size() > 0) {
                                // This check uses the page passed to loadData, while the empty
                                // branch checks the activity's current page counter.
                                if (page == 0) {
                                    recordAdapter.cleanData();
                                }
                                recordAdapter.addDataList(records);
                            } else if (getNowPage() == 0) {
                                // 第一页就没有数据
                                if (recordType == 1) {
                                    onError(new ReturnJsonCodeException("没有任何收入记录"));
                                } else {
                                    onError(new ReturnJsonCodeException("没有任何消费记录"));
                                }
                            } else {
                                onError(new ReturnJsonCodeException("没有数据"));
                            }
                        }
                    }.unShowDefaultMessage());
        }
    }

    /**
     * Toolbar 滑动渐变效果
     */
    class ScrollFadeListener implements NestedScrollView.OnScrollChangeListener {

        /**
         * toolbarBg is the view being faded; anchorView's window position decides when the second
         * tip view shows.
         */
        View toolbarBg, anchorView;
        /**
         * Reused across scroll events; index 1 receives the anchor's y position in the window.
         */
        int locationInWindow[] = new int[2];

        public ScrollFadeListener(View toolbarBg, View anchorView) {
            this.toolbarBg = toolbarBg;
            this.anchorView = anchorView;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            float alpha = 0;
            float scrollYInThis = v.getScrollY();
            anchorView.getLocationInWindow(locationInWindow);
            // A negative difference means scrollY grew. Between 10 and 60 px the alpha rises by
            // 0.1 per event; otherwise it is set to 1. For example, an event at scrollY 30 with
            // alpha 0.2 gives 0.3, and one at scrollY 80 gives 1.
            if (oldScrollY - scrollY < 0) {
                if (scrollYInThis > 10 && scrollYInThis < 60) {
                    alpha = (float) (toolbarBg.getAlpha() + 0.1);
                } else {
                    alpha = 1;
                }
                toolbarBg.setAlpha(alpha);
                // Once the anchor tip has moved up to within the toolbar's height from the window
                // top, the second tip view is shown.
                if (locationInWindow[1] <= toolbarBg.getMeasuredHeight()) {
                    findViewById(R.id.record_jilu_tip2_tv).setVisibility(View.VISIBLE);
                }
            } else {
                // Scrolling back fades by 0.1 per event only inside the top 60 px, and reaching
                // scrollY 0 resets alpha to 0.
                if (scrollYInThis < 60) {
                    alpha = (float) (toolbarBg.getAlpha() - 0.1);
                    toolbarBg.setAlpha(alpha);
                }
                if (scrollYInThis == 0) {
                    toolbarBg.setAlpha(0);
                }
                // The second tip hides again once the anchor is back below the toolbar's height.
                if (locationInWindow[1] > toolbarBg.getMeasuredHeight()) {
                    findViewById(R.id.record_jilu_tip2_tv).setVisibility(View.GONE);
                }
            }

            // load more
            int scrollDis = scrollY + v.getHeight();
            // The bottom is reached when scrollY plus the viewport height covers the scroll range;
            // for example, scrollY 1400 with height 600 meets a range of 2000. No request starts
            // while the loading flag is set, or once the base activity marks all data as loaded.
            if (scrollDis >= v.computeVerticalScrollRange() && !onScrollListener.isLoadingData()
                    && !onScrollListener.isDataHasBeanLoadOver()) {
                onScrollListener.setLoadingData(true);
                // The page counter is advanced before the request, so loadData and its empty-list
                // check both see the new page.
                setNowPage(getNowPage() + 1);
                loadData(getNowPage());
            }
        }
    }

    class MyRecordAdapter extends BaseRVAdapter<PointHistory> {

        /**
         * Both formats are created on the first bind and reused for every later row.
         */
        private SimpleDateFormat fullDateFormat;
        private SimpleDateFormat shortDateFormat;

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity_record_item, parent, false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            SparseArrayViewHolder vh = (SparseArrayViewHolder) holder;
            PointHistory record = getData().get(position);
            String dateString = record.getDates();
            if (fullDateFormat == null) {
                // getDateInstance gives the default-locale format, and the applied patterns
                // replace its layout. Record dates are parsed in the year-month-day pattern with
                // Chinese unit characters and shown as month-day.
                fullDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                fullDateFormat.applyPattern("yyyy年MM月dd日");
                shortDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
                shortDateFormat.applyPattern("MM-dd");
            }
            String timeString = "";
            // An empty or unparsable date leaves timeString empty; a parse error is only printed.
            if (!TextUtils.isEmpty(dateString)) {
                try {
                    Date date = fullDateFormat.parse(dateString);
                    timeString = shortDateFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            String yearString = "";
            // The year is the text before the first 年 character; without that character the year
            // cell stays empty.
            int yearIndex = TextUtils.isEmpty(dateString) ? -1 : dateString.indexOf("年");
            if (!TextUtils.isEmpty(dateString) && yearIndex != -1) {
                yearString = dateString.substring(0, yearIndex);
            }
            // Only recordType -1 omits the plus sign; any other type shows amounts like +20金币.
            String sign = recordType == -1 ? "" : "+";
            vh.setText(R.id.record_item_year, yearString)
                    .setText(R.id.record_item_time, timeString)
                    .setText(R.id.record_item_gold, sign + record.getGold() + "金币")
                    .setText(R.id.record_item_content, record.getMsg());

            String shareds = record.getShareds();
            if (!TextUtils.isEmpty(shareds)) {
                vh.setText(R.id.record_item_share, shareds);
            }

            ImageView iv = (ImageView) vh.getView(R.id.record_item_icon);
            int iconId;
            // Type 0 records use the icon_jiluputong drawable, and any other type uses
            // icon_jiluqince.
            if (record.getType() == 0) {
                // 普通金币
                iconId = R.drawable.icon_jiluputong;
            } else {
                iconId = R.drawable.icon_jiluqince;
            }
            iv.setImageResource(iconId);
        }
    }
}
