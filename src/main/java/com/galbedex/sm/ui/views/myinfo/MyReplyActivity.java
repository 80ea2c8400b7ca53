/*
 * Shows two tabs of replies for one target user, question replies and information replies, each a
 * list fragment created for that user id. initViewsAndEvents resolves the target user and starting
 * tab from the intent. It then sets the title depending on whether the target is the logged-in
 * user, and calls setupPager to build the fragments and bind the tabs to the pager.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;

public class MyReplyActivity extends BaseActivity implements View.OnClickListener {


	@InjectParam(key="uid")
	String userId;

	@InjectParam(key="currIndex")
	String currentIndex;

	private ViewPager viewPager;

	private TabLayout tabLayout;

	ArrayList<Fragment> fragments;

	FragmentTabAdapter pagerAdapter;

	private int targetUserId;

	private UserSystem targetUser;

	private int currentTabIndex;

	@Override
	public int getLayoutId() {
		return R.layout.new_reply_result_layout;
	}

	@Override
	protected void initViewsAndEvents() {
		Router.injectParams(this);
		Intent intent = getIntent();
		// The user id is resolved in order: a serialized UserSystem extra, then the integer extra
		// "uid", then the injected string uid. A result of -1 means none was found.
		targetUser = (UserSystem) intent.getSerializableExtra("UserSystem");
		if(targetUser != null) {
			targetUserId = targetUser.getUserId();
		} else {
			targetUserId = intent.getIntExtra("uid", -1);
			if(targetUserId == -1) {
				targetUserId = StringUtils.integerValueOf(userId, -1);
			}
		}
		// The start tab likewise prefers the integer extra and falls back to the injected string,
		// defaulting to tab 0.
		currentTabIndex = intent.getIntExtra("currIndex", -1);
		if(currentTabIndex == -1) {
			currentTabIndex = StringUtils.integerValueOf(currentIndex,0);
		}

		UserSystem loginUser = UserSessionManager.getInstance().getUserSystem();
		findViewById(R.id.ib_back).setOnClickListener(this);
		TextView title = findViewById(R.id.tv_topbar_title);
		// For any user other than the logged-in one, the title formats the string resource with
		// the literal "ta" as its argument.
		if(loginUser != null && targetUserId == loginUser.getUserId()) {
			title.setText(R.string.my_reply_title);
		} else {
			title.setText(String.format(getResources().getString(R.string.other_reply_title),
					"ta"));
		}
		findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
		setupPager();

	}


	private void setupPager() {
		viewPager = findViewById(R.id.vp_ask);
		tabLayout = findViewById(R.id.reply_tab_layout);
		fragments = new ArrayList<Fragment>();
		UserQuestionReplyListFragment tabFragment1 = UserQuestionReplyListFragment
				.newInstance(targetUserId, true);
		UserInformationReplyListFragment tabFragment2 = UserInformationReplyListFragment
				.newInstance(targetUserId, true);
		fragments.add(tabFragment1);
		fragments.add(tabFragment2);

		ArrayList<String> strings = new ArrayList<String>();
		strings.add("提问回复");
		strings.add("资讯回复");

		// The titles list must stay in the same order as the fragments list, with index 0 being
		// the question replies.
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, strings);

		viewPager.setAdapter(pagerAdapter);
		// setCurrentItem runs before setupWithViewPager, so the tabs pick up the selected page
		// when they attach. ViewPager clamps an index past the last tab.
		viewPager.setCurrentItem(currentTabIndex);
		tabLayout.setupWithViewPager(viewPager);

	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.ib_back){
			finish();
		}
	}
}
