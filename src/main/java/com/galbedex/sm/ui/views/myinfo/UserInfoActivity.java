/*
 * Shows another user's profile, or the logged-in user's own, with reward and chat buttons. The
 * target id comes from the otherUserId int extra, falling back to the router-injected idstr
 * string. With a valid id, it wires the buttons and asks the presenter to load the user. Results
 * come back through the UserView callbacks showUserInfo and onLoadDataFailed. showUserInfo creates
 * MasterInfoFragment or UserInfoFragment once, picked by appraise type, and passes later loads
 * into it. A com.myinfo.fragment broadcast triggers a reload, and ScrollListener fades the toolbar
 * background as the content fragment's NestedScrollView scrolls.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.RewardDialog;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.qince.Qince;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.UserInfoPresenter;
import com.galbedex.sm.ui.view.UserView;

import io.rong.imkit.RongIMManager;

@Presenter(UserInfoPresenter.class)
public class UserInfoActivity extends BaseActivity<UserInfoPresenter> implements UserView {

    /**
     * This int extra takes priority, and idstr is used only when it is absent or 0.
     */
    public static final String EXTRA_OTHER_USER_ID = "otherUserId";
    /**
     * Filled by Router.injectParams from the "idstr" extra.
     */
    @InjectParam(key = "idstr")
    String idStr;


    RelativeLayout toolbarBg;
    ImageButton backButton;
    RelativeLayout toolbarLayout;
    LinearLayout bottomLayout;
    ImageView statusImage;
    TextView titleText;

    private Fragment contentFragment;

    private UserInfoReceiver receiver;

    /**
     * True from onSaveInstanceState until the next onResume. During that window showUserInfo does
     * not commit a fragment transaction, because committing after the state is saved throws
     * IllegalStateException.
     */
    private boolean stateSaved;


    /**
     * Set by showUserInfo, and read by the reward and chat click handlers.
     */
    private UserSystem userInfo;
    private int targetUserId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_normal_user_info;
    }

    @Override
    public boolean getStatusBarTranslucent() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before idStr is read further down.
        Router.injectParams(this);
        toolbarBg = (RelativeLayout) findViewById(R.id.master_toolbar_bg);
        backButton = (ImageButton) findViewById(R.id.master_back_iv);
        toolbarLayout = (RelativeLayout) findViewById(R.id.master_toolbar_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.master_buttom_layout);
        statusImage = (ImageView) findViewById(R.id.userinfo_status_iv);
        titleText = (TextView) findViewById(R.id.master_title_tv);

        receiver = new UserInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.myinfo.fragment");
        // Registered here and unregistered in onDestroy.
        registerReceiver(receiver, filter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });


        targetUserId = getIntent().getIntExtra(EXTRA_OTHER_USER_ID, 0);

        if (targetUserId == 0) {
            // For example, "123" gives 123. An empty or null string, "12a" and "-5" all give 0,
            // because isDigitsOnly rejects any non-digit.
            targetUserId = TextUtils.isEmpty(idStr) == false && TextUtils.isDigitsOnly(idStr) ? Integer.valueOf(idStr) : 0;
        }

        // On the user's own profile the bottom bar with the reward and chat buttons is hidden.
        if (getLoginUser() != null && targetUserId == getLoginUser().getUserId()) {
            findViewById(R.id.master_buttom_layout).setVisibility(View.GONE);
        }
        // The toolbar background stays opaque until data arrives. showUserInfo sets it to 0, and
        // onLoadDataFailed sets it back to 1.
        toolbarBg.setAlpha(1);

        // With no usable id, the failure view is shown, and no buttons are wired and no load is
        // started.
        if (targetUserId == 0) {
            if (getLoadingViewManager() != null) {
                getLoadingViewManager().loading_failed("获取资料失败了~");
            }
        } else {
            getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadUserInfo();
                }
            });


            // Because getStatusBarTranslucent returns true, a spacer the height of the status bar
            // sits above the toolbar. Below KitKat the spacer is hidden and the toolbar's top
            // margin is removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                statusImage.setVisibility(View.GONE);
                View toolbar = findViewById(R.id.master_toolbar);
                if (toolbar != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    lp.topMargin = 0;
                    toolbar.setLayoutParams(lp);
                }

            } else {
                statusImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.getStatusBarHeight(getApplicationContext())));
                statusImage.setVisibility(View.VISIBLE);
            }

            findViewById(R.id.master_reward_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compares the loaded profile with the logged-in user so that users cannot
                    // reward themselves.
                    if (userInfo.getUserId() == getLoginUser().getUserId()) {
                        Toast.makeText(mContext, "不能够打赏自己哟", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    RewardDialog dialog = new RewardDialog(UserInfoActivity.this, R.style.dialog);
                    dialog.setBtnListener(getLoginUser(), userInfo.getUserId(), userInfo.getUserName(), null);
                    dialog.show();
                }
            });
            findViewById(R.id.master_chat_btn).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // When ischat is 1, a RongIM private conversation is opened keyed by the user
                    // id as a string; otherwise the whole user object goes to
                    // Qince.openMasterChatActivity.
                    if (userInfo.getIschat() == 1) {
                        RongIMManager.getInstance()
                                .startPrivateConversation(UserInfoActivity.this, String.valueOf(userInfo.getUserId()), userInfo.getUserName());
                    } else {
                        Qince.openMasterChatActivity(UserInfoActivity.this, userInfo);
                    }
                }
            });

            getLoadingViewManager().setOnRefreshClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadUserInfo();
                }
            });


            if (getLoadingViewManager() != null) {
                getLoadingViewManager().setDefaultMessage("用户信息获取失败，或用户不存在");
            }
            // Asks the presenter twice: loadOtherUser directly, then loadOtherUserById through
            // loadUserInfo, which runs only when a user is logged in.
            getPresenter().loadOtherUser(targetUserId, getLoginUser());
            loadUserInfo();
        }
    }

    /**
     * Also called from the refresh button and from UserInfoReceiver. It does nothing when nobody
     * is logged in.
     */
    public void loadUserInfo() {
        if (getLoginUser() != null) {
            getPresenter().loadOtherUserById(targetUserId, getLoginUser());
        }
    }

    @Override
    public void showUserInfo(UserSystem user) {
        userInfo = user;
        // Hides the toolbar background and title over the profile header; ScrollListener shows
        // them again once the content is scrolled.
        toolbarBg.setAlpha(0);
        titleText.setVisibility(View.GONE);
        titleText.setText(user.getUserName());
        // The fragment is built only once and never while the state is saved. Appraise type 1 gets
        // MasterInfoFragment with the bottom bar shown, and any other type gets UserInfoFragment
        // with the bar hidden. Both receive the target id under "id".
        if (contentFragment == null && !stateSaved) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", targetUserId);
            if (userInfo.getAppraiseType() == 1) {
                contentFragment = new MasterInfoFragment();
                bottomLayout.setVisibility(View.VISIBLE);

            } else {
                contentFragment = new UserInfoFragment();
                bottomLayout.setVisibility(View.GONE);
            }

            contentFragment.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.user_info_content, contentFragment);
            transaction.commit();
        }

        // Runs on every load, including reloads from the broadcast, so an existing fragment gets
        // the fresh user.
        if (contentFragment instanceof MasterInfoFragment) {
            ((MasterInfoFragment) contentFragment).setUser(userInfo);
        } else if (contentFragment instanceof UserInfoFragment) {
            ((UserInfoFragment) contentFragment).setUserSystem(userInfo);
        }

        if (getLoadingViewManager() != null) {
            getLoadingViewManager().dismiss();
        }
    }

    @Override
    public void onLoadDataFailed(String str) {
        super.onLoadDataFailed(str);
        // Restores the opaque toolbar and visible title, so the header stays readable without
        // profile data.
        toolbarBg.setAlpha(1);
        titleText.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Reloads the profile when the com.myinfo.fragment action is broadcast.
     */
    private class UserInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.myinfo.fragment".equals(intent.getAction())) {
                loadUserInfo();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        stateSaved = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a load arrived while the state was saved, no fragment was created, so it is built
        // here from the stored user.
        stateSaved = false;
        if (contentFragment == null && userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    @Override
    public void onBackPressed() {
        // With UserInfoFragment, back continues only when isScrollAtTop returns false; with any
        // other fragment, or none, back behaves normally.
        if (contentFragment instanceof UserInfoFragment) {
            if (!((UserInfoFragment) contentFragment).isScrollAtTop()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    public RelativeLayout getToolbarLayout() {
        return toolbarLayout;
    }

    /**
     * Attaches the fading toolbar behaviour to the given scroll view; null is ignored.
     */
    public void setScrollListener(NestedScrollView scrollView) {
        if (scrollView != null) {
            scrollView.setOnScrollChangeListener(new ScrollListener(toolbarLayout));
        }
    }

    /**
     * Changes the toolbar background alpha in steps of 0.05 according to the scroll direction, and
     * snaps to 0 or 1 near the ends. lastScrollY holds the previous position and starts at 0.
     */
    private class ScrollListener implements NestedScrollView.OnScrollChangeListener {

        private RelativeLayout toolbar;
        int lastScrollY;
        private int threshold;

        ScrollListener(RelativeLayout view) {
            // The views are looked up inside the given layout, and the threshold is 100dp
            // converted to pixels.
            toolbar = (RelativeLayout) view.findViewById(R.id.master_toolbar_bg);
            statusImage = (ImageView) view.findViewById(R.id.userinfo_status_iv);
            threshold = DensityUtil.dip2px(view.getContext(), 100.0f);

        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            float alpha = toolbar.getAlpha();
            // Positive when scrollY grows since the last event, negative when it shrinks, and 0
            // leaves everything unchanged.
            int anY = scrollY - lastScrollY;
            lastScrollY = scrollY;
            if (anY > 0) {
                if (alpha < 1 && toolbar != null) {
                    // For example, with a toolbar measuring 150px and a 300px threshold, every
                    // downward event past y=150 adds 0.05. Past y=300 the alpha jumps to 1 and the
                    // title shows.
                    if (v.getScrollY() >= toolbar.getMeasuredHeight()) {
                        toolbar.setAlpha(alpha + 0.05f);
                    }
                }
                if (v.getScrollY() > threshold || scrollY > threshold) {
                    toolbar.setAlpha(1);
                }
                if (toolbar.getAlpha() >= 1) {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else if (anY < 0) {
                // Moving back up below the threshold removes 0.05 per event. At or below a third
                // of the toolbar height (50px in the example above) the alpha goes straight to 0
                // and the title hides.
                if (alpha > 0 && v.getScrollY() < threshold) {
                    toolbar.setAlpha(alpha - 0.05f);
                }
                if (toolbar != null) {
                    if (v.getScrollY() <= toolbar.getMeasuredHeight() / 3) {
                        toolbar.setAlpha(0);
                    }

                }
                if (toolbar.getAlpha() <= 0) {
                    titleText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Replaces the 100dp default; the value is in pixels.
         */
        public void setThreshold(int threshold) {
            this.threshold = threshold;
        }
    }

}
