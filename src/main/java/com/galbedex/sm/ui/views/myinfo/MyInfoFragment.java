/*
 * Runs the personal-profile tab: it binds a header, counters, order shortcuts and a menu list,
 * fills them from the logged-in user, and sends taps on to other screens. refreshData reads the
 * session user, asks the presenter to reload it along with related data, and redraws through
 * updateUserInfo, which rebuilds the menu through initMenu. showUser, setPosition and
 * onLoadDataCompleted are the UserSelectView callbacks, and UserInfoRefresher reports unread
 * counts through updateUnreadCount. A broadcast receiver is registered with the activity in
 * onCreate and unregistered in onDestroy. An appraise type of 1 gets the master header, an
 * online-status icon and the withdraw button; any other value gets the ordinary header and the
 * order row.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.dao.entity.MyInfoMenuBean;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SmToast;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.UserInfoRefresher;
import com.galbedex.sm.presenter.UserPresenter;
import com.galbedex.sm.ui.adapter.MyInfoMenuAdapter;
import com.galbedex.sm.ui.view.UserSelectView;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.widget.OnlineStatusDialog;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的
 */
@Presenter(UserPresenter.class)
public class MyInfoFragment extends BaseFragment<UserPresenter> implements UserInfoRefresher.Listener, UserSelectView {
    // 签到按钮
    TextView checkInButton;
    // 设置按钮
    TextView settingButton;
    // 用户头像
    ImageView avatarImage;
    // 用户等级
    TextView userLevelText;
    // 头像框
    FrameLayout headFrameLayout;
    // 用户动态数
    TextView socialCountText;
    // 回复数或者评价数
    TextView replyCountText;
    // 回复或者评价item的标题
    TextView replyTipText;
    // 收藏数
    TextView collectionCountText;
    // 足迹数
    TextView lookCountText;
    // 动态 回复 收藏 足迹所在的linearLayout
    LinearLayout topNumLayout;
    // 昵称
    TextView nickNameText;
    // 充值按钮
    TextView rechargeButton;
    // 提现按钮
    TextView withdrawButton;
    // 头像布局
    RelativeLayout headLayout;
    // 我的积分
    TextView integralCountText;
    // 我的金币
    TextView goldCountText;
    // 我的优惠
    TextView couponCountText;
    // 我的订单
    TextView orderCountText;
    // 账户
    LinearLayout accountLayout;
    // 刷新控件
    PtrFrameLayout refreshLayout;
    // 待付款
    TextView unpaidRedCorner;
    // 已付款，待评价
    TextView uncommentRedCorner;
    // 底部菜单列表
    RecyclerView menuRecyclerView;
    // 积分布局
    LinearLayout integralLayout;
    // 订单布局
    LinearLayout orderLayout;
    // 待评价订单布局
    RelativeLayout uncommentOrderLayout;
    // 已付款订单布局
    RelativeLayout paidOrderLayout;
    // 待付款订单布局
    RelativeLayout unpaidOrderLayout;

    /**
     * Created on the first initMenu call and reused after that; each later call clears it and
     * refills it, so rebuilding the menu never stacks duplicate rows.
     */
    MyInfoMenuAdapter menuAdapter;
    /**
     * Cached session user, replaced from getLoginUser() in most entry points and by showUser. When
     * it is null, updateUserInfo leaves the counters unfilled and skips binding the user-only
     * click listeners.
     */
    private UserSystem loginUser;
    /**
     * Kept across initMenu rebuilds, so the red-corner count that updateUnreadCount writes into it
     * stays on the item object the adapter shows.
     */
    MyInfoMenuBean messageMenuItem;
    /**
     * 完善资料标示，作为 isPerfectInfo 参数传给用户资料页
     */
    private int perfectInfoState;

    @Override
    public int getLayoutID() {
        // Inflated by BaseFragment; every id looked up in bindViews and updateUserInfo must exist
        // in this layout.
        return R.layout.fragment_my_info;
    }

    /**
     * Non-null once onCreate has run; onDestroy uses this check before unregistering it from the
     * activity.
     */
    private UserActionReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs before the view exists, so a broadcast can arrive before
        // initViewsAndEvents. updateUserInfo returns early when there is no root view, which
        // covers that case.
        super.onCreate(savedInstanceState);
        receiver = new UserActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.myinfo.fragment");
        filter.addAction("com.myinfo.noread");
        // Registered on the hosting activity, not on the fragment, so the matching
        // unregisterReceiver in onDestroy must use the same activity.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        // Binding has to come first, because the header adjustment, initRefreshLayout and
        // updateUserInfo all dereference these fields.
        bindViews(rootView);
        // API 19 以下头部布局高度减去 20dp
        if (Build.VERSION.SDK_INT < 19) {
            // Shrinks the header height in place on devices below API 19. For example, at a
            // density of 3.0 the 20 dp becomes 60 px, so a 600 px header drops to 540 px.
            headLayout.getLayoutParams().height -= DensityUtil.dpToPx(getContext(), 20.0F);
        }
        // A logged-in user gets an unread-count request here; refreshData at the end calls
        // requestUserRefresh again, subject to the 2 s throttle.
        loginUser = getLoginUser();
        if (loginUser != null) {
            requestUserRefresh();
        }
        initRefreshLayout(refreshLayout);
        // Draws from the cached user at once; refreshData(true) then starts the presenter loads
        // and redraws again.
        updateUserInfo();
        refreshData(true);
    }

    /**
     * Each lookup casts to a fixed widget type, so a layout whose view under one of these ids has
     * a different class fails here with a ClassCastException.
     */
    private void bindViews(View rootView) {
        checkInButton = (TextView) rootView.findViewById(R.id.btn_checkin);
        settingButton = (TextView) rootView.findViewById(R.id.btn_setting);
        avatarImage = (ImageView) rootView.findViewById(R.id.sriv_avatar);
        userLevelText = (TextView) rootView.findViewById(R.id.tv_user_level);
        headFrameLayout = (FrameLayout) rootView.findViewById(R.id.myinfo_head_layout);
        socialCountText = (TextView) rootView.findViewById(R.id.myinfo_social_count);
        replyCountText = (TextView) rootView.findViewById(R.id.myinfo_reply_count);
        replyTipText = (TextView) rootView.findViewById(R.id.myinfo_reply_tip);
        collectionCountText = (TextView) rootView.findViewById(R.id.myinfo_shoucang_count);
        lookCountText = (TextView) rootView.findViewById(R.id.myinfo_look_count);
        topNumLayout = (LinearLayout) rootView.findViewById(R.id.top_num_layout);
        nickNameText = (TextView) rootView.findViewById(R.id.tv_nick_name);
        rechargeButton = (TextView) rootView.findViewById(R.id.btn_recharge);
        withdrawButton = (TextView) rootView.findViewById(R.id.btn_withdraw);
        headLayout = (RelativeLayout) rootView.findViewById(R.id.head_layout);
        integralCountText = (TextView) rootView.findViewById(R.id.myinfo_integral_count);
        goldCountText = (TextView) rootView.findViewById(R.id.myinfo_gold_count);
        couponCountText = (TextView) rootView.findViewById(R.id.myinfo_youhui_count);
        orderCountText = (TextView) rootView.findViewById(R.id.myinfo_order_count);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_account_layout);
        refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.srl_my_info);
        uncommentRedCorner = (TextView) rootView.findViewById(R.id.myinf_order_uncomment_red_corner);
        unpaidRedCorner = (TextView) rootView.findViewById(R.id.myinf_order_unpay_red_corner);
        menuRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_info_rv);
        integralLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_integral_layout);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_order_layout);
        uncommentOrderLayout = (RelativeLayout) rootView.findViewById(R.id.myinf_order_uncomment);
        paidOrderLayout = (RelativeLayout) rootView.findViewById(R.id.myinf_order_pay);
        unpaidOrderLayout = (RelativeLayout) rootView.findViewById(R.id.myinf_order_unpay);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.myinfo_account_layout);
    }

    private void initRefreshLayout(PtrFrameLayout refreshLayout) {
        // A pull runs the same full reload as the first display; the indicator is closed by
        // onLoadDataCompleted, or directly in refreshData when no one is logged in.
        CommentUISetUtil.initPtrFrameLayout(refreshLayout, new Runnable() {
            @Override
            public void run() {
                refreshData(true);
            }
        });
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // Broadcasts and presenter callbacks can reach this before the view is built or after it
        // is gone; without a root view there is nothing to draw.
        if (null == getRootView()) {
            return;
        }

        loginUser = getLoginUser();
        // One listener instance is shared by every header view, and it tells them apart by view
        // id.
        TopClickListener topClickListener = new TopClickListener();
        if (loginUser != null) {
            // The membership label is found on every redraw rather than bound once, and it is
            // shown only while the membership stamp in the system setting is recent.
            TextView migu_vip = (TextView) getRootView().findViewById(R.id.migu_vip);
            // vipTime is the number of milliseconds since getVip_time(); dividing by 1000 gives
            // seconds, which are compared with 2592000 (30 × 86400). A stamp 10 days old gives
            // 864000 and shows the label; one 40 days old gives 3456000 and hides it.
            long vipTime = System.currentTimeMillis() - UserSessionManager.getInstance().getSystemSetting().getVip_time();
            if ((vipTime / 1000) < 2592000) {
                //普通会员vip=1,超级会员vip=2,钻石会员vip=3
                String vipText = null;
                // A vip value outside 1–3 leaves vipText null, so the label is set to GONE rather
                // than shown empty.
                switch (UserSessionManager.getInstance().getSystemSetting().getVip()) {
                    case 1:
                        vipText = "普通会员";
                        break;
                    case 2:
                        vipText = "超级会员";
                        break;
                    case 3:
                        vipText = "钻石会员";
                        break;
                }
                if (!TextUtils.isEmpty(vipText)) {
                    migu_vip.setText(vipText);
                    migu_vip.setVisibility(View.VISIBLE);
                } else {
                    migu_vip.setVisibility(View.GONE);
                }
            } else {
                migu_vip.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().loadCircleHead(getActivity(), HttpStringUtil.getImageRealUrl(loginUser.getUserHeadUrl()), avatarImage, 0, 2);
            // Returning here also skips the counters, every click listener below and initMenu, not
            // just the name.
            if (null == nickNameText) {
                return;
            }
            nickNameText.setText("" + loginUser.getUserName());
            int userLevel = loginUser.getUserLevel();
            // A level of 0 is shown as "Lv1"; any other value is shown unchanged, so 5 gives
            // "Lv5".
            if (userLevel == 0) {
                userLevel = 1;
            }
            userLevelText.setText("Lv" + userLevel);


            // Every counter on this screen uses the same display cap: above 99999 it shows
            // "99999+", so 99999 stays "99999" and 100000 becomes "99999+".
            socialCountText.setText(loginUser.getDycount() > 99999 ? "99999+" : "" + loginUser.getDycount());
            collectionCountText.setText(loginUser.getCollectionCount() > 99999 ? "99999+" : "" + loginUser.getCollectionCount());
            lookCountText.setText(loginUser.getFootcount() > 99999 ? "99999+" : "" + loginUser.getFootcount());

            // 加入字体格式
            goldCountText.setText(loginUser.getUserPoints() > 99999 ? "99999+" : loginUser.getUserPoints() + "");
            // Coupon text is fixed at "0张". The 14 dp span covers [0,1) and the 9 dp span covers
            // [1,2), so these offsets assume a one-character number followed by one unit
            // character; any other text needs new offsets.
            SpannableString yhjSpan = new SpannableString("0张");
            yhjSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(getContext(), 14.0F)), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            yhjSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dpToPx(getContext(), 9.0F)), 1, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            couponCountText.setText(yhjSpan);
            integralCountText.setText(loginUser.getPoint() > 99999 ? "99999+" : loginUser.getPoint() + "");
            orderCountText.setText(loginUser.getBillcount() > 99999 ? "99999+" : loginUser.getBillcount() + "");
            unpaidRedCorner.setText(loginUser.getUnpaidcount() > 99999 ? "99999+" : loginUser.getUnpaidcount() + "");
            // The badge is hidden whenever the count is zero or negative; its text uses the same
            // 99999+ cap.
            unpaidRedCorner.setVisibility(loginUser.getUnpaidcount() > 0 ? View.VISIBLE : View.GONE);
            uncommentRedCorner.setText(loginUser.getPaidcount() > 99999 ? "99999+" : loginUser.getPaidcount() + "");
            uncommentRedCorner.setVisibility(loginUser.getPaidcount() > 0 ? View.VISIBLE : View.GONE);

            // 用户身份 1 大师，其他为普通用户
            if (loginUser.getAppraiseType() != 1) {
                // For an ordinary user, the reply slot shows the plain reply count under the title
                // "评论".
                replyTipText.setText("评论");
                replyCountText.setText(loginUser.getReplyCount() > 99999 ? "99999+" : loginUser.getReplyCount() + "");
                orderLayout.setVisibility(View.VISIBLE);
                withdrawButton.setVisibility(View.GONE);

                // 改变头框和昵称图标
                headLayout.setBackgroundResource(R.drawable.bg_myinfo_yonghu);
                // Clears the master status icon and its tap handler, so a view redrawn after a
                // change away from type 1 does not keep them.
                nickNameText.setCompoundDrawables(null, null, null, null);
                nickNameText.setOnClickListener(null);

            } else if (loginUser.getAppraiseType() == 1) {
                replyTipText.setText("评价");
                // A master's reply slot shows the sum of the three opinion counts; bad 3, good 10
                // and normal 2 show "15".
                int replyCountSum = loginUser.getBadopinion() + loginUser.getGoodopinion()
                        + loginUser.getNormalopinion();
                replyCountText.setText(replyCountSum > 99999 ? "99999+" : replyCountSum + "");
                // 大师状态
                orderLayout.setVisibility(View.GONE);
                withdrawButton.setVisibility(View.VISIBLE);

                // 改变头框和昵称图标
                headLayout.setBackgroundResource(R.drawable.bg_myinfo_dashi);
                // An online value of 0 gives the online icon, 2 gives the offline icon, and any
                // other value gives the busy icon.
                Drawable statusDrawable = null;
                switch (loginUser.getOnline()) {
                    case 0:
                        statusDrawable = DensityUtil.getDrawable(getContext(), R.drawable.icon_myinfo_online);
                        break;
                    case 2:
                        statusDrawable = DensityUtil.getDrawable(getContext(), R.drawable.icon_myinfo_offline);

                        break;
                    default:
                        statusDrawable = DensityUtil.getDrawable(getContext(), R.drawable.icon_myinfo_basy);
                        break;
                }
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set here to its minimum size.
                statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(), statusDrawable.getMinimumHeight());
                nickNameText.setCompoundDrawables(statusDrawable, null, null, null);
                nickNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is checked again at tap time, because the listener stays attached
                        // after the session changes.
                        if (getLoginUser() != null) {
                            // 弹出对话框，选择在线状态
                            new OnlineStatusDialog(getContext()).show();
                        }
                    }
                });

            }
            // These listeners are attached only when a user is present; the settings button below
            // is wired in both cases.
            checkInButton.setOnClickListener(topClickListener);
            avatarImage.setOnClickListener(topClickListener);
            getRootView().findViewById(R.id.head_layout).setOnClickListener(topClickListener);
            getRootView().findViewById(R.id.myinfo_social_count_layout).setOnClickListener(topClickListener);
            getRootView().findViewById(R.id.myinfo_reply_count_layout).setOnClickListener(topClickListener);
            getRootView().findViewById(R.id.myinfo_shoucang_count_layout).setOnClickListener(topClickListener);
            getRootView().findViewById(R.id.myinfo_look_count_layout).setOnClickListener(topClickListener);
            rechargeButton.setOnClickListener(topClickListener);
            withdrawButton.setOnClickListener(topClickListener);
            // 账户，积分，金币。。等
            MenuClickListener menuClickListener = new MenuClickListener();
            // A new MenuClickListener replaces the previous one on every redraw; it dispatches by
            // view id.
            getRootView().findViewById(R.id.myinfo_account_layout).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinfo_integral_count_layout).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinfo_gold_count_layout).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinfo_youhui_count_layout).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinfo_order_count_layout).setOnClickListener(menuClickListener);

            // 全部订单 和待付款 已付款布局
            getRootView().findViewById(R.id.myinfo_order_layout).setOnClickListener(menuClickListener);
            // The three status tiles open the same order list, each with its own tab position (see
            // MenuClickListener).
            getRootView().findViewById(R.id.myinf_order_unpay).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinf_order_pay).setOnClickListener(menuClickListener);
            getRootView().findViewById(R.id.myinf_order_uncomment).setOnClickListener(menuClickListener);
            // 积分兑换
            getRootView().findViewById(R.id.myinfo_integral_change).setOnClickListener(menuClickListener);
            // 每日答题
            getRootView().findViewById(R.id.myinfo_integral_daity).setOnClickListener(menuClickListener);

        }
        // Settings opens without a login, so it is bound outside the user branch.
        settingButton.setOnClickListener(topClickListener);
        // The menu is rebuilt on every redraw, so its rows follow the latest appraise type and
        // counts.
        initMenu();
    }


    private void initMenu() {
        // 设置底部选项列表
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Nested scrolling is turned off, so the list does not take part in nested scroll handling
        // itself.
        menuRecyclerView.setNestedScrollingEnabled(false);
        menuRecyclerView.setHasFixedSize(true);
        // Clearing the reused adapter before refilling it keeps each redraw from appending a
        // second copy of the rows.
        if (menuAdapter == null) {
            menuAdapter = new MyInfoMenuAdapter(getActivity());
        } else {
            menuAdapter.cleanData();
        }
        // The presenter is handed to the adapter as its question loader.
        menuAdapter.setQuestionLoader(getPresenter());
        menuRecyclerView.setAdapter(menuAdapter);
        List<MyInfoMenuBean> menuList = new ArrayList<MyInfoMenuBean>();
        // Both badge texts stay null when no one is logged in, so the rows that show them get no
        // count.
        String replyCount = null;
        String qaCount = null;
        if (loginUser != null) {
            qaCount = loginUser.getAskCount() > 99999 ? "99999+" : loginUser.getAskCount() + "";
            // The reply badge shows the larger of getZts() and getReplyCount(): zts 4 with 7
            // replies shows "7". The result then gets the 99999+ cap.
            int zts = loginUser.getZts();
            if (zts < loginUser.getReplyCount()) {
                zts = loginUser.getReplyCount();
            }
            replyCount = zts > 99999 ? "99999+" : zts + "";
        }
        // The row set depends on appraise type: masters get the order and reply rows, while
        // everyone else, including a null user, gets the question row.
        if (loginUser != null && loginUser.getAppraiseType() == 1) {
            // 大师
            if (messageMenuItem == null) {
                // The message row is created once and reused, so the unread count set on it
                // survives the rebuild.
                messageMenuItem = new MyInfoMenuBean();
                messageMenuItem.setIconRes(R.drawable.icon_myinfo_xiaoxi);
                messageMenuItem.setTitle("我的消息");
                messageMenuItem.setMid(8);
            }
            menuList.add(messageMenuItem);
            MyInfoMenuBean menuBean = new MyInfoMenuBean();
            menuBean.setIconRes(R.drawable.icon_myinfo_fuwu);
            menuBean.setTitle("我的主页");
            menuBean.setMid(1);
            menuList.add(menuBean);

            MyInfoMenuBean menuBean5 = new MyInfoMenuBean();
            menuBean5.setIconRes(R.drawable.icon_myinfo_dingdan);
            menuBean5.setTitle("我的订单");
            menuBean5.setMid(9);
            menuList.add(menuBean5);

            MyInfoMenuBean menuBean1 = new MyInfoMenuBean();
            menuBean1.setIconRes(R.drawable.icon_myinfo_huifu);
            menuBean1.setTitle("我的回复");
            menuBean1.setMid(3);
            menuBean1.setMessage(replyCount);
            menuList.add(menuBean1);

            MyInfoMenuBean menuBean2 = new MyInfoMenuBean();
            menuBean2.setIconRes(R.drawable.icon_myinfo_caogao);
            menuBean2.setTitle("我的草稿本");
            menuBean2.setMid(4);
            menuList.add(menuBean2);

            MyInfoMenuBean menuBean3 = new MyInfoMenuBean();
            menuBean3.setIconRes(R.drawable.icon_myinfo_tianjia);
            menuBean3.setTitle("我的关注");
            menuBean3.setMid(10);
            menuList.add(menuBean3);

            MyInfoMenuBean menuBean4 = new MyInfoMenuBean();
            menuBean4.setIconRes(R.drawable.icon_myinfo_ontime_title);
            menuBean4.setMid(6);
            menuBean4.setMessage(loginUser.getTrial() == 1 ? "开启" : "关闭");
            // Item type 2 has no title; its message is "开启" when getTrial() is 1 and "关闭" for any
            // other value.
            menuBean4.setItemType(2);
            menuList.add(menuBean4);

            MyInfoMenuBean spaceBean1 = new MyInfoMenuBean();
            // Item type 3 carries only its type and separates groups of rows.
            spaceBean1.setItemType(3);
            menuList.add(spaceBean1);

            MyInfoMenuBean menuBean6 = new MyInfoMenuBean();
            menuBean6.setIconRes(R.drawable.icon_myinfo_kefu);
            menuBean6.setTitle("联系客服");
            menuBean6.setMid(11);
            menuList.add(menuBean6);

            // Two membership rows are added only when the environment value under "ONLINE_NAME" is
            // exactly "2"; an empty or missing value adds nothing.
            String trail = AppEnvUtil.getString(getContext(), "ONLINE_NAME");
            if (!TextUtils.isEmpty(trail) && trail.equals("2")) {
                MyInfoMenuBean spaceBean2 = new MyInfoMenuBean();
                spaceBean2.setItemType(3);
                menuList.add(spaceBean2);

                MyInfoMenuBean menuBean7 = new MyInfoMenuBean();
                menuBean7.setIconRes(R.drawable.other_icon_huiyuanzhongxin);
                menuBean7.setTitle("会员中心");
                menuBean7.setMid(12);
                menuList.add(menuBean7);

                MyInfoMenuBean menuBean8 = new MyInfoMenuBean();
                menuBean8.setIconRes(R.drawable.other_icon_migu);
                menuBean8.setTitle("咪咕知命会员");
                menuBean8.setMid(13);
                menuList.add(menuBean8);
            }

        } else {
            // 普通用户
            if (messageMenuItem == null) {
                messageMenuItem = new MyInfoMenuBean();
                messageMenuItem.setIconRes(R.drawable.icon_myinfo_xiaoxi);
                messageMenuItem.setTitle("我的消息");
                messageMenuItem.setMid(8);
            }
            menuList.add(messageMenuItem);

            MyInfoMenuBean menuBean6 = new MyInfoMenuBean();
            menuBean6.setIconRes(R.drawable.icon_myinfo_fuwu);
            menuBean6.setTitle("我的主页");
            menuBean6.setMid(1);
            menuList.add(menuBean6);

            MyInfoMenuBean menuBean = new MyInfoMenuBean();
            menuBean.setIconRes(R.drawable.icon_myinfo_tiwen);
            menuBean.setTitle("我的提问");
            menuBean.setMid(2);
            menuBean.setMessage(qaCount);
            menuList.add(menuBean);

            MyInfoMenuBean menuBean1 = new MyInfoMenuBean();
            menuBean1.setIconRes(R.drawable.icon_myinfo_huifu);
            menuBean1.setTitle("我的回复");
            menuBean1.setMid(3);
            menuBean1.setMessage(replyCount);
            menuList.add(menuBean1);

            MyInfoMenuBean menuBean2 = new MyInfoMenuBean();
            menuBean2.setIconRes(R.drawable.icon_myinfo_caogao);
            menuBean2.setTitle("我的草稿本");
            menuBean2.setMid(4);
            menuList.add(menuBean2);

            MyInfoMenuBean menuBean4 = new MyInfoMenuBean();
            menuBean4.setIconRes(R.drawable.icon_myinfo_tianjia);
            menuBean4.setTitle("我的关注");
            menuBean4.setMid(10);
            menuList.add(menuBean4);

            MyInfoMenuBean menuBean3 = new MyInfoMenuBean();
            menuBean3.setItemType(3);
            menuList.add(menuBean3);

            MyInfoMenuBean menuBean5 = new MyInfoMenuBean();
            menuBean5.setIconRes(R.drawable.icon_myinfo_kefu);
            menuBean5.setTitle("联系客服");
            menuBean5.setMid(11);
            menuList.add(menuBean5);

            // 根据服务器参数显示悬浮窗选项
            FloatJson floatJson = UserSessionManager.getInstance().getFloatJson();
            // The floating-window row (item type 4) appears only for non-masters, and only when
            // the session's FloatJson exists and has a non-empty god URL.
            if (null != floatJson && !TextUtils.isEmpty(floatJson.getGodurl())) {
                MyInfoMenuBean space2 = new MyInfoMenuBean();
                space2.setItemType(3);
                menuList.add(space2);

                MyInfoMenuBean item = new MyInfoMenuBean();
                item.setTitle("桌面供奉悬浮窗");
                item.setMid(14);
                item.setItemType(4);
                menuList.add(item);
            }

            String trail = AppEnvUtil.getString(getContext(), "ONLINE_NAME");
            if (!TextUtils.isEmpty(trail) && trail.equals("2")) {
                MyInfoMenuBean spaceBean2 = new MyInfoMenuBean();
                spaceBean2.setItemType(3);
                menuList.add(spaceBean2);

                MyInfoMenuBean menuBean7 = new MyInfoMenuBean();
                menuBean7.setIconRes(R.drawable.other_icon_huiyuanzhongxin);
                menuBean7.setTitle("会员中心");
                menuBean7.setMid(12);
                menuList.add(menuBean7);

                MyInfoMenuBean menuBean8 = new MyInfoMenuBean();
                menuBean8.setIconRes(R.drawable.other_icon_migu);
                menuBean8.setTitle("咪咕知命会员");
                menuBean8.setMid(13);
                menuList.add(menuBean8);
            }
        }
        // The whole list is handed to the adapter in one call after cleanData.
        menuAdapter.addDataList(menuList);
    }

    /**
     * showProgress true also starts the presenter loads; false only requests unread counts and
     * redraws from the session user.
     */
    private void refreshData(boolean showProgress) {
        loginUser = getLoginUser();
        // With no user, the only work left is to end a running pull-to-refresh.
        if (loginUser == null && refreshLayout != null) {
            refreshLayout.refreshComplete();
            return;
        }
        requestUserRefresh();

        if (showProgress) {
            // These calls start the reloads; their results arrive later through the view
            // callbacks.
            getPresenter().loadUser(loginUser);
            getPresenter().checkInfoFilled(loginUser);
            getPresenter().loadTestUsers(this);
            Qince.loadOrderTabList();
        }
        // Redraws right away from the session user, before any reload has answered.
        updateUserInfo();
    }

    /**
     * Zero until the first updateUnreadCount call stamps it, so the first request always passes
     * the throttle.
     */
    private long lastRefreshTime;

    /**
     * Registers for an unread update only when more than 2000 ms have passed since the last
     * update. An update at t=10000 makes a call at 11500 skip (1500 ms) and a call at 12500
     * register (2500 ms).
     */
    private synchronized void requestUserRefresh() {
        if (System.currentTimeMillis() - lastRefreshTime > 2000) {
            UserInfoRefresher.register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code 88 is checked; the request code is ignored, and any other result
        // code leaves the screen as it is.
        if (88 == resultCode) {
            refreshData(false);
        }
    }

    @Override
    public void onDestroy() {
        // Registration happened on the activity in onCreate, so the same activity must unregister
        // it before the fragment goes.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myinfo_account_layout://去账户
                    // Reads the session again at tap time, because the cached field can be null or
                    // stale.
                    loginUser = getLoginUser();
                    if (loginUser != null) {
                        // Passes the name, head URL and user id under these exact extra keys.
                        Intent intent = new Intent(getActivity(), RuckActivity.class);
                        intent.putExtra("username", loginUser.getUserName());
                        intent.putExtra("imgulr", loginUser.getUserHeadUrl());
                        intent.putExtra("userid", loginUser.getUserId());
                        startActivity(intent);
                    }
                    break;
                case R.id.myinfo_integral_count_layout://积分
                    Intent intent = new Intent(getContext(), IntegralHistoryActivity.class);
                    startActivity(intent);
                    break;
                case R.id.myinfo_gold_count_layout://金币

                    loginUser = getLoginUser();
                    if (loginUser != null) {
                        // Masters open the income record with type 1; any other type opens the
                        // spending record with type -1.
                        if (loginUser.getAppraiseType() == 1) {//大师的收支
                            Intent i = new Intent(getContext(), MyPublicRecordActivity.class);
                            i.putExtra("titleName", "收入记录");
                            i.putExtra("type", 1);
                            i.putExtra("userId", getLoginUser().getUserId());
                            startActivity(i);
                        } else {//普通用戶收支
                            Intent i = new Intent(getContext(), MyPublicRecordActivity.class);
                            i.putExtra("titleName", "消费记录");
                            i.putExtra("type", -1);
                            i.putExtra("userId", getLoginUser().getUserId());
                            startActivity(i);
                        }
                    }
                    break;
                case R.id.myinfo_youhui_count_layout://优惠

                    SmToast.showToast(getContext(), "暂无优惠券");

                    break;
                case R.id.myinfo_order_count_layout://账户
                    loginUser = getLoginUser();
                    if (loginUser != null) {
                        Intent intent1 = new Intent(getActivity(), RuckActivity.class);
                        intent1.putExtra("username", loginUser.getUserName());
                        intent1.putExtra("imgulr", loginUser.getUserHeadUrl());
                        intent1.putExtra("userid", loginUser.getUserId());
                        startActivity(intent1);
                    }
                    break;
                case R.id.myinfo_order_layout://我的订单
                    // A null result from loadMasterQuestionTypes(null) is taken to mean the tab
                    // types are not ready yet. In that case the code shows a wait dialog and loads
                    // them with a callback; otherwise it opens the list at once with position -1.
                    if (getLoginUser() != null) {
                      //打开订单列表
                        if (getPresenter().loadMasterQuestionTypes(null) == null) {
                            // The dialog is closed in the callback on both outcomes: a failure
                            // toast for a null list, or the opened list.
                            final SmProgressDialog progressDialog = new SmProgressDialog.Builder(getContext()).setMessage("请稍等").show();
                            getPresenter().loadMasterQuestionTypes(new Qince.OrderTabsCallback() {
                                @Override
                                public void onOrderTabsLoaded(List<MasterQuestionType> list) {
                                    progressDialog.dismiss();
                                    if (list == null) {
                                        Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Qince.openMasterMyOrderListActivity(getActivity(), list, -1);
                                    }
                                }
                            });
                        } else {
                            Qince.openMasterMyOrderListActivity(getActivity(), getPresenter().loadMasterQuestionTypes(null), -1);
                        }
                    }
                    break;
                case R.id.myinf_order_unpay://待付款
                    // The status tiles reuse openOrderList: unpaid opens tab 0, while paid and
                    // awaiting-review both open tab 1.
                    openOrderList(0);
                    break;
                case R.id.myinf_order_pay://已付款
                    openOrderList(1);
                    break;
                case R.id.myinf_order_uncomment://待评价
                    openOrderList(1);
                    break;
                case R.id.myinfo_integral_change://积分兑换
                    ActivityRoute.startIntegralMallActivity(getContext());
                    break;
                case R.id.myinfo_integral_daity://每日 答题获取积分
                    SmToast.showToast(getContext(), "小知正在准备，请期待");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showUser(UserSystem user) {
        // Replaces the cached user with the presenter's copy and redraws everything from it, the
        // menu included.
        loginUser = user;
        updateUserInfo();
    }

    @Override
    public void setPosition(int position) {
        // Stored for the next tap on the header, where it becomes the isPerfectInfo query value.
        perfectInfoState = position;
    }

    @Override
    public void onLoadDataCompleted() {
        // Either indicator may be absent when a callback arrives late, so each is null-checked
        // before it is closed.
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().dismiss();
        }
    }

    @Override
    public void updateUnreadCount(int unreadCount) {
        // Stamped first, so the 2 s throttle in requestUserRefresh counts from this delivery.
        lastRefreshTime = System.currentTimeMillis();
        FragmentActivity activity = getActivity();
        // Both branches pass the raw count to the activity badge; they differ only in the menu
        // item, where any count at or below zero is stored as 0. A count of -1 reaches the
        // activity as -1 but the item as 0.
        if (unreadCount <= 0) {
            if (messageMenuItem != null) {
                messageMenuItem.setRedCorner(0);
            }
            if (activity != null && activity instanceof MainFragmentActivity) {
                ((MainFragmentActivity) activity).updateMessageBadge(unreadCount);
            }
        } else {
            if (messageMenuItem != null) {
                messageMenuItem.setRedCorner(unreadCount);
            }
            if (activity != null && activity instanceof MainFragmentActivity) {
                ((MainFragmentActivity) activity).updateMessageBadge(unreadCount);
            }
        }
        // The message item was changed in place, so the adapter must be told, or the list keeps
        // showing the old count.
        if (null != menuRecyclerView) {
            RecyclerView.Adapter adapter = menuRecyclerView.getAdapter();
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
        // Here the corner texts take the raw counts from the cached user, without the 99999+ cap
        // that updateUserInfo applies.
        if (null != unpaidRedCorner && uncommentRedCorner != null && loginUser != null) {
            unpaidRedCorner.setText(loginUser.getUnpaidcount() + "");
            unpaidRedCorner.setVisibility(loginUser.getUnpaidcount() > 0 ? View.VISIBLE : View.GONE);
            uncommentRedCorner.setText(loginUser.getPaidcount() + "");
            uncommentRedCorner.setVisibility(loginUser.getPaidcount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private class TopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // The avatar and the header share one branch. It reads the cached field, so a null
                // user goes to login, and a logged-in user opens the profile screen.
                case R.id.sriv_avatar:
                case R.id.head_layout:
                    //点击头像进入个人中心
                    if (loginUser == null) {
                        ActivityRoute.goToLoginActivity(getContext());
                    } else {
                        // Opens the user data route with the stored flag as a query, e.g.
                        // "?isPerfectInfo=1", from this fragment with 88 so that its
                        // onActivityResult hears the result.
                        Router.build(BaseConfig.ActivityRouterConfig.ACTIVITY_USER_DATA + "?isPerfectInfo=" + perfectInfoState).requestCode(88).go(MyInfoFragment.this);
                    }
                    break;
                // Opens the social list with intentvalue 0, only when logged in.
                case R.id.myinfo_social_count_layout://动态
                    if (getLoginUser() != null) {
                        Intent intent = new Intent(getActivity(), MySocialActivity.class);
                        intent.putExtra("intentvalue", 0);
                        startActivity(intent);
                    }
                    break;
                case R.id.myinfo_reply_count_layout: {//回复
                    // This local variable hides the field, so the branch reads a fresh session
                    // user and leaves the cache alone.
                    UserSystem loginUser = getLoginUser();
                    if (loginUser != null) {
                        if (loginUser.getAppraiseType() == 1) {
                            //大师 评价
                            Intent intent = new Intent(getContext(), EvaluationActivity.class);

                            intent.putExtra("user", loginUser);
                            startActivity(intent);
                        } else {
                            //普通用户 回复
                            Intent intent = new Intent(getContext(), MyReplyActivity.class);
                            intent.putExtra("UserSystem", loginUser);
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case R.id.myinfo_shoucang_count_layout://收藏
                    if (getLoginUser() != null) {
                        Intent intent1 = new Intent(getContext(), FavoriteActivity.class);
                        intent1.putExtra("uid", getLoginUser().getUserId());
                        startActivity(intent1);
                    }
                    break;
                case R.id.myinfo_look_count_layout://足迹
                    // Footprints open with no login check, started through the context rather than
                    // the fragment.
                    Intent intent2 = new Intent(getContext(), MyFootActivity.class);
                    getContext().startActivity(intent2);


                    break;
                case R.id.btn_setting://设置
                    // Settings is routed with the extra argument 0.
                    ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.SETTING_ACTIVITY, 0);



                    break;
                case R.id.btn_checkin://签到
                    if (getLoginUser() != null) {
                        ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.SIGN_IN_ACTIVITY, 0);
                    }
                    break;
                case R.id.btn_recharge://充值
                    if (getLoginUser() != null) {
                        // An analytics event is logged before the deposit screen opens.
                        MobclickAgent.onEvent(getActivity(), "cz_in_myinfo");//友盟统计 我的界面充值
                        Intent intent3 = new Intent(getActivity(), GoldCoinsDepositActivity.class);
                        startActivity(intent3);
                    }
                    break;
                case R.id.btn_withdraw://提现
                    // Requires a session user, and reads the appraise type from the cached field.
                    if (getLoginUser() != null && loginUser.getAppraiseType() == 1) {
                        Intent intent4 = new Intent(getActivity(), MentionActivity.class);
                        startActivity(intent4);
                    }
                    break;
            }
        }
    }


    /**
     * Same flow as the order-row tap, but opens on the given tab position. selectPosition is used
     * inside the callback, so it must stay effectively final.
     */
    private void openOrderList(int selectPosition) {
        if (getLoginUser() != null) {
            //打开订单列表
            if (getPresenter().loadMasterQuestionTypes(null) == null) {
                // Dismissed in the callback whether or not the load succeeded.
                final SmProgressDialog progressDialog = new SmProgressDialog.Builder(getContext()).setMessage("请稍等").show();
                getPresenter().loadMasterQuestionTypes(new Qince.OrderTabsCallback() {
                    @Override
                    public void onOrderTabsLoaded(List<MasterQuestionType> list) {
                        progressDialog.dismiss();
                        if (list == null) {
                            Toast.makeText(getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            Qince.openMasterMyOrderListActivity(getActivity(), list, selectPosition);
                        }
                    }
                });
            } else {
                Qince.openMasterMyOrderListActivity(getActivity(), getPresenter().loadMasterQuestionTypes(null), selectPosition);
            }
        }
    }

    /**
     * Receives the two actions registered in onCreate. "com.myinfo.fragment" redraws from the
     * stored user and reloads it from the server; "com.myinfo.noread" asks for an unread refresh,
     * subject to the 2 s throttle.
     */
    private class UserActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; an action other than the two registered ones does nothing.
            if (intent != null) {
                String action = intent.getAction();

                // updateUserInfo returns at once if the view is gone. The reload after it only
                // runs when a session user exists, and its result is redrawn through showUser.
                if ("com.myinfo.fragment".equals(action)) {
                    //更新用户信息
                    updateUserInfo();
                    // The stored user is older than the change: read it again (showUser redraws).
                    if (getLoginUser() != null) {
                        getPresenter().loadUser(getLoginUser());
                    }
                } else if ("com.myinfo.noread".equals(action)) {
                    //刷新未读条数
                    requestUserRefresh();
                }
            }
        }
    }

}
