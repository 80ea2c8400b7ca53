/*
 * Shows one user's profile: a header with avatar, name, level, follower and activity counts and a
 * follow button, a four-tab pager of that user's questions and replies, and pull-to-refresh. The
 * user data comes through setUserSystem, which may run before or after the view exists. If it runs
 * first, initViewsAndEvents binds the stored data; if it runs later, it binds at once. The first
 * bind builds the pager, and each later bind makes the existing tab fragments refresh. The follow
 * button sends follow or unfollow requests and updates the shown follower count when the server
 * confirms.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GetPhotoUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.util.UserInfoNestedScrollView;
import com.galbedex.sm.ui.view.RefreshCallback;
import com.galbedex.sm.ui.views.ques.AcceptedQuestionsFragment;
import com.galbedex.sm.ui.views.ques.UnacceptedQuestionsFragment;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 普通用户信息界面
 */
public class UserInfoFragment extends BaseFragment implements View.OnClickListener {
	ImageView headImage;
	TextView usernameText;
	LinearLayout masterLayout;
	UserInfoNestedScrollView scrollView;
	TextView levelText;
	PtrFrameLayout refreshLayout;
	FrameLayout headerLayout;
	private TextView followText;
	private UserSystem userSystem;
	TextView signText;
	RatingBar ratingBar;
	TextView praiseCountText;
	LinearLayout ratingLayout;
	TextView rewardCountText;
	TextView acceptCountText;
	TextView dealCountText;
	TabLayout tabLayout;
	ViewPager viewPager;
	LinearLayout contentLayout;
	private int userId;
	private boolean tabsInitialized;
	
	private Button followButton;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_info_normal;
	}

	/**
	 * Stores the user and binds it only when the root view exists; before that, initViewsAndEvents
	 * binds the stored value instead.
	 */
	public void setUserSystem(UserSystem userSystem) {
		this.userSystem = userSystem;
		if (getRootView()!= null){
			bindUser(this.userSystem);
		}
	}


	@Override protected void initViewsAndEvents(View view) {
		bindViews(view);

		// The fragment must be created with an arguments bundle; a missing "id" key yields 0. This
		// id decides whether the profile is the logged-in user's own.
		userId=   getArguments().getInt("id");
		if(getActivity() instanceof UserInfoActivity){
			((UserInfoActivity)getActivity()).setScrollListener(scrollView);
		}

		// Covers data that arrived through setUserSystem before the view was created.
		if (userSystem != null) {
			bindUser(userSystem);
		}
		setupRefresh();
	}

	private void bindViews(View view) {
		headImage = (ImageView) view.findViewById(R.id.item_master_head_iv);
		headerLayout = (FrameLayout) view.findViewById(R.id.header_layout);
		usernameText = (TextView) view.findViewById(R.id.item_master_username_tv);
		signText = (TextView) view.findViewById(R.id.item_master_sign);
		ratingBar = (RatingBar) view.findViewById(R.id.master_ratingbar);
		praiseCountText = (TextView) view.findViewById(R.id.matser_haoping_count);
		ratingLayout = (LinearLayout) view.findViewById(R.id.master_ratingbar_layout);
		rewardCountText = (TextView) view.findViewById(R.id.item_master_reword_count_tv);
		acceptCountText = (TextView) view.findViewById(R.id.item_master_accept_count_tv);
		dealCountText = (TextView) view.findViewById(R.id.item_master_deal_count_tv);
		masterLayout = (LinearLayout) view.findViewById(R.id.item_master_layout);
		tabLayout = (TabLayout) view.findViewById(R.id.master_info_normal_tab_layout);
		viewPager = (ViewPager) view.findViewById(R.id.master_info_normal_view_pager);
		contentLayout = (LinearLayout) view.findViewById(R.id.normal_content_layout);
		scrollView = (UserInfoNestedScrollView) view.findViewById(R.id.normal_info_sv);
		levelText = (TextView) view.findViewById(R.id.item_master_level_tv);
		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.user_refresh);

	}

	/**
	 * Red loading header with resistance 1.7 and a refresh threshold of 1.2 times the header
	 * height. With pull-to-refresh off, the refresh starts on release rather than during the pull.
	 */
	private void setupRefresh() {

		PtrSmLoadingHeader header = new PtrSmLoadingHeader(getContext());
		header.setBackgroundColorRes(R.color.btn_red);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		// Keeps horizontal swipes on the tab pager from being taken as a pull.
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setPtrHandler(new PtrHandler() {
			// A refresh may start only when the content is scrolled to its top.
			@Override public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override public void onRefreshBegin(PtrFrameLayout frame) {
				if(getActivity() instanceof UserInfoActivity){
					((UserInfoActivity)getActivity()).loadUserInfo();
				}
				// The header closes right after the reload is requested, without waiting for the
				// new data.
				refreshLayout.refreshComplete();
			}
		});
	}

	/**
	 * Fills the header from the given user, sets the follow button by relation, then builds the
	 * pager on the first call or refreshes its tabs on later calls.
	 */
	private void bindUser(final UserSystem userSystem) {
		followButton = (Button) getRootView().findViewById(R.id.item_master_follow_btn);
		followText = (TextView) getRootView().findViewById(R.id.item_master_follow_tv);
		// These locals shadow fields of the same name and look up the same ids, so they point at
		// the same views as bindViews set.
		TextView rewardCountText = (TextView) getRootView().findViewById(R.id.item_master_reword_count_tv);
		TextView acceptCountText = (TextView) getRootView().findViewById(R.id.item_master_accept_count_tv);
		TextView dealCountText = (TextView) getRootView().findViewById(R.id.item_master_deal_count_tv);
		TextView signText = (TextView) getRootView().findViewById(R.id.item_master_sign);
		TabLayout tabLayout = (TabLayout) getRootView().findViewById(R.id.master_info_normal_tab_layout);
		final ViewPager vp = (ViewPager) getRootView().findViewById(R.id.master_info_normal_view_pager);

		getRootView().findViewById(R.id.header_layout).setBackgroundResource(R.drawable.bg_info_normal);
		ImageLoader.getInstance().loadCircleHead(this, HttpStringUtil.getImageRealUrl(userSystem.getUserHeadUrl()), headImage,
				android.R.color.white, 3);

		headImage.setOnClickListener( new View.OnClickListener() {
			@Override public void onClick(View view) {
				GetPhotoUtil.openImagesShower(UserInfoFragment.this, new String[] { HttpStringUtil.getImageRealUrl(userSystem.getUserHeadUrl()) }, 0);
			}
		});
		usernameText.setText(userSystem.getUserName());
		// A level of 5, for example, is shown as "Lv5".
		levelText.setText("Lv" + userSystem.getUserLevel());
		followText.setText("粉丝数：" + userSystem.getFssl());
		rewardCountText.setText("被采纳数：" + userSystem.getAcceptCount());
		acceptCountText.setText("提问数：" + userSystem.getAskCount());
		dealCountText.setText("回复数：" + userSystem.getReplyCount());

		// getLoginUser() may be null here. On one's own profile the button gets no click
		// listener, so a user cannot follow himself.
		if ( getLoginUser() != null && userId == getLoginUser().getUserId()){ //查看的是自己，显示本人
			followButton.setText("本人");
		}else { //他人，显示关注状态
			// Relation values 1 and 3 count as already following, the same test onClick uses to
			// choose between unfollow and follow.
			if (userSystem.getGxWme() == 1 || userSystem.getGxWme() == 3) { //之前是关注状态
				followButton.setText("已关注");
			} else { //没关注
				followButton.setText("关注+");
			}
			followButton.setOnClickListener(this);
		}

		signText.setText( userSystem.getFrameOfMind());
		getRootView().findViewById(R.id.line1).setVisibility(View.GONE);
		getRootView().findViewById(R.id.master_ratingbar_layout).setVisibility(View.GONE);
		// An existing adapter means this is a rebind, so the tabs refresh in place instead of
		// being rebuilt.
		if (vp.getAdapter() != null) {
			PagerAdapter adapter = vp.getAdapter();
			if (adapter instanceof UserInfoPagerAdapter) {
				int count = adapter.getCount();
				// For a FragmentPagerAdapter, instantiateItem returns the fragment the
				// FragmentManager already holds for that position, or adds one. finishUpdate
				// commits that transaction, so each of the four tabs that implements
				// RefreshCallback gets onRefresh2.
				adapter.startUpdate(vp);
				for (int i = 0; i < count; i++) {
					Object fragment = adapter.instantiateItem(vp, i);
					if (fragment instanceof RefreshCallback) {
						((RefreshCallback) fragment).onRefresh2();
					}
				}
				adapter.finishUpdate(vp);
			}
		} else {
			// The adapter keeps this first user object, and later binds do not replace it, so the
			// tabs keep the user id from the first bind.
			vp.setAdapter(new UserInfoPagerAdapter(getChildFragmentManager(), userSystem));
			// With four pages, a limit of 3 keeps every page alive, so all of them stay in the
			// manager for the refresh loop.
			vp.setOffscreenPageLimit(3);
			tabLayout.setupWithViewPager(vp);

			if (!tabsInitialized) {
				// Posted so that the toolbar and tab heights are measured after layout.
				vp.post(new Runnable() {
					@Override public void run() {
						tabsInitialized = true;
						if (getActivity() instanceof UserInfoActivity) {
							View toolbarLayout = ((UserInfoActivity) getActivity()).getToolbarLayout();
							// Example: screen 1920, toolbar 168, tabs 144 gives a total of 312 and
							// a pager 1608 high. The pager fills the screen below the toolbar and
							// tabs, and the scroll view stops at 312. None of this sizing happens
							// outside UserInfoActivity.
							int totalHeight = toolbarLayout.getMeasuredHeight() + tabLayout.getMeasuredHeight();
							int viewpagerHeight = AppEnvUtil.getScreenHeight(getContext()) - totalHeight;
							ViewGroup.LayoutParams layoutParams = vp.getLayoutParams();
							layoutParams.height = viewpagerHeight;
							vp.setLayoutParams(layoutParams);
							scrollView.setViewPager(vp);
							scrollView.setFragment(UserInfoFragment.this);
							scrollView.setFinallyStopY(tabLayout.getMeasuredHeight() + toolbarLayout.getMeasuredHeight());
						}
					}
				});
			}
		}
	}

	/**
	 * Requires login; otherwise the follow button toggles between unfollow and follow, depending
	 * on the current relation value.
	 */
	@Override public void onClick(View view) {
		final UserSystem user = getLoginUser();
		if (user == null) {
			com.galbedex.base.views.ActivityRoute.goToLoginActivity(getContext());
		} else {
			switch (view.getId()) {
				case R.id.item_master_follow_btn:
					int gxWme = userSystem.getGxWme();
					if (gxWme == 1 || gxWme == 3) {
						// Disabled while the request is in flight to block duplicate taps;
						// onComplete enables it again.
						followButton.setClickable(false);
						NetManagers.getPostModelImpl().delFriend(user.getUserId(), userSystem.getUserId(), new ResultUICallback(this){
							@Override public void onNext(Object o) {
								String result=(String)o;
								// Only a reply of "1" counts as success. Success sets the relation
								// to 0 and lowers the count, for example from 10 to 9. Any other
								// reply goes to onError.
								if(StringUtils.hasDatas(result) && "1".equals(result)){
									userSystem.setGxWme(0);
									userSystem.setFssl(userSystem.getFssl() -1); //粉丝数-1
									followButton.setText("关注+");
									followText.setText("粉丝数：" + userSystem.getFssl());
								}else{
									onError(new ReturnJsonCodeException("操作失败"));
								}
							}

							@Override public void onComplete() {
								super.onComplete();
								followButton.setClickable(true);
							}
						});
					} else {
						// The view is the follow button, since this case matches its id.
						view.setClickable(false);
						NetManagers.getPostModelImpl().makeFriend(user.getUserId(), userSystem.getUserId(), new ResultUICallback(){
							@Override public void onNext(Object o) {
								String result=(String)o;
								// On "1" the relation becomes 1 and the count rises, for example
								// from 9 to 10.
								if(StringUtils.hasDatas(result) && "1".equals(result)){
									userSystem.setGxWme(1);
									userSystem.setFssl(userSystem.getFssl() +1);
									followButton.setText("已关注");
									followText.setText("粉丝数：" + userSystem.getFssl());
								}else{
									onError(new ReturnJsonCodeException("操作失败"));
								}
							}

							@Override public void onComplete() {
								super.onComplete();
								followButton.setClickable(true);
							}
						});
					}
					break;
			}
		}
	}

	/**
	 * Returns false until bindViews has found the scroll view.
	 */
	public boolean isScrollAtTop(){
		return scrollView!=null? scrollView.scrollToTop():false;
	}

	/**
	 * Four fixed tabs for one user id. getItem runs only when the FragmentManager has no fragment
	 * for that position yet, and any position of 3 or more gets the information reply list.
	 */
	private class UserInfoPagerAdapter extends FragmentPagerAdapter {

		private UserSystem user;

		UserInfoPagerAdapter(FragmentManager fm, UserSystem user) {
			super(fm);
			this.user = user;
		}

		@Override public Fragment getItem(int position) {
			return position == 0 ? UserQuestionReplyListFragment.newInstance(user.getUserId(),true)
					: position == 1 ? UnacceptedQuestionsFragment.newInstance(user.getUserId(),true)
							: position == 2 ? AcceptedQuestionsFragment.newInstance(user.getUserId(),true)
									: UserInformationReplyListFragment.newInstance(user.getUserId(), true);
		}

		@Override public int getCount() {
			return 4;
		}

		@Override public CharSequence getPageTitle(int position) {
			return position == 0 ? "提问回复" : position == 1 ? "未采纳" : position == 2 ? "已采纳" : position == 3 ? "资讯回复" : super.getPageTitle(
					position);
		}
	}
}
