/*
 * Gold-coin deposit screen for the session user. It shows the avatar, name and points, and loads
 * the deposit package list, a points refresh and a message-flag check in parallel. Pull-to-refresh
 * and handler message 0 both rerun that load. Tapping a package, or the separate last "gift" item,
 * opens CheckDepositActivity with the item and the deposit type. A broadcast on
 * "com.myinfo.fragment" updates the points label. In the second deposit type, description1View
 * cycles in and out via handler messages 5 and 6. On leaving, the screen returns rechargeSucceeded
 * to the caller with REQUEST_CODE_DEPOSIT as the result code.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.CheckGoldAdJson;
import com.galbedex.base.dao.entity.PrepaidJsonA;
import com.galbedex.base.dao.entity.PrepaidJsonB;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.MingShuActivity;
import com.galbedex.sm.ui.adapter.DepositGridAdapter;
import com.galbedex.sm.ui.util.MyGridView;
import com.galbedex.sm.ui.views.information.InformationActivity;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * The Handler is built with this activity as its callback, so handleMessage runs on the main
 * thread for messages 0, 5 and 6.
 */
public class GoldCoinsDepositActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
                                                                      AdapterView.OnItemClickListener {
    /**
     * Read in initViewsAndEvents with DEPOSIT_TYPE_NORMAL as default. It is sent to getGoldList
     * and forwarded to CheckDepositActivity.
     */
    public static final String EXTRA_DEPOSIT_TYPE    = "deposit_type";
    public static final int    DEPOSIT_TYPE_NORMAL  = 1;
    public static final int    DEPOSIT_TYPE_BUQIAN  = 2;
    /**
     * Read only when the deposit type is DEPOSIT_TYPE_BUQIAN.
     */
    public static final String EXTRA_BUQIAN_DATE    = "buqian_date";
    /**
     * Passed to setResult as the result code, not used as a request code, so callers see 1314 in
     * resultCode.
     */
    public static final int    REQUEST_CODE_DEPOSIT = 1314;
    public static final String EXTRA_IS_SUC_RECHARGE = "isSucRecharge";
    public static final String EXTRA_NEED_REFRESH = "needRefresh";

    private static final String TAG = "GoldCoinsDepositActivity";
    /**
     * Registered at the top of initViewsAndEvents, before the null-user check, and unregistered in
     * onDestroy.
     */
    private DepositStateReceiver depositReceiver;
    private View goldItemView;
    private TextView goldPriceView;
    private TextView goldTipsView;
    private UserSystem userSystem;
    private int depositType;
    private String buqianDate;
    private ImageView activityImageView;
    private ImageView avatarImageView;
    private TextView  nickNameView;
    private TextView  userGoldView;
    private TextView  rateView;
    private TextView  description1View;
    private TextView  description2View;
    private MyGridView gridView;

    /**
     * Stays null when no session user exists, because it is created only in the non-null branch.
     */
    private Handler handler;
    /**
     * The last list shown by showPrepaidInfo. onItemClick indexes its list, which is the same list
     * given to the grid adapter, so grid positions match.
     */
    private PrepaidJsonA prepaidInfo;

    private PtrFrameLayout refreshLayout;
    private Intent intent;

    /**
     * Stays null if the helper lookup throws, since that exception is only printed.
     */
    protected Dao<UserSystem, Integer> userSystemDao;
    /**
     * 是否充值成功
     */
    private boolean rechargeSucceeded;
    /**
     * Set on each grid tap to the package at the tapped position.
     */
    private PrepaidJsonB selectedItem;
    private ImageView messageImageView;

    /**
     * Message 0 reloads all data. Messages 5 and 6 slide description1View out and in. They are
     * posted with delays by animateView, so the two alternate.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: //刷新界面
                requestData();
                break;
            case 5:
                animateView(description1View,R.anim.slide_out_to_top,View.GONE);
                break;
            case 6:
                animateView(description1View,R.anim.slide_in_from_top,View.VISIBLE);
                break;
        }
        // Returning true marks every message as handled, including unknown codes.
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gold_coins_deposit;
    }

    @Override
    protected void initViewsAndEvents() {
        depositReceiver = new DepositStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.myinfo.fragment");
        this.registerReceiver(depositReceiver, filter);
        findViewById(R.id.ib_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_topbar_title)).setText(R.string.gold_coins_deposit_title);
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

        goldItemView = findViewById(R.id.gold_item);
        goldPriceView = (TextView) findViewById(R.id.gold_price);
        goldTipsView = (TextView) findViewById(R.id.gold_tips);
        activityImageView = (ImageView) findViewById(R.id.iv_activity_img);
        avatarImageView = (ImageView) findViewById(R.id.sriv_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        userGoldView = ((TextView) findViewById(R.id.tv_user_gold));
        rateView = ((TextView) findViewById(R.id.tv_huilv));
        description1View = ((TextView) findViewById(R.id.tv_description1));
        refreshLayout = (PtrFrameLayout) findViewById(R.id.srl_deposit);
        gridView = ((MyGridView) findViewById(R.id.gv_deposit));
        description2View = ((TextView) findViewById(R.id.tv_description2));

        userSystem = UserSessionManager.getInstance().getUserSystem();
        intent = getIntent();
        // Without a session user, only a toast is shown. No requests are made and handler stays
        // null, which onDestroy's null checks allow for.
        if (userSystem == null) {
            Toast.makeText(this, "用户信息获取失败", Toast.LENGTH_SHORT).show();
        } else {
            try {
                userSystemDao = SmApplication.getHelper().getUserSystemDao();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String headUrl = userSystem.getUserHeadUrl();
            // Relative avatar paths get the media base prefix. A path starting with "http:" or
            // "https:" is used as it is.
            if (!TextUtils.isEmpty(headUrl) && !headUrl.startsWith("http:") && !headUrl.startsWith("https:")) {
                headUrl = "http://test.example/sm/media/" + headUrl;
            }
            // The last two arguments are passed straight to ImageLoader's circle-head loader.
            ImageLoader.getInstance().loadCircleHead(this, headUrl, avatarImageView, R.color.bg_title, 2);
            nickNameView.setText(userSystem.getUserName());
            userGoldView.setText(String.valueOf(userSystem.getUserPoints()));

            depositType = intent.getIntExtra(EXTRA_DEPOSIT_TYPE, DEPOSIT_TYPE_NORMAL);
            if (depositType == DEPOSIT_TYPE_BUQIAN) {
                buqianDate = intent.getStringExtra(EXTRA_BUQIAN_DATE);
            }

            // Created before any request or animation is started, because showPrepaidInfo and
            // animateView post to it.
            handler = new Handler(this);
            setupRefreshLayout(refreshLayout);
            // refresh() requests data at once, and message 0 queues a further requestData through
            // handleMessage.
            refresh();
            handler.sendEmptyMessage(0);
            messageImageView = (ImageView) findViewById(R.id.ms_imgview);
        }
    }

    /**
     * The header acts as both header view and UI handler, so it follows the pull progress. With a
     * ratio of 1.2 the user must pull 1.2 times the header height. Because pull-to-refresh is
     * false, refresh starts on release. The header stays shown until refreshComplete is called
     * from PrepaidRequestCallback._onFinished.
     */
    private void setupRefreshLayout(final PtrFrameLayout frameLayout) {
        final PtrSmLoadingHeader header = new PtrSmLoadingHeader(this);
        frameLayout.setHeaderView(header);
        frameLayout.addPtrUIHandler(header);
        frameLayout.setBackgroundResource(R.color.color_loading_bg);

        frameLayout.setResistance(1.7f);
        frameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        frameLayout.setDurationToClose(200);
        frameLayout.setDurationToCloseHeader(1000);
        frameLayout.setPullToRefresh(false);
        frameLayout.setKeepHeaderWhenRefresh(true);
        frameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Returns the flag in the same Intent that started this screen. The result code is
        // REQUEST_CODE_DEPOSIT, matching the back-button path in onClick.
        intent.putExtra(EXTRA_IS_SUC_RECHARGE, rechargeSucceeded);
        setResult(REQUEST_CODE_DEPOSIT, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (depositReceiver != null) {
            unregisterReceiver(depositReceiver);
        }
        if(description1View!=null){
            description1View.clearAnimation();
        }
        if (handler != null) {
            // Drops pending 0/5/6 messages so the delayed animateView posts do not animate views
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                intent.putExtra(EXTRA_IS_SUC_RECHARGE, rechargeSucceeded);
                setResult(REQUEST_CODE_DEPOSIT, intent);
                finish();
                break;
        }
    }

    public void refresh() {
        requestData();
    }

    /**
     * Starts three independent requests. The package list uses callback type 0, and findMingshu
     * uses type 5. Points are refreshed through UserSessionManager, whose callback reloads the
     * login user before updating the label.
     */
    private void requestData() {
        NetManagers.getPostObject().getGoldList(GoldCoinsDepositActivity.this, userSystem.getUserId(), depositType,
        		new PrepaidRequestCallback(this, 0));
        UserSessionManager.getInstance().refreshPoints(GoldCoinsDepositActivity.this, new UserSessionManager.RemainedPointsCallback() {
            @Override
            public void onRemained(long remained, long totalConsume) {
                // Replaces the field with the freshly loaded login user, so later reads see the
                // updated points.
                userSystem = getLoginUser();
                if (userGoldView != null)
                    userGoldView.setText(String.valueOf(userSystem.getUserPoints()));
            }
        });
        NetManagers.getPostObject().findMingshu(userSystem,this, new PrepaidRequestCallback(this, 5));
    }

    /**
     * Keeps info in prepaidInfo for onItemClick, then fills the activity image, rate, grid, gift
     * item and descriptions.
     */
    private void showPrepaidInfo(final PrepaidJsonA info) {
        prepaidInfo = info;
        String imageUrl = HttpStringUtil.getImageRealUrl(info.getActivityimg());
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(this, imageUrl, activityImageView, R
                    .drawable.icon_default_horizontal);
            activityImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = info.getGotopage();
                    // An empty or "-1" gotopage means the image has no target. Any other value is
                    // parsed with Integer.parseInt, which throws for non-numeric text.
                    if (TextUtils.isEmpty(url) || "-1".equals(url)) {
                        return;
                    }
                    Intent intent = new Intent(GoldCoinsDepositActivity.this, InformationActivity.class);
                    intent.putExtra("smAskQuestionId", Integer.parseInt(url));
                    startActivity(intent);
                }
            });
        }
        rateView.setText(info.getHuilv());

        LayoutInflater inflater = LayoutInflater.from(this);
        List<PrepaidJsonB> list = info.getList();
        DepositGridAdapter adapter = new DepositGridAdapter(this, inflater, list);
        if (list != null && !list.isEmpty()) {
            // Only the last package is checked. When its infourl is non-null, it is also shown in
            // the separate gold item view, while the grid still receives the full list.
            final PrepaidJsonB item = list.get(list.size() - 1);
            if (item.getInfourl() != null) { // 最后一项赠送
                goldPriceView.setText(item.getName());
                goldTipsView.setText(item.getFreegift());
                goldItemView.setVisibility(View.VISIBLE);
                goldItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(GoldCoinsDepositActivity.this, CheckDepositActivity.class);
                        intent1.putExtra("data", item);
                        intent1.putExtra(EXTRA_DEPOSIT_TYPE, depositType);
                        startActivity(intent1);
                    }
                });
            }
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        description2View.setText(info.getDescription2());
        description2View.setVisibility(View.VISIBLE);
        // Removing pending 5/6 before sliding in restarts the in/out cycle, so a reload does not
        // leave two cycles running.
        if (depositType == DEPOSIT_TYPE_BUQIAN) {
            description1View.setText(info.getDescription1());
            handler.removeMessages(5);
            handler.removeMessages(6);
            animateView(description1View,R.anim.slide_in_from_top,View.VISIBLE);
        }
    }

    /**
     * For an activity package (isac == 1), one ad entry is built per package with a non-empty
     * actitle. Entries at or before the tapped index are marked open. Example: tap i=2 with titles
     * at 0, 1 and 3; entries 0 and 1 are open and 3 is not. For other packages list stays null.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, CheckDepositActivity.class);
        selectedItem = prepaidInfo.getList().get(i);
        ArrayList<CheckGoldAdJson> list = null;
        if (selectedItem.getIsac() == 1) {
            list = new ArrayList<>();
            for (int j = 0; j < prepaidInfo.getList().size(); j++) {
                PrepaidJsonB json = prepaidInfo.getList().get(j);
                if (!TextUtils.isEmpty(json.getActitle())) {
                    CheckGoldAdJson checkGoldAdJson = new CheckGoldAdJson();
                    checkGoldAdJson.setTitle(json.getActitle());
                    checkGoldAdJson.setMessage(json.getAcdes());
                    checkGoldAdJson.setTime(json.getActimes());
                    if (j <= i)
                        checkGoldAdJson.setOpen(1);
                    list.add(checkGoldAdJson);
                }
            }
        }
        intent.putExtra("data", selectedItem);
        intent.putParcelableArrayListExtra("list", list);
        intent.putExtra(EXTRA_DEPOSIT_TYPE, depositType);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked. 1 shows the message icon, 2 hides it, and other codes leave
        // it as it is.
        switch (resultCode) {
            case 1:
                messageImageView.setVisibility(View.VISIBLE);
                break;
            case 2:
                messageImageView.setVisibility(View.GONE);
                break;
        }
    }

    class DepositStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Points are re-read from the session user rather than from the Intent's data.
            if ("com.myinfo.fragment".equals(intent.getAction())) {
                userSystem = UserSessionManager.getInstance().getUserSystem();
                if (userGoldView != null)
                    userGoldView.setText(String.valueOf(userSystem.getUserPoints()));
            }
        }
    }

    /**
     * One instance per request. _onResponse stores the body in response, and _onFinished handles
     * it by requestType: 0 is the package list, 2 is a '#'-separated user record, and 5 is the
     * message flag.
     */
    private class PrepaidRequestCallback extends ApiCallback<String> {
        private int requestType;

        public void saveResponse(Call call, String sb) throws IOException {
            response = sb;
        }

        /**
         * Remains null when no response arrived, which the type 0 and type 5 branches treat as no
         * data.
         */
        private String response;

        @Override
        public void _onResponse(Call call, String sb) throws IOException {
            saveResponse(call, (String) sb);
        }

        public PrepaidRequestCallback(BaseActivity act, int requestType) {
            super(act);
            this.requestType = requestType;
        }

        @Override
        public void _onFailure(Call call, Throwable e) {
            super._onFailure(call, e);
            if (getLoadingViewManager() != null && getLoadingViewManager().isLoadingViewShow()) {
                getLoadingViewManager().loading_failed("加载异常");
            }
        }

        @Override
        public void _onFinished() {
            super._onFinished();
            com.orhanobut.logger.Logger.t(TAG).d("reqType " + requestType + " response " + response);
            // Runs for every request type, so whichever request finishes first closes the pull
            // header.
            refreshLayout.refreshComplete();
            switch (requestType) {
                case 0:
                    refreshLayout.refreshComplete();
                    PrepaidJsonA prepaidJsonA;
                    // An empty body, "-1", or JSON that parses to null is routed to _onFailure,
                    // which marks a visible loading view as failed. Otherwise the data is shown
                    // and the loading view dismissed.
                    if (TextUtils.isEmpty(response) || "-1".equals(response) || (prepaidJsonA = GsonSingleton.getInstance().fromJson(response, PrepaidJsonA.class)) == null) {
                        _onFailure(null, new ReturnJsonCodeException("没有数据"));
                        break;
                    }
                    showPrepaidInfo(prepaidJsonA);
                    if (getLoadingViewManager() != null)
                        getLoadingViewManager().dismiss();
                    break;
                case 2:
                    // The fields split on '#' are passed to loginFromArray and the result saved to
                    // the session. The label then shows points from the userSystem field, not from
                    // the newly loaded user.
                    if (response != null && response.contains("#")) {
                        String[] values = response.split("#");
                        try {
                            UserSystem user = DaoManager.getUserManagerSession().loginFromArray(
                                    GoldCoinsDepositActivity.this, values, getHelper().getUserSystemDao());
                            UserSessionManager.getInstance().saveUserSystem(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (userGoldView != null)
                            userGoldView.setText(String.valueOf(userSystem.getUserPoints()));
                    }
                    break;
                case 5:
                    // "1" shows the message icon and makes it open MingShuActivity with request
                    // code 99. Any other non-empty body hides it, and an empty body leaves it
                    // unchanged.
                    if(!TextUtils.isEmpty(response)){
                        if("1".equals(response)){
                            messageImageView.setVisibility(View.VISIBLE);
                            messageImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent toMing = new Intent(GoldCoinsDepositActivity.this, MingShuActivity.class);
                                    startActivityForResult(toMing,99);
                                }
                            });
                        }else{
                            messageImageView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A view that is to be shown becomes visible at animation start, so the slide-in is seen. A
     * view that is to be hidden becomes gone at the end, so the slide-out plays. Timeline: slide
     * in, then message 5 after 5 s slides out, then message 6 after 3 s slides in again. This
     * repeats until the messages are removed.
     */
    private void animateView(final View view,int id,final int visibility){
        Animation anim = AnimationUtils.loadAnimation(this, id);
        view.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if(visibility==View.VISIBLE){
                    view.setVisibility(visibility);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(visibility==View.GONE){
                    view.setVisibility(visibility);
                    handler.sendEmptyMessageDelayed(6,3*1000);
                }else{
                    handler.sendEmptyMessageDelayed(5,5*1000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

}
