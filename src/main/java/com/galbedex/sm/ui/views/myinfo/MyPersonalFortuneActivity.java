/*
 * Shows a user's personal fortune for a day, week or month, starting from a CustomFortuneJson
 * passed in the intent and fetching it again when the user picks another period. bindFortune
 * renders fortune according to fortuneType. Each period link sets fortuneType, opens a progress
 * dialog and calls requestFortune. The FortuneResponseCallback then dismisses the dialog, replaces
 * fortune on a usable response and calls bindFortune again, so fortune, fortuneType and
 * progressDialog are shared between the click handler and the callback. The activity finishes at
 * once when no fortune was passed.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.CustomFortuneJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.UiCallback;
import com.galbedex.base.net.service.IntDataRequest;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.LunarTransform;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.sm.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPersonalFortuneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key under which callers must put a Serializable CustomFortuneJson; without it the
     * screen closes immediately.
     */
    public static final String EXTRA_FORTUNE = "CustomFortuneJson";

    private TextView salutationView;
    private TextView overallFortuneView;
    private RatingBar overallRatingBar;
    private RatingBar loveRatingBar;
    private RatingBar careerRatingBar;
    private RatingBar wealthRatingBar;
    private TextView fortuneTextOne;
    private TextView fortuneTextTwo;
    private TextView dayFortuneView;
    private TextView weekFortuneView;
    private TextView monthFortuneView;
    /**
     * Read by bindFortune and sent with every request, so it must be set before requestFortune is
     * called.
     */
    private int fortuneType = 1;// 1为日运势，2为周运势，3为月运势
    private TextView timeView;

    /**
     * The data currently shown; replaced only by a response that parses to a non-null object.
     */
    private CustomFortuneJson fortune;
    private UserSystem userSystem;
    private IntDataRequest fortuneApi;
    private SocialShareDialog shareDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_personal_fortune;
    }

    @Override
    protected void initViewsAndEvents() {
        shareDialog = new SocialShareDialog(this);
        shareDialog.getShareInfoByShareKind( 6);
        // A missing extra ends the activity before any view is looked up, so bindFortune never
        // runs with a null fortune.
        this.fortune = (CustomFortuneJson) getIntent().getSerializableExtra(EXTRA_FORTUNE);
        if (fortune == null) {
            Toast.makeText(mContext, "网络连接异常，请重新刷新数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("我的个人运势");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

        salutationView = (TextView) findViewById(R.id.tv_salutation);
        overallFortuneView = (TextView) findViewById(R.id.tv_over_all_fortune);
        overallRatingBar = (RatingBar) findViewById(R.id.rb_zonghe_fortune);
        loveRatingBar = (RatingBar) findViewById(R.id.rb_aiqing_fortune);
        careerRatingBar = (RatingBar) findViewById(R.id.rb_shiye_fortune);
        wealthRatingBar = (RatingBar) findViewById(R.id.rb_caiyun_fortune);
        fortuneTextOne = (TextView) findViewById(R.id.tv_personal_fortune_one);
        fortuneTextTwo = (TextView) findViewById(R.id.tv_personal_fortune_two);
        dayFortuneView = (TextView) findViewById(R.id.tv_day_fortune);
        dayFortuneView.setOnClickListener(this);
        weekFortuneView = (TextView) findViewById(R.id.tv_week_fortune);
        weekFortuneView.setOnClickListener(this);
        monthFortuneView = (TextView) findViewById(R.id.tv_month_fortune);
        monthFortuneView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.tv_time);
        // When IS_MAKEOVER is set the share button is hidden and gets no listener, so the
        // btn_share case in onClick cannot be reached.
        if (BaseConfig.IS_MAKEOVER) {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_share).setOnClickListener(this);
        }

        // Read once here; requestFortune later takes the user id from it.
        userSystem = UserSessionManager.getInstance().getUserSystem();
        fortuneApi = NetManagers.getCustomFortuneManager();
        // The first render uses the default fortuneType of 1, the daily view.
        bindFortune();

    }

    /**
     * Rebuilds every view from fortune and fortuneType, so it can run again after fortune is
     * replaced. It also hides the link for the period being shown and shows the other two links.
     */
    private void bindFortune() {
        String salutation = String.format(getResources().getString(R.string.personal_fortune_salutation),
                fortune.getFirstname(), fortune.getSex());
        salutationView.setText(salutation);

        // allindex holds '#'-separated whole numbers in the order overall, love, career, wealth;
        // e.g. "4#3#5#2" gives ratings 4, 3, 5 and 2. Parts beyond the fourth are ignored, and
        // with no '#' or fewer than four parts all bars keep their previous rating.
        String allindex = fortune.getAllindex();
        if (allindex != null && allindex.contains("#")) {
            String[] ratings = allindex.split("#");
            if (ratings.length > 3) {
                overallRatingBar.setRating(Integer.parseInt(ratings[0]));
                loveRatingBar.setRating(Integer.parseInt(ratings[1]));
                careerRatingBar.setRating(Integer.parseInt(ratings[2]));
                wealthRatingBar.setRating(Integer.parseInt(ratings[3]));
            }
        }
        StringUtils.loadHtml(fortuneTextOne, fortune.getContext());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // createtime holds three '#'-separated epoch-millisecond values, used in order for the
        // day, week and month labels. When it is empty, all three fall back to 0, the start of the
        // Unix epoch.
        String timeStr = fortune.getCreatetime();
        String[] times;
        if (!TextUtils.isEmpty(timeStr)) {
            times = timeStr.split("#");
        } else {
            times = new String[] { "0", "0", "0" };
        }
        Date dayT = new Date(Long.parseLong(times[0]));
        Date weekT = new Date(Long.parseLong(times[1]));
        Date monthT = new Date(Long.parseLong(times[2]));
        String dayTime = sdf.format(dayT);
        String weekTime = sdf.format(weekT);
        // The month label uses the yyyy年MM月 pattern and leaves out the day.
        String monthTime = new SimpleDateFormat("yyyy年MM月").format(monthT);

        String overAllStr = "";
        // Exactly one branch runs for fortuneType values 1 to 3. Any other value leaves overAllStr
        // empty and leaves timeView and the three links' visibility unchanged.
        if (fortuneType == 1) {
            overAllStr = String.format(this.getResources().getString(R.string.personal_daily_over_all_fortune),
                    dayTime, fortune.getOverallfortune());
            timeView.setText(R.string.my_personal_today_fortune);
            dayFortuneView.setVisibility(View.GONE);
            weekFortuneView.setVisibility(View.VISIBLE);
            monthFortuneView.setVisibility(View.VISIBLE);
        } else if (fortuneType == 2) {
            overAllStr = String.format(this.getResources().getString(R.string.personal_weekly_over_all_fortune),
                    weekTime, fortune.getOverallfortune());
            timeView.setText(R.string.my_personal_weekly_fortune);
            dayFortuneView.setVisibility(View.VISIBLE);
            weekFortuneView.setVisibility(View.GONE);
            monthFortuneView.setVisibility(View.VISIBLE);
        } else if (fortuneType == 3) {
            overAllStr = String.format(this.getResources().getString(R.string.personal_monthly_over_all_fortune),
                    monthTime, fortune.getOverallfortune());
            timeView.setText(R.string.my_personal_month_fortune);
            dayFortuneView.setVisibility(View.VISIBLE);
            weekFortuneView.setVisibility(View.VISIBLE);
            monthFortuneView.setVisibility(View.GONE);
        }

        SpannableString msp = new SpannableString(overAllStr);
        // Everything from the first '[' to the end of the text gets the highlight style; e.g. with
        // '[' at index 12 of a 20-character string, characters 12 through 19 are styled. Without a
        // '[' the text is shown plain.
        int pos = overAllStr.indexOf("[");
        if (pos != -1) {
            msp.setSpan(new TextAppearanceSpan(this, R.style.my_personal_over_all_future_style), pos,
                    overAllStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        overallFortuneView.setText(msp, TextView.BufferType.SPANNABLE);

        dayFortuneView.setText("本日运势 " + dayTime);
        weekFortuneView.setText("本周运势 " + weekTime + LunarTransform.convertWeekByDate(weekT));
        monthFortuneView.setText("本月运势 " + monthTime);

    }

    /**
     * Splits the reply into two steps: handleResponse only stores the body, and onFinished acts on
     * it according to callbackType. Only type 0, the request sent by requestFortune, is handled;
     * any other type does nothing.
     */
    private class FortuneResponseCallback extends UiCallback {
        private String responseBody;
        private int callbackType;

        public FortuneResponseCallback(RxAppCompatActivity context, int callbackType) {
            super(context);
            this.callbackType = callbackType;
        }

        @Override
        public void handleResponse(okhttp3.Call call, String response) throws IOException {
            this.responseBody = response;
        }

        @Override
        public void onFinished() {
            switch (callbackType) {
            // 获取新的个人运势
            case 0:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An empty or absent body, the literal "-1", or a parse that yields null all end
                // in the same retry toast, and fortune keeps its old value.
                if (!TextUtils.isEmpty(responseBody) && !"-1".equals(responseBody)) {
                    CustomFortuneJson fortune = GsonSingleton.getInstance().fromJson(responseBody,
                            CustomFortuneJson.class);
                    if (fortune != null) {
                        // Qualified with the outer class because the local variable of the same
                        // name hides the field.
                        MyPersonalFortuneActivity.this.fortune = fortune;
                        bindFortune();
                    } else {
                        ToastUtils.show(MyPersonalFortuneActivity.this, "获取失败,请重试!");
                    }
                } else {
                    ToastUtils.show(MyPersonalFortuneActivity.this, "获取失败,请重试!");
                }
                break;
            default:
                break;
            }

        }

    }

    /**
     * Replaced by each period click just before the request is sent; the callback dismisses it
     * only if it is still showing.
     */
    private SmProgressDialog progressDialog;// 请稍后对话框

    /**
     * The three period cases differ only in the fortuneType they set. That value is assigned
     * before requestFortune because it is sent with the request and read again by bindFortune when
     * the reply arrives.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
        case R.id.tv_day_fortune:
            fortuneType = 1;
            progressDialog = new SmProgressDialog.Builder(this).setMessage("正在获取...").show();
            requestFortune();
            break;
        case R.id.tv_week_fortune:
            fortuneType = 2;
            progressDialog = new SmProgressDialog.Builder(this).setMessage("正在获取...").show();
            requestFortune();
            break;
        case R.id.tv_month_fortune:
            fortuneType = 3;
            progressDialog = new SmProgressDialog.Builder(this).setMessage("正在获取...").show();
            requestFortune();
            break;
        case R.id.btn_share:
            shareDialog.show();
            break;
        default:
            break;
        }
    }

    /**
     * Sends the user id, the constant 1 and the current fortuneType; the callback is built with
     * type 0, the only type onFinished handles.
     */
    private void requestFortune() {
        fortuneApi.requestWithThreeIds(this, userSystem.getUserId(), 1, fortuneType,
                new FortuneResponseCallback(this, 0));
    }
}
