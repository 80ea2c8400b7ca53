/*
 * Hosts the app's five main pages in a view pager that cannot be swiped and is driven by a bottom
 * navigation bar, with index 2 as both the start page and the page the back key returns to.
 * initViewsAndEvents schedules a delayed service start, binds the views, and then builds the
 * adapter and the tabs. After setup, the tab listener moves the pager, so the selectTab calls from
 * the back key, the login popup and the login guard all pass through it. onWindowFocusChanged
 * shows a one-time popup when the launching intent carries FROM_LOGIN. updateMessageBadge redraws
 * the fifth tab's badge, and onDestroy releases the popup and the pending timer.
 */
package com.galbedex.sm.ui.views.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.base.views.widget.popupwindow.LoginReadyPopup;
import com.galbedex.comment.util.ActivityStackManager;
import com.galbedex.sm.R;
import com.galbedex.sm.listeners.AfterLoginService;
import com.galbedex.sm.presenter.LoginPresenter;
import com.galbedex.sm.ui.view.ErrorView;
import com.galbedex.sm.ui.views.myinfo.MyInfoFragment;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

@Presenter(LoginPresenter.class)
public class MainFragmentActivity extends BaseActivity<LoginPresenter> implements ErrorView{

    /**
     * Boolean intent extra, read once on the first window focus; when it is true, the login-ready
     * popup is shown.
     */
    public static final String FROM_LOGIN = "from_login";

    NoScrollViewPager viewPager;
    BottomNavigationBar bottomNavigationBar;
    public View rootView;
    FragmentPagerAdapter pagerAdapter;
    /**
     * Set in onCreate and used only to log the time until the first window focus.
     */
    private Long startTime;
    private LoginReadyPopup loginReadyPopup;
    /**
     * Makes the timing log and the popup run on the first gain of focus only, not each time focus
     * comes back.
     */
    private boolean firstFocus = true;
    /**
     * Handle for the one-second delay, captured at subscription so that onDestroy can cancel the
     * service start if the activity goes away first.
     */
    private Disposable afterLoginDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turns off swipe-to-close, so onKeyDown's back handling is the way out of this screen.
        setCanThisViewSwipeOut(false);
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
            Logger.d("主页面打开时间："+(float)(((Long.valueOf(System.currentTimeMillis())) - startTime) / 1000) +"s");
            boolean fromLogin = getIntent().getBooleanExtra(FROM_LOGIN,false);
            if(fromLogin) {
                // Attached to the content view and kept in a field so that onDestroy can cancel
                // it.
                loginReadyPopup = new LoginReadyPopup(this,getContentView());

                loginReadyPopup.setOnPopupWindowClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selects index 4 (MyInfoFragment) through the tab listener, so with no
                        // logged-in user this opens login instead.
                        bottomNavigationBar.selectTab(4);
                    }
                });
                loginReadyPopup.show();
            }
        }

    }

    @Override
    public int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean getStatusBarTranslucent(){
            return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_fragment;
    }

    @Override
    protected void initViewsAndEvents() {
        // The service starts about one second later on the main thread, independent of the view
        // setup below.
        scheduleAfterLoginService();
        rootView = findViewById(R.id.parent);
        viewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.main_button_rg);

        setupTabs();
        // Swiping is disabled, so the page changes only through the bottom bar.
        viewPager.setNoScroll(true);
    }

    private void setupTabs(){
        // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment for
        // that position yet; otherwise the existing instance is reused.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                // Each position must line up with the tab of the same index added below, because
                // onTabSelected passes the tab index straight to the pager.
                switch (position){
                    case 0:
                        fragment = new MainTestFragment();
                        break;
                    case 1:
                        fragment = new MainRelaxFragment();
                        break;
                    case 2:
                        fragment = new HomeFragment();
                        break;
                    case 3:
                        fragment = new RankingFragment();
                        break;
                    case 4:
                        fragment = new MyInfoFragment();
                        break;
                    default:
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 5;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 with 5 pages keeps every page alive once created, so switching tabs does
        // not rebuild their views.
        viewPager.setOffscreenPageLimit(5);
        // Tab 2 (HomeFragment, the consult feed) is the start page and the page the back key returns to.
        viewPager.setCurrentItem(2);

        // Kept in a field because updateMessageBadge later replaces its badge.
        fifthTab = new BottomNavigationItem(R.drawable.selector_fifth_tabspec_indicator_icon,
                getString(R.string.fifth_tabspec_indicator_label));

        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.selector_first_tabspec_indicator_icon, getString(R.string.first_tabspec_indicator_label)))
                .addItem(new BottomNavigationItem(R.drawable.selector_second_tabspec_indicator_icon, getString(R.string.second_tabspec_indicator_label)))
                .addItem(new BottomNavigationItem(R.drawable.selector_third_tabspec_indicator_icon, getString(R.string.third_tabspec_indicator_normal_label)))
                .addItem(new BottomNavigationItem(R.drawable.selector_fourth_tabspec_indicator_icon, getString(R.string.fourth_tabspec_indicator_label)))
                .addItem(fifthTab)
                .setMode(BottomNavigationBar.MODE_FIXED).setActiveColor(R.color.btn_red).setInActiveColor(R.color.text_33).setFirstSelectedPosition(2)
                .initialise();

        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            // Index of the last tab whose page was actually shown; the login guard reselects it.
            private int lastPosition;

            @Override
            public void onTabSelected(int position) {
                // Opening the "my info" tab without a logged-in user goes to login and keeps the previous tab selected
                if(position == 4 && getLoginUser() == null && !isFinishing()){
                    ActivityRoute.goToLoginActivity(MainFragmentActivity.this);
                    // selectTab fires onTabSelected again with lastPosition, which takes the else
                    // branch and keeps the pager in step with the bar.
                    bottomNavigationBar.selectTab(lastPosition);
                }else{
                    lastPosition = position;
                    // Passing false turns off the page-change animation.
                    viewPager.setCurrentItem(position,false);
                }
            }

            @Override
            public void onTabReselected(int position) {
                // instantiateItem returns the fragment the fragment manager already holds for this
                // position, so the refresh reaches the page on screen rather than a new instance.
                Object item = pagerAdapter.instantiateItem(viewPager, position);
                if (item instanceof Refreshable){
                    ((Refreshable) item).refresh();
                }
            }
        });

    }

    BottomNavigationItem fifthTab;

    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_DOWN is consumed; any other action falls through to super.
                if(event.getAction()==KeyEvent.ACTION_DOWN){
                        int currentItem = viewPager.getCurrentItem();
                        // Back on any other tab returns to tab 2 instead of leaving, and it goes
                        // through the tab listener, which moves the pager.
                        if(currentItem!=2){
                            bottomNavigationBar.selectTab(2);
                        }else{
                            // Two back presses on tab 2 within 2000 ms exit the app; the first
                            // shows the press-again toast and stamps the time. Example: presses at
                            // 0 and 1500 ms exit, while presses at 0 and 2500 ms only show the
                            // toast again. Because the field starts at 0, the first press always
                            // shows the toast.
                            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                                Toast.makeText(mContext, String.format(Locale.CHINESE,"再按一次退出%1s", getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                                lastBackPressTime = System.currentTimeMillis();
                            } else {
                                // Besides finishing this activity, this closes out the analytics
                                // session and finishes every activity on the app's stack.
                                finish();
                                com.umeng.analytics.MobclickAgent.onKillProcess(this);
                                ActivityStackManager.getInstance().finishAllActivities();
                            }
                        }
                    return true;
                }

                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 延迟1秒启动AfterLoginService
     */
    private void scheduleAfterLoginService(){
        // delay emits on RxJava's computation scheduler, so observeOn moves delivery back to the
        // main thread before startService is called.
        Observable.just(0).delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        // Stored at subscription time, before the delay runs out, so that
                        // onDestroy can dispose it.
                        afterLoginDisposable = d;
                    }
                })
                .subscribe(new SimpleSubscriber(){
                    @Override
                    public void onNext(Object o) {
                        // The emitted 0 is passed along, but startAfterLoginService does not use
                        // it.
                        startAfterLoginService((Integer) o);
                    }

                    public void startAfterLoginService (Integer t){
                        startService(new Intent(MainFragmentActivity.this, AfterLoginService.class));
                    }
                });
    }

    /**
     * 更新首页系统消息标签小红点
     * @param notReadCount
     */
    public void updateMessageBadge(int notReadCount){
        // Counts above 99 show as "99+", counts from 1 to 99 show as the number, and zero or a
        // negative count removes the badge. Example: 150 gives "99+", 7 gives "7", and 0 gives no
        // badge.
        if(notReadCount>0){
            com.ashokvarma.bottomnavigation.TextBadgeItem badgeItem = new com.ashokvarma.bottomnavigation.TextBadgeItem();
            badgeItem.setBackgroundColorResource(R.color.btn_red);
            badgeItem.setTextColorResource(android.R.color.white);
            if (notReadCount > 99) {
                badgeItem.setText("99+");
            }else{
                badgeItem.setText(notReadCount+"");
            }
            fifthTab.setBadgeItem(badgeItem);
        }else{
            // The cast picks the TextBadgeItem overload of setBadgeItem for a null argument.
            fifthTab.setBadgeItem((com.ashokvarma.bottomnavigation.TextBadgeItem) null);
        }
        // Re-initialising rebuilds the bar so the new badge appears; passing the pager's current
        // item keeps the selected tab where it is instead of going back to 2.
        bottomNavigationBar.setFirstSelectedPosition(viewPager.getCurrentItem()).initialise();
    }

    @Override
    protected void onDestroy() {
        // The popup exists only when FROM_LOGIN was true, and the disposable exists only once the
        // subscription has started, so both need null checks.
        if(loginReadyPopup != null){
            loginReadyPopup.cancel();
        }
        if(afterLoginDisposable != null){
            afterLoginDisposable.dispose();
        }
        super.onDestroy();
    }
}
