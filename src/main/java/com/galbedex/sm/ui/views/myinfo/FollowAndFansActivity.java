/*
 * Shows two tabs, follows and fans, for a user taken from the "UserSystem" extra, or for the
 * logged-in user when that extra is absent. A starting index comes from the int extra "other".
 * When that is 0, it comes instead from the string otherId that Router injects under the same key.
 * Both tab fragments receive the same user and index.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

public class FollowAndFansActivity extends BaseActivity {
	ViewPager viewPager;

	TabLayout tabLayout;
	
	ImageButton backButton;
	/**
	 * Filled by Router.injectParams at the start of initViewsAndEvents. It keeps its current value
	 * when the key is missing.
	 */
	@InjectParam(key = "other")
	String otherId;

	private UserSystem userSystem;

	private int tabIndex = 0;

	@Override
	public int getLayoutId() {
		return R.layout.activity_follows_fans;
	}

	@Override
	protected void initViewsAndEvents() {
		// Must run before otherId is read a few lines below, or the string fallback would always
		// see the field's initial value.
		Router.injectParams(this);
		backButton = ((ImageButton) findViewById(R.id.ib_back));
		tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		userSystem = (UserSystem) getIntent().getSerializableExtra("UserSystem");
		if(userSystem==null)userSystem = getLoginUser();
		// Bundle.getIntExtra returns the default 0 when "other" is absent or stored as a String.
		// Example: a string extra "1" gives 0 here, then otherId "1" is passed to
		// StringUtils.integerValueOf with default 0.
		tabIndex =  getIntent().getIntExtra("other", 0);
		if(tabIndex==0){
			tabIndex = StringUtils.integerValueOf(otherId, 0);
		}
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// getItem and getPageTitle treat any non-zero position as the fans tab, so this
				// count of 2 keeps positions to 0 and 1.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// tabIndex is only handed to the fragments. The pager itself is not moved to a
				// page here, so it opens on position 0.
				return	position == 0 ? FriendsFragment
						.newInstance(userSystem,tabIndex) : FansFragment.newInstance(userSystem,tabIndex);
			}
			@Override
			public CharSequence getPageTitle(int position) {
				return position==0?"关注":"粉丝";
			}
		};
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
	}
}
