/*
 * Shows one user's questions in two tabs, pending and accepted, each a fragment built for that
 * user id. The id comes from a serialized UserSystem extra, or else from the routed "uid"
 * parameter; a zero id closes the screen, and without a session user the login screen is opened
 * instead. A broadcast receiver registered at the end of setup and removed in onDestroy reloads
 * both tabs when an accept action arrives.
 */
package com.galbedex.sm.ui.views.ques;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户提问记录界面，包含分别对应待采纳和已采纳的两个fragment.
 */
public class UserQuesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by Router.injectParams and consulted only when no UserSystem extra is present.
     */
    @InjectParam(key = "uid")
    String uidParam;

    private ViewPager viewPager;
    private AcceptReceiver acceptReceiver;

    FragmentTabAdapter pagerAdapter;

    ArrayList<Fragment> fragments;//多个fragment

    int currentPosition;//当前选中的page

    @Override
    public int getLayoutId() {
        return R.layout.search_result_layout;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before uidParam is read below.
        Router.injectParams(this);
        int uid=0;
        UserSystem sys = (UserSystem) getIntent().getSerializableExtra("UserSystem");
        if(sys!=null){
            uid = sys.getUserId();
        }else{
            // Uses 0 as the fallback, and 0 is treated as a failure just after.
            uid = StringUtils.integerValueOf(uidParam,0);
        }

        if (uid == 0) {//无法获取用户id
            Toast.makeText(mContext,"用户数据获取失败",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        UserSystem userSystem = UserSessionManager.getInstance().getUserSystem();
        if(null==userSystem){
            // Returns without finishing and without building views or registering the receiver.
            ActivityRoute.goToLoginActivity(this);
            return;
        }

        findViewById(R.id.ib_back).setOnClickListener(this);//返回键

        TextView titleTv = (TextView) findViewById(R.id.tv_topbar_title);
        // The title depends on whether the shown id is the session user's own.
        if (uid == userSystem.getUserId()) {//用户自己
            titleTv.setText(R.string.my_ask_title);
        } else {
            // The "ta" argument is inserted into the other_ask_title format string.
            titleTv.setText(String.format(getResources().getString(R.string.other_ask_title), "ta"));
        }
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.result_ask_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.vp_ask);

        // The order matters: AcceptReceiver casts index 0 to the pending fragment and index 1 to
        // the accepted one.
        fragments = new ArrayList<>();

        UnacceptedQuestionsFragment uqf = UnacceptedQuestionsFragment.newInstance(uid,true);
        AcceptedQuestionsFragment aqf = AcceptedQuestionsFragment.newInstance(uid,true);

        fragments.add(uqf);
        fragments.add(aqf);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add("待采纳");
        tabTitles.add("已采纳");

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, tabTitles);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        acceptReceiver = new AcceptReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BaseConfig.ACTION_ACCEPT_SUC);
        // Registration is the last step, so every early return leaves acceptReceiver null and
        // onDestroy skips unregistering.
        registerReceiver(acceptReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (acceptReceiver != null) {
            unregisterReceiver(acceptReceiver);
        }
        super.onDestroy();
    }

    private class AcceptReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    // The pending tab reloads its first page and the accepted tab calls
                    // loadData(0); the size check keeps these calls from running before both
                    // fragments exist.
                    if (BaseConfig.ACTION_ACCEPT_SUC.equals(intent.getAction())) {
                        // Sent by BaseConfig.sendAcceptSucBroadcast once a reply has been accepted.
                        if (viewPager != null && fragments != null && fragments.size() > 1) {//把第一页的数据重置，第二页的数据刷新
                            ((UnacceptedQuestionsFragment) fragments.get(0)).loadFirstPage();
                            ((AcceptedQuestionsFragment) fragments.get(1)).loadData(0);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions raised while reloading are printed and swallowed, so they do not
                // escape onReceive.
                e.printStackTrace();
            }
        }
    }

}
