/*
 * Shows a user's received evaluations in four tabs: all, good, normal and bad. The user comes from
 * the "user" Intent extra. The opinion counts are read from it once, when the pager adapter is
 * built, and each title shows its count in brackets. Each page is an EvaluationListFragment that
 * gets the user id and its tab position as arguments. When the extra is absent, neither the pager
 * nor the back button's listener is set up.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class EvaluationActivity extends BaseActivity implements View.OnClickListener{

    ViewPager viewPager;
    TabLayout tabLayout;
    ImageButton backButton;
    ImageButton rightButton;
    TextView titleView;
    /**
     * Null when the "user" extra is missing. In that case initViewsAndEvents skips all of the
     * pager setup.
     */
    UserSystem userSystem;
    @Override
    public int getLayoutId() {
        return R.layout.activity_evalution;
    }

    @Override
    protected void initViewsAndEvents() {
        backButton = ((ImageButton) findViewById(R.id.ib_back));
        titleView = ((TextView) findViewById(R.id.tv_topbar_title));
        rightButton = ((ImageButton) findViewById(R.id.toolbar_right_ib));
        tabLayout = ((TabLayout) findViewById(R.id.activity_evalution_tab));
        viewPager = (ViewPager) findViewById(R.id.activity_evalution_vp);
        rightButton.setVisibility(View.GONE);
        titleView.setText("用户评价");
        userSystem = (UserSystem) getIntent().getSerializableExtra("user");
        if(userSystem!=null){
            // Only wired when a user was passed, so without one only the system back key leaves
            // the screen.
            backButton.setOnClickListener(this);;
            FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                // These four counts are captured when the adapter is created and are never
                // re-read. A later change to userSystem does not update the tab titles.
                int goodOpinion = userSystem.getGoodopinion();  //好评量
                int normalOpinion = userSystem.getNormalopinion();   //中评量
                int badOpinion = userSystem.getBadopinion();    //差评量
                // Plain int sum used for the first tab's title, e.g. 5 good + 2 normal + 1 bad
                // gives "所有  (8)".
                int totalOpinion = goodOpinion+normalOpinion+badOpinion;   //总评量
                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                    // position, so each call builds a new fragment with fresh arguments.
                    Fragment fragment = new EvaluationListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("uid", userSystem.getUserId());
                    // "key" carries the tab position 0–3, in the same order as the titles in
                    // getPageTitle.
                    bundle.putInt("key",position);
                    fragment.setArguments(bundle);
                    return fragment;
                }

                @Override
                public int getCount() {
                    // Must stay in step with the four explicit branches in getPageTitle and with
                    // the offscreen limit below.
                    return 4;
                }
                @Override
                public CharSequence getPageTitle(int position) {
                       // Positions 0–3 map to total, good, normal and bad counts. Any other
                       // position falls back to the superclass title.
                       return position==0?"所有  ("+totalOpinion+")":
                           position==1?"好评  ("+goodOpinion+")":
                               position==2?"中评  ("+normalOpinion+")":
                           position==3?"差评  ("+badOpinion+")":super.getPageTitle(position);
                }
            };
            viewPager.setAdapter(adapter);
            // With four pages, a limit of 4 covers every other page, so all four fragments are
            // kept alive once created.
            viewPager.setOffscreenPageLimit(4);
            // The tab labels are taken from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onClick(View v) {
        // Only ib_back has this activity as its listener, so it is the only id handled.
        switch (v.getId()){
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
