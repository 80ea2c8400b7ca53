/*
 * Shows a paid test's result and, while the user has not paid, the controls to pay for it. The
 * result (EXTRA_DATA) and the offer (EXTRA_PAY_DATA) arrive as serializable intent extras, and a
 * user status of 1 marks the result as paid and hides the pay controls. The page's check boxes and
 * PayDialog both write the shared payType field. submitPay reads that field and calls
 * PaymentHelper, which reports back through PayCallback. On success the status is set to 1 in
 * place, the list is re-bound and a question entry is added below the result, while share content
 * is fetched separately for the share button.
 */
package com.galbedex.sm.ui.views.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iapppay.sdk.main.IAppPay;
import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.CouponJson;
import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.dao.entity.SmPayTestResult;
import com.galbedex.base.dao.entity.SmPayTestUserValue;
import com.galbedex.base.dao.entity.SmShare;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.PaymentHelper;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.PayTestResultAdapter;
import com.galbedex.sm.ui.views.ques.QuesAskTypeSelectActivity;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 付费测试结果页面
 */

public class PayTestResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the SmPayTest offer; it may be absent, but only when the result is
     * already paid, or the page finishes at start-up.
     */
    public static final String EXTRA_PAY_DATA="pay_data";
    /**
     * Intent extra key for the SmPayTestResult; it is required, and the page finishes without it.
     */
    public static final String EXTRA_DATA="data";
    ImageButton backButton;
    TextView titleText;
    ImageButton rightButton;
    TextView payTitleText;
    Button shareButton;
    RecyclerView recyclerView;
    Button okButton;
    CheckBox wechatCheckBox;
    ImageButton wechatCheckButton;
    CheckBox aliCheckBox;
    ImageButton aliCheckButton;
    CheckBox unionpayCheckBox;
    ImageButton unionpayCheckButton;
    TextView payMoneyText;
    RelativeLayout bottomLayout;
    NestedScrollView scrollView;
    FrameLayout unionpayLayout;
    /**
     * Created anew by submitPay for each payment attempt and dismissed by PayCallback on both
     * success and error.
     */
    SmProgressDialog progressDialog;
    private SmPayTestResult testResult=null;
    private PayTestResultAdapter adapter;
    private SmPayTest payTest;
    private PayDialog payDialog;
    /**
     * Payment route read by submitPay: 1 calls payWeixin, 2 payWithOrder, 3 payWithCoupon. It
     * starts at 1, and both the page's check boxes and PayDialog write it.
     */
    private int payType=1;
    /**
     * Question-entry view added by showQuesEntry; once it is non-null the entry is never added a
     * second time.
     */
    private View includeView;
    /**
     * Share content from loadShareInfo; it stays null until that request succeeds.
     */
    private SmShare smShare;
    private SocialShareDialog shareDialog;
    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_test_result;
    }

    @Override
    protected void initViewsAndEvents() {
        initViews();
        // 初始化支付sdk
        IAppPay.init(this, 1, BaseConfig.IPPID);
        // The share dialog asks for share kind 3 here; the share button later replaces that
        // content with smShare through setSmShare once smShare has arrived.
        shareDialog=new SocialShareDialog(this);
        shareDialog.getShareInfoByShareKind(3);
        testResult= (SmPayTestResult) getIntent().getSerializableExtra(EXTRA_DATA);
        payTest= (SmPayTest) getIntent().getSerializableExtra(EXTRA_PAY_DATA);
        // An unpaid result (status other than 1) also needs the offer, since paying reads its
        // price and PayDialog its title. For example, status 0 with no offer toasts and finishes
        // here, while status 1 with no offer stays and only shows the result.
        if (testResult ==null||(testResult.getUser().getStatus()!=1&&payTest==null)){
            Toast.makeText(mContext,"测试失败了",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //没有付费测试信息时隐藏确认支付按钮
        if (payTest==null){
            okButton.setVisibility(View.GONE);

        }
        rightButton.setVisibility(View.GONE);
        shareButton.setText("分享享好运");
        shareButton.setTextSize(11);
        shareButton.setVisibility(BaseConfig.IS_MAKEOVER?View.GONE:View.VISIBLE);
        titleText.setText("测试结果");
        //返回点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

            //已经付过费了
            if (testResult.getUser().getStatus()==1){
                // A paid result gets neither the payment-method bar nor the confirm button.
                bottomLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
            }
            if (payTest!=null){
                payTitleText.setText(payTest.getTitle());
            }
             //分享点击事件
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Before loadShareInfo has returned, smShare is null and the dialog is shown
                    // with the kind-3 content it already asked for.
                    if(smShare!=null)
                        shareDialog.setSmShare(smShare);
                    shareDialog.show();
                }
            });
        //rx点击避免重复
            RxView.clicks(okButton).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
                // computeVerticalScrollRange is a protected View method, hence the suppressed
                // RestrictedApi lint warning.
                @Override
                @SuppressLint("RestrictedApi")
                public void accept(@NonNull Object o) throws Exception {
                    // When scrollY plus the visible height reaches the content range, payment
                    // starts at once with the current payType; otherwise PayDialog offers the
                    // choice. For example, scrollY 1200 plus height 800 against a range of 2000
                    // pays directly, while scrollY 1000 opens the dialog.
                    if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.computeVerticalScrollRange()) {

                        submitPay();
                    }else{
                        // Built lazily on the first tap. PayDialog reads payTest in its
                        // constructor, and payTest is non-null whenever this button is visible,
                        // because the button is hidden otherwise.
                        if(payDialog==null)
                            payDialog=new PayDialog(PayTestResultActivity.this);
                        payDialog.show();
                    }
                }
            });
        showPayPrice(payMoneyText);
        initRecyclerView();
        //如果是乐视的app隐藏银联支付
        String appKey = AppEnvUtil.getMetaData(this, "UMENG_APPKEY");
        // INVISIBLE, unlike GONE, keeps the option's space in the row.
        if(!TextUtils.isEmpty(appKey)&&appKey.contains("leshi"))
            unionpayLayout.setVisibility(View.INVISIBLE);
        // Reads testResult.getUser(), so it must run after the start-up guard.
        loadShareInfo();
    }

    /**
     * Binds the view fields; it must run before anything else in initViewsAndEvents touches them.
     */
    private void initViews() {

        backButton = (ImageButton) findViewById(R.id.toolbar_left_ib);
        titleText = (TextView) findViewById(R.id.tv_topbar_title);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        payTitleText = (TextView) findViewById(R.id.pay_test_result_pay_title);
        shareButton = (Button) findViewById(R.id.btn_reply);
        recyclerView = (RecyclerView) findViewById(R.id.pay_test_result_rv);
        okButton = (Button) findViewById(R.id.pay_test_result_ok_btn);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechat_check_cb);
        wechatCheckButton = (ImageButton) findViewById(R.id.wechat_check_ib);
        aliCheckBox = (CheckBox) findViewById(R.id.ali_check_cb);
        aliCheckButton = (ImageButton) findViewById(R.id.ali_check_ib);
        unionpayCheckBox = (CheckBox) findViewById(R.id.unionpay_check_cb);
        unionpayCheckButton = (ImageButton) findViewById(R.id.unionpay_check_ib);
        payMoneyText = (TextView) findViewById(R.id.pay_test_result_pay_money);
        bottomLayout = (RelativeLayout) findViewById(R.id.pay_test_result_bottom_layout);
        scrollView = (NestedScrollView) findViewById(R.id.pay_test_result_sv);
        unionpayLayout = (FrameLayout) findViewById(R.id.money_unionpay_layout);

        // The last-step link and the three payment check boxes go to onClick; the image button
        // next to each box marks the selected one.
        findViewById(R.id.tv_last_step).setOnClickListener(this);
        findViewById(R.id.wechat_check_cb).setOnClickListener(this);
        findViewById(R.id.ali_check_cb).setOnClickListener(this);
        findViewById(R.id.unionpay_check_cb).setOnClickListener(this);

    }
    /**
     *
     * 设置價格样式
     */
    private void showPayPrice(TextView price) {
        // Builds the text as ￥ plus the price in btn_red, followed by the activity price in
        // brackets in text_6e. When payTest is null, nothing is written and the view keeps its
        // text.
        if (payTest != null) {
            Spannable testPrice = new SpannableString("￥" + payTest.getPrice());
            // getColor(int, Theme) exists only from API 23 (M), so older versions use the
            // one-argument form.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                testPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_red,null)), 0, testPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }else{
                testPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.btn_red)), 0, testPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            Spannable activityPrice = new SpannableString( "(" + payTest.getActivityprice() + ")");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                activityPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_6e,null)), 0, activityPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }else {
                activityPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_6e)), 0, activityPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Only the bracketed part is shrunk to 12dp, which DensityUtil converts to pixels for
            // the screen.
            activityPrice.setSpan(new AbsoluteSizeSpan(DensityUtil.dp2px(this, 12)), 0, activityPrice.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            price.setText(testPrice);
            // append places the second spannable after the first, so each part keeps its own color
            // and size.
            price.append(activityPrice);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before this runs, so tapping the already checked box would
        // uncheck it. updatePayTypeSelection sets it back to checked and clears the other two.
        switch (v.getId()) {
            case R.id.tv_last_step:
                finish();
                break;
            case R.id.wechat_check_cb:// 微信选中
                updatePayTypeSelection(1);
                payType = 1;
                break;
            case R.id.ali_check_cb:// 支付宝选中
                updatePayTypeSelection(2);
                payType = 2;
                break;
            case R.id.unionpay_check_cb://银联支付
                payType=3;
                updatePayTypeSelection(3);
                break;
            default:
                break;
        }
    }
    /**
     * Receives the outcome of every PaymentHelper call made by submitPay. Both paths close
     * PayDialog, if it is showing, and the progress dialog.
     */
    private class PayCallback implements PaymentHelper.PayCallback {

        @Override
        public void onSuccess(String orderId, CouponJson coupon) {
            // The status is set to 1 on the same result object the adapter was given, matching the
            // paid state checked at start-up. notifyDataSetChanged then re-binds the rows.
            if(testResult !=null){
                testResult.getUser().setStatus(1);
                bottomLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                showQuesEntry();
            }
            if(payDialog!=null&&payDialog.isShowing())
                payDialog.dismiss();
            if (progressDialog!=null)
                progressDialog.dismiss();
            // 广播更新用户信息
            BaseConfig.sendUserValueChangeBroadcast(PayTestResultActivity.this);
        }

        @Override
        public void onError2(String error) {
            // The error text is shown as given. payType and the selection stay unchanged, so a
            // retry uses the same route.
            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            if(payDialog!=null&&payDialog.isShowing())
                payDialog.dismiss();
            if (progressDialog!=null)
                progressDialog.dismiss();
        }
    }
    /**
     * 确认支付
     */
    private void submitPay() {
        // Login, the result's user and a non-zero fee are checked in turn, and each failure
        // returns before the progress dialog is created, so no dialog is left open.
        if(getLoginUser()==null){
            Toast.makeText(mContext,"当前帐号信息获取失败,请重新登录",Toast.LENGTH_SHORT).show();
            return;
        }
        SmPayTestUserValue user = testResult.getUser();

        if (user==null){
            return;
        }
        // The price is truncated to an int before it is sent; for example 9.9 becomes 9, and 0.5
        // becomes 0, which is refused below.
        int totalFee = (int) payTest.getPrice();
        if (totalFee==0) {
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The user record's id, or 0 when it has none, is passed as the coupon-id argument on
        // every route.
        int userCouponId = 0;
        if (user.getId() != null)
            userCouponId = user.getId().intValue();
        // Shown before dispatch; only PayCallback dismisses it.
        progressDialog= new SmProgressDialog.Builder(this).setMessage("结算支付订单...").show();
        PayCallback payCallback=new PayCallback();
        switch (payType){
            //微信支付
            case 1:
                // totalFee fills both amount arguments on each route.
                PaymentHelper.payWeixin(this,getLoginUser().getUserId(),totalFee,totalFee,0,null,userCouponId,payCallback);
                break;
            //支付宝
            case 2:
                PaymentHelper.payWithOrder(this,getLoginUser().getUserId(),totalFee,totalFee,0,null,userCouponId,payCallback);
                break;
            //银联支付
            case 3:
                PaymentHelper.payWithCoupon(this,getLoginUser().getUserId(),1,totalFee,totalFee,0,null,userCouponId,payCallback);
                break;

        }


    }


    /**
     *
     * 重新选择结算方式
     */
    private void updatePayTypeSelection(int payType) {
        // Clears all three check boxes and hides their image buttons, then checks and shows only
        // the chosen one, so one method appears selected. A value outside 1 to 3 leaves the views
        // unchanged.
        switch (payType) {
            case 1:
                wechatCheckButton.setVisibility(View.GONE);
                aliCheckButton.setVisibility(View.GONE);
                unionpayCheckButton.setVisibility(View.GONE);
                wechatCheckBox.setChecked(false);
                aliCheckBox.setChecked(false);
                unionpayCheckBox.setChecked(false);
                wechatCheckBox.setChecked(true);
                wechatCheckButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                aliCheckBox.setChecked(false);
                wechatCheckBox.setChecked(false);
                unionpayCheckBox.setChecked(false);
                wechatCheckButton.setVisibility(View.GONE);
                unionpayCheckButton.setVisibility(View.GONE);
                aliCheckButton.setVisibility(View.GONE);
                aliCheckBox.setChecked(true);
                aliCheckButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                wechatCheckButton.setVisibility(View.GONE);
                aliCheckButton.setVisibility(View.GONE);
                unionpayCheckButton.setVisibility(View.GONE);
                wechatCheckBox.setChecked(false);
                aliCheckBox.setChecked(false);
                unionpayCheckBox.setChecked(false);

                unionpayCheckBox.setChecked(true);
                unionpayCheckButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same testResult object that PayCallback later marks as paid.
        adapter = new PayTestResultAdapter(this, testResult);
        adapter.unShowFooterView();
        adapter.setPrivacyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same end-of-scroll rule as the confirm button, but with no throttling. The
                // dialog is only created when an offer exists, because PayDialog reads payTest in
                // its constructor; with no offer, a tap away from the end does nothing.
                if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.computeVerticalScrollRange()) {
                    submitPay();
                }else{
                    if (payDialog==null&&payTest!=null)
                        payDialog = new PayDialog(PayTestResultActivity.this);
                    if(payDialog!=null)
                        payDialog.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The list scrolls with the outer NestedScrollView instead of on its own, so that view's
        // scroll range, used by the end-of-scroll checks, covers the whole list.
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 付费弹出的窗口
     */

    class PayDialog extends Dialog {


        private TextView titleText;
        private TextView moneyText;
        private RadioButton wechatRadio;
        private RadioButton alipayRadio;
        private RadioButton unionpayRadio;
        private RelativeLayout wechatLayout;
        private RelativeLayout alipayLayout;
        private RelativeLayout unionpayLayout;
        private Button okButton;

        /**
         * All views are built and wired during construction, so payTest must be non-null whenever
         * a PayDialog is created.
         */
        public PayDialog(Context context) {
            super(context,R.style.custom_dialog_style);
            initDialogViews(context);
        }

        private void initDialogViews(Context context) {

            // The dialog layout reuses ids from the page, but findViewById here searches only the
            // dialog's own content.
            setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_paytest_pay,null,false));
            titleText= (TextView) findViewById(R.id.pay_test_result_pay_title);
            moneyText= (TextView) findViewById(R.id.pay_test_result_pay_money);
            wechatRadio= (RadioButton) findViewById(R.id.pay_test_dialog_pay_wechat_rb);
            alipayRadio= (RadioButton) findViewById(R.id.pay_test_dialog_pay_alipay_rb);
            unionpayRadio= (RadioButton) findViewById(R.id.pay_test_dialog_pay_unionpay_rb);
            wechatLayout= (RelativeLayout) findViewById(R.id.pay_test_dialog_pay_wechat_layout);
            alipayLayout= (RelativeLayout) findViewById(R.id.pay_test_dialog_pay_alipay_layout);
            unionpayLayout= (RelativeLayout) findViewById(R.id.pay_test_dialog_pay_unionpay_layout);
            okButton= (Button) findViewById(R.id.pay_test_result_ok_btn);
            titleText.setText(payTest.getTitle());
            // Same price formatting as the page, written into the dialog's own money text.
            showPayPrice(moneyText);

            View.OnClickListener clickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any click, the confirm button included, first clears all three radios. A row
                    // tap then re-checks its own radio and writes the activity's payType, which
                    // submitPay reads.
                    int id=v.getId();
                    alipayRadio.setChecked(false);
                    unionpayRadio.setChecked(false);
                    wechatRadio.setChecked(false);
                    switch (id){
                        case R.id.pay_test_result_ok_btn:
                            submitPay();
                            break;
                        case R.id.pay_test_dialog_pay_wechat_layout:
                            wechatRadio.setChecked(true);
                            payType= 1;
                            break;
                        case R.id.pay_test_dialog_pay_alipay_layout:
                            alipayRadio.setChecked(true);
                            payType= 2;
                            break;
                        case R.id.pay_test_dialog_pay_unionpay_layout:
                            unionpayRadio.setChecked(true);
                            payType=3;
                            break;
                    }
                }
            };
            wechatLayout.setOnClickListener(clickListener);
            alipayLayout.setOnClickListener(clickListener);
            unionpayLayout.setOnClickListener(clickListener);
            okButton.setOnClickListener(clickListener);
            //如果是乐视的app隐藏银联支付
            String appKey = AppEnvUtil.getMetaData(context, "UMENG_APPKEY");
            if(!TextUtils.isEmpty(appKey)&&appKey.contains("leshi"))
                unionpayLayout.setVisibility(View.INVISIBLE);
        }

        /** Opens with the box of the current payType ticked, the one that submitPay pays with. */
        @Override
        public void show() {
            wechatRadio.setChecked(payType == 1);
            alipayRadio.setChecked(payType == 2);
            unionpayRadio.setChecked(payType == 3);
            super.show();
        }
    }

    /**
     * 显示提问入口
     */
    private void showQuesEntry() {
        // Guarded by includeView, so repeated successes add the entry only once.
        if (includeView == null) {
            // Relies on the scroll view's child being a LinearLayout; the entry is appended at its
            // end.
            LinearLayout contentLayout = (LinearLayout) scrollView.getChildAt(0);
            includeView = getLayoutInflater().inflate(R.layout.include_pay_test_result, contentLayout, false);
            contentLayout.addView(includeView);
            Button showQuesBtn = (Button) includeView.findViewById(R.id.activity_pay_test_ques_btn);
            showQuesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(PayTestResultActivity.this,QuesAskTypeSelectActivity.class);
                    startActivity(intent);
                }
            });
            // 500 ms later the page scrolls back to the top.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollView!=null){
                        scrollView.smoothScrollTo(0,0);
                    }
                }
            },500);

        }

    }
    /**
     * 获取分享的内容
     */
    public void loadShareInfo() {


        // Stores the share content for the result's type id in smShare, which the next tap on the
        // share button uses. It reads testResult's user, so it is only called after the start-up
        // guard.
        ResultUICallback<SmShare> callback = new ResultUICallback<SmShare>() {

            @Override
            public void onNext(SmShare result) {
                setShareInfo(result);
            }

            private void setShareInfo(SmShare share) {
                PayTestResultActivity.this.smShare=share;
            }
        };
        NetManagers.getModeImpl().getPaytestShare(testResult.getUser().getTypeid(), callback.unShowDefaultMessage());

    }
}
