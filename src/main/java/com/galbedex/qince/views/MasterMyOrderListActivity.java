/*
 * Tabbed screen of the user's orders, with one MasterMyOrderFragment page per question type. The
 * types come from the intent's "data" extra, or from UserSessionManager when that extra is absent.
 * The starting tab is found by matching a type id against the list. That id comes from the
 * intent's int "position" extra, or from the router-injected "position" string when the extra is
 * absent. Results with request code 1011 tell the pager its data changed.
 */
package com.galbedex.qince.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.qince.R;

import io.rong.imkit.RongIMManager;

import java.util.ArrayList;

/**
 * 我的订单列表
 */
public class MasterMyOrderListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pager index to open; initViewsAndEvents overwrites it with the index whose type id matches
     * the requested type.
     */
    private int position;
    /**
     * Filled by Router.injectParams as text; it is used only when the intent has no int "position"
     * extra.
     */
    @InjectParam(key = "position")
    String indexStr;
    ArrayList<MasterQuestionType> masterQuestionTypes;
    ImageButton ibSearch;
    ImageButton ibBack;
    TextView tvTopbarTitle;
    ViewPager orderVp;
    TabLayout tabLayout;
    private FragmentPagerAdapter fragmentPagerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_myorder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RongIMManager.getInstance().RongInit(this);
        position = getIntent().getIntExtra("position", -1);

    }

    @Override
    protected void initViewsAndEvents() {
        Router.injectParams(this);
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);
        tvTopbarTitle = (TextView) findViewById(R.id.tv_topbar_title);
        tvTopbarTitle.setText("我的订单");
        ibSearch = (ImageButton) findViewById(R.id.toolbar_right_ib);
        ibSearch.setVisibility(View.GONE);
        orderVp = (ViewPager) findViewById(R.id.order_vp);
        tabLayout = (TabLayout) findViewById(R.id.order_tab_layout);
        masterQuestionTypes = getIntent().getParcelableArrayListExtra("data");
        if (masterQuestionTypes == null) {
            masterQuestionTypes = UserSessionManager.getInstance().getMasterQuestionTypes();
        }
        // Missing extra gives -1, so the string is parsed instead with -1 as the default; for
        // example "3" yields type id 3.
        int mtype = getIntent().getIntExtra("position", -1);
        if (mtype == -1) {
            mtype = StringUtils.integerValueOf(indexStr, -1);
        }
        // Keeps the last matching index; for example type ids [2, 3, 5] with mtype 3 select tab 1,
        // and no match leaves position unchanged.
        if (masterQuestionTypes != null)
            for (int i = 0; i < masterQuestionTypes.size(); i++) {
                if (masterQuestionTypes.get(i).getTypeId() == mtype) {
                    position = i;
                }
            }
        initTabLayout();
    }

    private void initTabLayout() {
        // Each page gets a new fragment whose "type" argument is the type id at that index, which
        // the fragment reads as its query filter.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                MasterMyOrderFragment orderFragment = new MasterMyOrderFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", masterQuestionTypes.get(position).getTypeId());
                orderFragment.setArguments(bundle);
                return orderFragment;
            }

            @Override
            public int getCount() {
                return masterQuestionTypes == null ? 0 : masterQuestionTypes.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return masterQuestionTypes.get(position).getTypename();
            }
        };
        orderVp.setAdapter(fragmentPagerAdapter);
        // Keeps up to five pages on each side alive, so switching tabs does not rebuild their
        // lists.
        orderVp.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(orderVp);
        // Must come after the adapter is set so the index can be applied to the pages.
        orderVp.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The super call dispatches results on to fragments; for code 1011 the pager is also told
        // its data changed.
        if (requestCode == 1011) {
            fragmentPagerAdapter.notifyDataSetChanged();
        }
    }
}
