/*
 * Screen that confirms one gold-coin top-up order and runs the payment. initViewsAndEvents reads
 * the order from the launching intent, binds the views and fills in the prices. It then shows
 * either a gold-ad countdown or a fetched ad banner. The pay-way rows set payChannel, and the
 * confirm button calls pay(), which starts the matching PaymentHelper flow. Every payment callback
 * reports back through messageHandler, whose success case refreshes the user's points and then
 * calls finishRecharge to set the activity result. Back presses and the toolbar back button both
 * go through the exit dialog, which returns RESULT_EXIT together with the success and refresh
 * flags.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iapppay.sdk.main.IAppPay;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.CheckGoldAdJson;
import com.galbedex.base.dao.entity.CouponJson;
import com.galbedex.base.dao.entity.PrepaidJsonB;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.PaymentHelper;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.CheckDepositExitDialog;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.MingShuActivity;
import com.galbedex.sm.ui.adapter.BannerImageHolder;
import com.galbedex.sm.ui.adapter.CheckGoldAdAdapter;
import com.galbedex.sm.ui.util.AppDialogs;
import com.galbedex.sm.ui.util.CustomNoticeDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CheckDepositActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra read once in initViewsAndEvents; when it is absent, TYPE_NORMAL is used.
     */
    public static final String depositTypeKey = "deposit_type";

    public static final int TYPE_NORMAL = 1;

    /**
     * With this type, buqianDate is read from the intent, and finishRecharge returns
     * RESULT_RECHARGE_OK with both flags and finishes at once, without showing the bonus dialog.
     */
    public static final int TYPE_BUQIAN = 2;

    /**
     * Read only for TYPE_BUQIAN; it is passed as the date argument to every PaymentHelper call, so
     * for other types it is null.
     */
    public static final String buqianDateKey = "buqian_date";

    /**
     * Result code set by finishRecharge after a successful top-up.
     */
    public static final int RESULT_RECHARGE_OK = 1314;

    /**
     * Result code set when the user leaves through the exit dialog, whether or not a payment
     * succeeded.
     */
    public static final int RESULT_EXIT = 1315;

    /**
     * Extra keys put into the result intent by showExitDialog and by the TYPE_BUQIAN branch of
     * finishRecharge.
     */
    public static final String isSucRechargeKey = "isSucRecharge";

    public static final String needRefreshKey = "needRefresh";

    /**
     * Filled by Router.injectParams from the "data" extra, and parsed into prepaid before anything
     * else runs.
     */
    @InjectParam(key = "data")
    String depositJson;

    /**
     * Becomes true only in finishRecharge, after the points refresh succeeds.
     */
    private boolean isSucRecharge;

    /**
     * Set by every payment success callback before the points refresh, so an exit after a failed
     * refresh still reports true.
     */
    private boolean needRefresh;

    /**
     * Holds at most one open progress dialog; pay() dismisses the old one before it creates the
     * next.
     */
    SmProgressDialog progressDialog;

    /**
     * 0 means WeChat, 1 Alipay and 2 UnionPay, matching selectPayWay and the branches in pay(). It
     * starts at 0.
     */
    private int payChannel;

    private PrepaidJsonB prepaid;

    /**
     * Factor applied to the unit gold, price and bonus gold. No shown code changes it from 1.
     */
    private int multiple = 1;

    /**
     * Gold sent with the payment request, equal to prepaid.getJinbi() times multiple.
     */
    private int totalGold;

    /**
     * Price sent with the payment request and shown as the total, equal to prepaid.getJine() times
     * multiple.
     */
    private int totalPrice;

    /**
     * Coupon from the last successful payment; finishRecharge shows the bonus dialog only when it
     * is non-null.
     */
    private CouponJson coupon;

    /**
     * Items for the countdown grid, taken from the "list" extra; they are used only when
     * prepaid.getIsac() is 1.
     */
    private List<CheckGoldAdJson> goldAds;

    private int depositType;

    // 补签日
    private String buqianDate;

    ImageButton backButton;

    ImageView adImageView;

    TextView goldTv;

    TextView titleTv;

    TextView moneySmallTv;

    TextView countTv;

    TextView payTypeTv;

    CheckBox wechatCheckBox;

    RelativeLayout wechatPayLayout;

    CheckBox alipayCheckBox;

    RelativeLayout alipayLayout;

    CheckBox unionpayCheckBox;

    RelativeLayout unionpayLayout;

    ImageView placeholderImage;

    TextView totalCountTv;

    Button okBtn;

    ImageView msImageView;

    /**
     * Shows fetched Smmaintip pages; it is hidden whenever the countdown section is shown or the
     * fetched list is empty.
     */
    ConvenientBanner<Smmaintip> adBanner;

    /**
     * These countdown views and the adapter are bound only inside showGoldCountdown, so they stay
     * null on the banner path.
     */
    private TextView hoursTv;

    private TextView minsTv;

    private TextView secondsTv;

    private RecyclerView goldRecyclerView;

    private CheckGoldAdAdapter goldAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_deposit;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before the Gson parse below, because depositJson is empty until the injector
        // copies the extra.
        Router.injectParams(this);
        // The payment SDK is initialised before the order data is checked.
        IAppPay.init(this, 1, BaseConfig.IPPID);
        // Gson returns null for a null string, so a missing JSON extra falls through to the
        // Serializable lookup under the same key.
        prepaid = GsonSingleton.getInstance().fromJson(depositJson, PrepaidJsonB.class);
        if (prepaid == null) {
            prepaid = (PrepaidJsonB) getIntent().getSerializableExtra("data");
        }
        // Passed unchanged to the countdown adapter; it may be null if the caller did not supply
        // it.
        goldAds = getIntent().getParcelableArrayListExtra("list");
        // Without order data nothing can be priced, so the screen shows a toast and closes before
        // any views are bound.
        if (prepaid == null) {
            Toast.makeText(this, "获取充值信息失败,请使用其他充值方式", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Registers the app with the WeChat API before a WeChat payment can be started from
            // this screen.
            WXAPIFactory.createWXAPI(this, BaseConfig.WX_APP_ID).registerApp(BaseConfig.WX_APP_ID);
            depositType = getIntent().getIntExtra(depositTypeKey, TYPE_NORMAL);
            if (depositType == TYPE_BUQIAN) {
                buqianDate = getIntent().getStringExtra(buqianDateKey);
            }
            // fillOrderInfo writes into the views, so binding must come first.
            bindViews();
            fillOrderInfo();

            // An isac value of 1 selects the gold-ad countdown; any other value fetches a banner
            // from the server instead.
            if(prepaid.getIsac() == 1){
                showGoldCountdown(goldAds);
            }else {
                // The request asks with argument 1, and the result arrives in onNext as a raw JSON
                // string.
                NetManagers.getModeImpl().getCheckDepositAd(1, new ResultUICallback(this) {
                    @Override
                    public void onNext(Object responseBody) {
                        String adStr = (String)responseBody;
                        handleAdJson(adStr);
                    }

                    public void handleAdJson(String adStr) {
                        // An empty reply leaves the banner in its layout default state.
                        if (!TextUtils.isEmpty(adStr)) {
                            List<Smmaintip> adList = null;
                            Gson gson = new Gson();
                            try {
                                adList = gson.fromJson(adStr, new TypeToken<List<Smmaintip>>() {
                                }.getType());
                                showAdBanner(adList);
                            } catch (Exception json) {
                                json.printStackTrace();
                            }
                        }
                    }
                }.unShowDefaultMessage());
            }
        }
    }

    /**
     * Binds only the views used on every path; the countdown views are bound later in
     * showGoldCountdown.
     */
    private void bindViews() {
        adImageView = (ImageView) findViewById(R.id.image_ad_iv);
        goldTv = (TextView) findViewById(R.id.deposit_gold_tv);
        titleTv = (TextView) findViewById(R.id.deposit_title_tv);
        moneySmallTv = (TextView) findViewById(R.id.deposit_money_small);
        countTv = (TextView) findViewById(R.id.deposit_count_tv);
        payTypeTv = (TextView) findViewById(R.id.pay_type_tv);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechat_checkBox);
        wechatPayLayout = (RelativeLayout) findViewById(R.id.wechat_pay_layout);
        wechatPayLayout.setOnClickListener(this);
        alipayCheckBox = (CheckBox) findViewById(R.id.alipay_checkBox);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        alipayLayout.setOnClickListener(this);
        unionpayCheckBox = (CheckBox) findViewById(R.id.unionpay_checkBox);
        unionpayLayout = (RelativeLayout) findViewById(R.id.unionpay_layout);
        unionpayLayout.setOnClickListener(this);
        adBanner = (ConvenientBanner<Smmaintip>) findViewById(R.id.check_include_ad_iv);
        totalCountTv = (TextView) findViewById(R.id.total_count_tv);
        okBtn = (Button) findViewById(R.id.ok_Btn);
        okBtn.setOnClickListener(this);

        msImageView = (ImageView) findViewById(R.id.ms_imgview);
        adLayout = (FrameLayout) findViewById(R.id.check_include_ad_layout);
    }

    /**
     * Derives the displayed and charged amounts from prepaid. For example, jinbi 1200 and jine 12
     * with multiple 1 give totalGold 1200 and totalPrice 12, and the gold text drops to size 30
     * because 1200 is above 999.
     */
    private void fillOrderInfo() {
        String payway = prepaid.getPayway();
        String[] ways = null;
        // A null or empty payway leaves ways null, so setPayWays hides all three rows and WeChat
        // stays selected by default.
        if(!TextUtils.isEmpty(payway)) {
            ways = payway.split(",");
        }

        // The default check comes first, so that the preselection in setPayWays overrides it.
        wechatCheckBox.setChecked(true);
        setPayWays(ways);

        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        setToolBarTitle("确认订单");
        titleTv.setText(prepaid.getContent());
        totalGold = prepaid.getJinbi() * multiple;
        if (prepaid.getJinbi() > 999) {
            goldTv.setTextSize(30);
        }
        goldTv.setText(prepaid.getJinbi() + "");
        // The unit price and the total both go through the price_type format string, each passed
        // as text.
        moneySmallTv.setText(String.format(getString(R.string.price_type), prepaid.getJine() + ""));
        totalPrice = prepaid.getJine() * multiple;
        totalCountTv.setText(String.format(getString(R.string.price_type), totalPrice + ""));
    }

    /**
     * Hides every row first, then shows only the rows whose codes appear: "1" shows Alipay, "2"
     * WeChat and "5" UnionPay. Unknown codes are ignored.
     */
    private void setPayWays(String[] ways) {
        alipayLayout.setVisibility(View.GONE);
        wechatPayLayout.setVisibility(View.GONE);
        unionpayLayout.setVisibility(View.GONE);
        if(ways != null) {
            for(String s:ways) {
                if(s.equals("1")) {
                    alipayLayout.setVisibility(View.VISIBLE);
                } else if(s.equals("2")) {
                    wechatPayLayout.setVisibility(View.VISIBLE);
                } else if(s.equals("5")) {
                    unionpayLayout.setVisibility(View.VISIBLE);
                }
            }
            // Only the first listed code picks the preselected way. For "2,1" WeChat is
            // preselected; if the first entry matches no case, payChannel stays at 0.
            if(TextUtils.equals("1", ways[0])) {
                selectPayWay(1);
            } else if(TextUtils.equals("2", ways[0])) {
                selectPayWay(0);
            } else if(TextUtils.equals("5", ways[0])) {
                selectPayWay(2);
            }

            // The channel name comes from the app metadata; a name containing "leshi" hides the
            // UnionPay row even when the server listed it.
            String channel = AppEnvUtil.getMetaData(this, "UMENG_APPKEY");
            if(!TextUtils.isEmpty(channel)) {
                // 该渠道隐藏银联支付
                if(channel.contains("leshi")) {
                    unionpayLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_Btn:
                // For WeChat, the payment starts only when the package com.tencent.mm is
                // installed; otherwise a dialog shows and nothing is charged.
                if(payChannel == 0 && !AppDialogs.isPackageInstalled(this, "com.tencent.mm")) {
                    AppDialogs.showWeixinMissingDialog(this);
                } else {
                    pay();
                }
                break;
            case R.id.wechat_pay_layout:
                selectPayWay(0);
                break;
            case R.id.alipay_layout:
                selectPayWay(1);
                break;
            case R.id.unionpay_layout:
                selectPayWay(2);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all three boxes before checking one, so at most one box is checked and payTypeTv
     * always names the same channel as payChannel.
     */
    private void selectPayWay(int way) {
        payChannel = way;
        wechatCheckBox.setChecked(false);
        alipayCheckBox.setChecked(false);
        unionpayCheckBox.setChecked(false);
        switch(way) {
            case 0:
                wechatCheckBox.setChecked(true);
                payTypeTv.setText("微信钱包");
                break;
            case 1:
                alipayCheckBox.setChecked(true);
                payTypeTv.setText("支付宝");
                break;
            case 2:
                unionpayCheckBox.setChecked(true);
                payTypeTv.setText("银联支付");
                break;
                default:
                    break;
        }
    }

    /**
     * Shows the banner and hides the countdown section. Several pages rotate every 5000 ms with a
     * centred indicator; a single page shows no indicator and does not loop.
     */
    private void showAdBanner(List<Smmaintip> list) {
        if (list != null && !list.isEmpty()) {
            adBanner.setVisibility(View.VISIBLE);
            findViewById(R.id.check_include_ad_activity_layout).setVisibility(View.GONE);
            if (list.size() > 1) {
                adBanner.setPages(new CBViewHolderCreator() {
                    @Override
                    public BannerImageHolder createHolder() {
                        return new BannerImageHolder(CheckDepositActivity.this);
                    }
                }, list).setPointViewVisible(true)
                        .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        .startTurning(5000L)
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            } else {
                adBanner.setPages(new CBViewHolderCreator() {
                            @Override
                            public Holder createHolder() {
                                return new BannerImageHolder(CheckDepositActivity.this);
                            }
                        },
                        list).setPointViewVisible(false).setCanLoop(false);
            }
        } else {
            adBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the countdown section, lays the gold ads out in a three-column grid, and starts a
     * once-per-second countdown from the server-given minutes.
     */
    private void showGoldCountdown(List<CheckGoldAdJson> list) {
        findViewById(R.id.check_include_ad_activity_layout).setVisibility(View.VISIBLE);
        adBanner.setVisibility(View.GONE);
        hoursTv = (TextView) findViewById(R.id.check_gold_hours);
        minsTv = (TextView) findViewById(R.id.check_gold_mins);
        secondsTv = (TextView) findViewById(R.id.check_gold_seconed);
        goldRecyclerView = (RecyclerView) findViewById(R.id.check_gold_rv);
        // Nested scrolling is turned off so the grid scrolls with the enclosing page.
        goldRecyclerView.setNestedScrollingEnabled(false);
        goldRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        goldAdapter = new CheckGoldAdAdapter();
        goldAdapter.unShowFooterView();
        goldRecyclerView.setHasFixedSize(true);
        goldRecyclerView.setAdapter(goldAdapter);
        goldAdapter.addDataList(list);

        // Date only carries the number here: getCountdown() times 60 is read back through
        // getTime() as a count of seconds. For example, 90 minutes gives 5400.
        final Date countdownDate = new Date(prepaid.getCountdown() * 60);
        // interval emits 0, 1, 2 and so on, starting at once; take(total + 1) stops after the tick
        // that maps to 0. With 5400 that is 5401 ticks.
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countdownDate.getTime() + 1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        return toRemaining((Long) o);
                    }

                    public Long toRemaining(@io.reactivex.annotations.NonNull Long step) throws Exception {
                        return countdownDate.getTime() - (Long) step;
                    }
                })
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new SimpleSubscriber() {
                    // seconds in an hour
                    int secondsPerHour = 3600;
                    // seconds in a minute
                    int secondsPerMinute = 60;
                    @Override
                    public void onNext(Object object) {
                        Long remaining = (Long) object;
                        showCountdown(remaining);
                    }

                    // Splits the remaining seconds into two-digit fields. For example, 5400 gives
                    // hours 1, minutes (5400 − 3600) / 60 = 30 and seconds 0, shown as 01:30:00.
                    public void showCountdown(Long remaining) {
                        int hours = (int) (remaining / secondsPerHour);
                        hoursTv.setText(hours > 9 ? hours + "" : "0" + hours);

                        int minutes;
                        // Both branches give the same result when hours is 0; subtracting the
                        // whole hours first keeps minutes below 60.
                        if (hours > 0) {
                            minutes = (int) ((remaining - hours * secondsPerHour) / secondsPerMinute);
                        } else {
                            minutes = (int) (remaining / secondsPerMinute);
                        }

                        minsTv.setText(minutes > 9 ? minutes + "" : "0" + minutes);

                        int seconds = (int) (remaining - hours * secondsPerHour - minutes * secondsPerMinute);
                        secondsTv.setText(seconds > 9 ? seconds + "" : "0" + seconds);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (goldAdapter != null) {
                            goldAdapter.setEnabled(false);
                        }
                    }
                });
    }

    /**
     * Checks the login and the order, shows one progress dialog, and then starts the flow chosen
     * by payChannel. Every callback posts to messageHandler and dismisses the dialog.
     */
    private void pay() {
        UserSystem user = getLoginUser();
        if (user == null) {
            Toast.makeText(this, "要先登陆才可充值滴~", Toast.LENGTH_SHORT).show();
        } else if(prepaid == null) {
            Toast.makeText(mContext, "支付数据有误，请重试选择充值金币", Toast.LENGTH_SHORT).show();
        } else {
            // Dismisses any dialog left from an earlier attempt before it is replaced.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new SmProgressDialog.Builder(this).setMessage("结算支付订单...")
                    .show();
            // Alipay. The bonus gold sent is getFreejinbi() times multiple, as in the other two
            // branches.
            if (1 == payChannel) {
                PaymentHelper.payWithOrder(this, user.getUserId(), totalPrice, totalGold,
                        prepaid.getFreejinbi() * multiple, buqianDate, 0, new
                                PaymentHelper.PayCallback() {

                                    @Override
                                    public void onSuccess(String orderId, CouponJson json) {
                                        coupon = json;
                                        needRefresh = true;
                                        messageHandler.sendEmptyMessage(1);
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onError2(String e) {
                                        // An empty error string posts message 3 for the generic
                                        // toast; otherwise the text goes through PayResultParser,
                                        // and its memo is posted as message 2.
                                        if (TextUtils.isEmpty(e)) {
                                            messageHandler.sendEmptyMessage(3);
                                        } else {
                                            PaymentHelper.PayResultParser resultParser =
                                                    new PaymentHelper.PayResultParser(e);
                                            Message msg = new Message();
                                            msg.what = 2;
                                            msg.obj = resultParser.getMemo();
                                            messageHandler.sendMessage(msg);
                                        }
                                        progressDialog.dismiss();
                                    }
                                });
            } else if (payChannel == 0) {
                // WeChat. Any non-empty error text is shown as it is; an empty one posts message
                // 3.
                PaymentHelper.payWeixin(this, user.getUserId(), totalPrice, totalGold,
                        prepaid.getFreejinbi() * multiple, buqianDate, 0, new PaymentHelper.PayCallback() {

                            @Override
                            public void onSuccess(String orderId, CouponJson json) {
                                coupon = json;
                                needRefresh = true;
                                messageHandler.sendEmptyMessage(1);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError2(String e) {
                                if (TextUtils.isEmpty(e)) {
                                    messageHandler.sendEmptyMessage(3);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    msg.obj = TextUtils.isEmpty(e) ? "取消操作" : e;
                                    messageHandler.sendMessage(msg);
                                }
                                progressDialog.dismiss();
                            }
                        });
            } else if (2 == payChannel) {
                // UnionPay. Unlike the other two channels, it also sends the package id from
                // prepaid.getId().
                PaymentHelper.payWithCoupon(this, user.getUserId(), prepaid.getId(), totalPrice,
                        totalGold, prepaid.getFreejinbi() * multiple, buqianDate, 0, new PaymentHelper.PayCallback() {

                            @Override
                            public void onSuccess(String orderId, CouponJson json) {
                                coupon = json;
                                needRefresh = true;
                                messageHandler.sendEmptyMessage(1);
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onError2(String e) {
                                // Here an empty error is shown as the cancel text 取消操作 rather than
                                // as message 3.
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = TextUtils.isEmpty(e) ? "取消操作" : e;
                                messageHandler.sendMessage(msg);
                                progressDialog.dismiss();
                            }
                        });
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Created with the no-argument Handler on the thread that builds the activity, so the payment
     * callbacks' messages run on the main thread. Message 1 means success, 2 shows msg.obj as a
     * toast, and 3 shows a generic error.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(CheckDepositActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                    // A separate loading dialog covers the points refresh; it is dismissed in the
                    // callback whatever the result.
                    final SmProgressDialog loadingDialog = new SmProgressDialog.Builder(CheckDepositActivity.this).show();
                    //刷新金币
                    UserSessionManager.getInstance().refreshPoints(CheckDepositActivity.this, new UserSessionManager.RemainedPointsCallback() {
                        @Override
                        public void onRemained(long point, long gold) {
                            loadingDialog.dismiss();
                            // A point value of -1 signals a failed refresh. An explanatory dialog
                            // is shown and the screen stays open, so finishRecharge does not run.
                            if (point == -1) {
                                new SmDefaultDialog.Builder(CheckDepositActivity.this).setMessage("刷新用户金币数失败，" +
                                        "有可能您当前网络不佳或者服务器状态异常。\n解决办法：请在[我]页面下拉重新刷新,若还是数据异常，请联系客服。").showPositiveButton(false).setNegativeButton("知道了", null).show();
                            } else {
                                finishRecharge();
                            }
                        }
                    });


                    return;
                case 2:
                    Toast.makeText(CheckDepositActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    return;
                case 3:
                    Toast.makeText(CheckDepositActivity.this, "支付异常，请联系客服!", Toast.LENGTH_SHORT).show();
                    break;
            }

        }


    };
    private FrameLayout adLayout;


    /**
     * The only path that closes the screen without a completed recharge; it reports the current
     * flags so the caller can refresh even after a partial success.
     */
    private void showExitDialog() {

        new CheckDepositExitDialog(this).setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                intent.putExtra(isSucRechargeKey, isSucRecharge);
                intent.putExtra(needRefreshKey, needRefresh);
                setResult(RESULT_EXIT, intent);
                finish();

            }
        }).show();


    }

    /**
     * Runs after a successful points refresh. It sets the result for the deposit type and closes
     * the screen, except when the bonus dialog is shown, which closes it on confirm.
     */
    private void finishRecharge() {
        switch (prepaid.getId()) {
            // Package id 7 also opens MingShuActivity with request code 99, posted 100 ms later
            // through messageHandler.
            case 7:
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(CheckDepositActivity.this, MingShuActivity.class);
                        startActivityForResult(intent, 99);
                    }
                }, 100);
                break;
            default:
                break;
        }
        if (!isSucRecharge) {
            isSucRecharge = true;
        }
        // TYPE_BUQIAN returns both flags in the result intent and finishes without the bonus
        // dialog.
        if (depositType == TYPE_BUQIAN) {
            Intent intent = new Intent();
            intent.putExtra(isSucRechargeKey, isSucRecharge);
            intent.putExtra(needRefreshKey, needRefresh);
            setResult(RESULT_RECHARGE_OK, intent);
            finish();
        } else if (depositType == TYPE_NORMAL) {
            // The bonus dialog appears only when the payment returned a coupon and the package
            // includes free gold.
            if (coupon != null && prepaid.getFreejinbi() > 0) {

                final CustomNoticeDialog noticeDialog = new CustomNoticeDialog(this, R.style.dialog);
                String s = String.format("返送%s金币已存入您的知命账户！", prepaid.getFreejinbi() * multiple);
                SpannableString ss = new SpannableString(s);
                // Styles only the character at index 2 of the formatted text, which is the first
                // digit of the bonus amount.
                ss.setSpan(new TextAppearanceSpan(this, R.style.cz_text_styel), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noticeDialog.setContentWithType(ss, TextView.BufferType.SPANNABLE);
                noticeDialog.setOnPositiveListener(new CustomNoticeDialog.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        noticeDialog.dismiss();
                        finish();
                    }
                });
                noticeDialog.setCancelable(false);
                noticeDialog.show();
                // The result is set before the dialog waits for the user, so closing it with
                // finish() returns RESULT_RECHARGE_OK. It is not cancelable, so only the positive
                // button closes the screen.
                setResult(RESULT_RECHARGE_OK);
                return;
            }
            setResult(RESULT_RECHARGE_OK);
            finish();
        }

    }

    /**
     * The system back key also goes through the exit dialog instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }
}
