/*
 * Drives a home screen that lists questions in a RecyclerView split by vlayout sub-adapters: an
 * optional banner row, an optional horizontal row of ask types, then the question list that
 * receives paged data. The presenter is asked for data on first visibility, on page loads, after a
 * filter popup choice and on a refresh broadcast, and answers through the HomeListView callbacks,
 * which store homeData, rebuild the sub-adapters and append questions. sortIndex, adoptIndex,
 * type, pageSize and currentUser are shared by every request, so a filter index must be updated
 * before the reload that should use it. Each filter popup is held in one popupWindow field, so at
 * most one is kept open at a time.
 */
package com.galbedex.sm.ui.views.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.HomeQuesAndAdJson;
import com.galbedex.base.dao.entity.MainAskTypeJson;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.Smmaintip;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ImageLoader;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseLazyListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.QuestionPresenter;
import com.galbedex.sm.ui.adapter.BannerImageHolder;
import com.galbedex.sm.ui.adapter.TermAdapter;
import com.galbedex.sm.ui.util.UiUtils;
import com.galbedex.sm.ui.view.HomeListView;
import com.galbedex.sm.ui.views.myinfo.GoldCoinsDepositActivity;
import com.galbedex.sm.ui.views.ques.QuesAskActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Home Fragment
 */
@Presenter(QuestionPresenter.class)
@Deprecated
public class HomeFragment extends BaseLazyListFragment<QuestionPresenter> implements View.OnClickListener, HomeListView  {
	/**
	 * Re-read from getLoginUser on first visibility and on page-one loads; loads of later pages
	 * reuse this value, so they send the same userId as the page-one request.
	 */
	private UserSystem currentUser;//当前用户
	Button rechargeButton;//充值按钮
	private LinearLayout sortLayout;//排序Layout
	private TextView sortText;//排序文本view
	private LinearLayout adoptLayout;//是否采拾
	private TextView adoptText;//采拾文本View

	private PopupWindow popupWindow;//popup窗口
	private QuestionAdapter questionAdapter;//问题适配器
	private TermAdapter termAdapter;//筛选适配器

	private HomeQuesAndAdJson homeData;//首页数据

	private RefreshReceiver refreshReceiver;//刷新接收器
	private PtrFrameLayout refreshLayout;//刷新Layout
	private RecyclerView recyclerView;//问题列表
	/**
	 * Sent unchanged as the page size in every presenter request.
	 */
	private int pageSize = 10;//页面大小
	/**
	 * Set to 1 in initViewsAndEvents and not changed anywhere else in this class.
	 */
	private int type;//问题类型
	/**
	 * Index into sortOptions; it is not sent directly but translated by getSortParam into the tag
	 * the presenter receives.
	 */
	private int sortIndex = 0;//排序索引
	/**
	 * Index into adoptOptions, sent to the presenter as is: 0 for all, 1 for adopted, 2 for not
	 * adopted, following the labels.
	 */
	private int adoptIndex = 0;//是否采拾索引
	/**
	 * The order of these labels must match the cases in getSortParam, since the chosen position is
	 * what gets translated.
	 */
	private String[] sortOptions = {"综合排序","金额从高到低","金额从低到高","最新发布","回复最多"};//排序选项
	private String[] adoptOptions = {"全部","已采纳","未采纳"};//采纳筛选选项

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Builds the sub-adapters in display order: banner, ask-type row, question list. The first two
	 * are added only when homeData has a non-empty list for them. A new QuestionAdapter is created
	 * on every call, so questions held by the previous one are dropped and must be appended again
	 * by the caller.
	 */
	@Override
	protected List<DelegateAdapter.Adapter> initVLayoutDataAdapters() {
		List<DelegateAdapter.Adapter> adapters = new ArrayList<>();
		if (homeData != null) {
			if (homeData.getTopList() != null && !homeData.getTopList().isEmpty()) {
				adapters.add(new BannerAdapter(this,homeData.getTopList()));
			}

			if (homeData.getAskTypeList() != null && !homeData.getAskTypeList().isEmpty()) {
				adapters.add(new AskTypeAdapter(this,homeData.getAskTypeList()));
			}
		}

		questionAdapter = new QuestionAdapter(this);
		questionAdapter.setItemClickListener(new BaseVLayoutAdapter.OnRvItemClickListener() {
			@Override
			public void onClick(RecyclerView.ViewHolder holder, int position) {
				// The detail screen receives both the tapped position and the serialized question,
				// and is started for a result with request code 0.
				Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
				intent.putExtra("smAskQuestionIndex", position);
				intent.putExtra("SmAskQuestionJson", (Serializable) questionAdapter.getData().get(position));
				startActivityForResult(intent,0);
			}
		});
		this.getVLayoutAdapter().hideFooter();
		// The question adapter is added last so it sits below the banner and ask-type rows.
		adapters.add(questionAdapter);
		return adapters;
	}

	/**
	 * The list argument is ignored; questionAdapter is always the main sub-adapter, so it is the
	 * one that receives paged question data.
	 */
	@Override
	protected BaseVLayoutAdapter getVLayoutMainSubAdapter(List<DelegateAdapter.Adapter> mAdapters) {
		return questionAdapter;
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.layout_home_page;
	}

	/**
	 * Wires the header views and filter bars, shows the default filter labels, sets page 1 as the
	 * default page and attaches the pull-to-refresh layout together with the app bar. The header
	 * sizing must happen before the first layout pass so the toolbar and collapsing layout get
	 * their adjusted heights.
	 */
	@Override
	protected void initViewsAndEvents(View view) {
		// 获取当前用户
		if (mUser == null)
			mUser = getLoginUser();
		//设置状态栏高度
		setStatusBarPadding(view,R.id.layout1);
		//重新设置toolbar高度
		adjustToolbarHeight(view);

		// The recharge and search buttons both share this fragment's onClick, which tells them
		// apart by view id.
		rechargeButton = (Button) view.findViewById(R.id.btn_applying_for_recharge);
		rechargeButton.setOnClickListener(this);
		view.findViewById(R.id.home_ib_search).setOnClickListener(this);

		sortLayout = (LinearLayout) view.findViewById(R.id.sub_sort_linear);
		sortLayout.setOnClickListener(this);
		sortText = (TextView) view.findViewById(R.id.sub_sort_txt);
		adoptLayout = (LinearLayout) view.findViewById(R.id.sub_adopt_linear);
		adoptLayout.setOnClickListener(this);
		adoptText = (TextView) view.findViewById(R.id.sub_adopt_txt);

		//设置默认类型
		type = 1;
		//设置排序文本
		sortText.setText(sortOptions[sortIndex]);
		// Both labels start from index 0, the first entry of each options array.
		adoptText.setText(adoptOptions[adoptIndex]);

		refreshLayout = (PtrFrameLayout) view.findViewById(R.id.main_ques_refresh);
		recyclerView = (RecyclerView)view.findViewById(R.id.home_rv);
		//设置初始化页面为第1页
		setDefaultPageOne(1);

		AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.main_ques_appbar_layout);
		// The refresh layout is given the app bar, letting pull-to-refresh coordinate with the
		// collapsing header, and color_e6 is passed as the background color resource.
		setPtrFrameLayout(refreshLayout,appBarLayout,R.color.color_e6);
	}

	/**
	 * 调整toolbar的高度（顶部 布局的高度）
	 * @param view rootView
	 */
	private void adjustToolbarHeight(View view){
		// Toolbar height becomes the header height, plus the status bar height on API 19 and up,
		// and the collapsing layout height becomes that plus the height of layout2. Example:
		// header 48 px, status bar 24 px, layout2 100 px gives a toolbar of 72 px and a collapsing
		// layout of 172 px. The sums read raw layout-param heights, so layout3 and layout2 need
		// fixed heights declared in the layout.
		Toolbar toolbar = (Toolbar) view.findViewById(R.id.main_ques_toolbar);
		ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();
		ViewGroup.LayoutParams headerParam = ((RelativeLayout) view.findViewById(R.id.layout3)).getLayoutParams();

		CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)view.findViewById(R.id.main_ques_toolbar_layout);
		ViewGroup.LayoutParams collapsingParams = collapsingToolbarLayout.getLayoutParams();

		// toolbar的高度 = headView高度 + statusbar高度
		toolbarParams.height = headerParam.height;
		if (Build.VERSION.SDK_INT >= 19) {
			toolbarParams.height += DensityUtil.getStatusBarHeight(view.getContext());
		}
		toolbar.setLayoutParams(toolbarParams);

		// collapsingToolbar的高度=toolbar的高度+ toolBar下边布局部分的高度
		collapsingParams.height = toolbarParams.height +  view.findViewById(R.id.layout2).getLayoutParams().height;
		collapsingToolbarLayout.setLayoutParams(collapsingParams);
	}

	/**
	 * Only the first time the fragment becomes visible, requests the full home data (ads plus
	 * questions) through reloadQuestionAndAd. A user who is not logged in is sent as userId 0.
	 */
	@Override
	protected void onFirstUserVisible() {
		if(this.getPresenter() != null){
			currentUser = getLoginUser();
			int userId = 0;
			if (currentUser != null) {
				userId = currentUser.getUserId();
			}

			int tag = getSortParam();

			this.getPresenter().reloadQuestionAndAd(userId,pageSize,type, tag, adoptIndex);
		}
	}

	/**
	 * Page 0 or 1 resets the current page to 1, refreshes currentUser and requests ads plus
	 * questions through loadQuestionAndAd. Any higher page requests only the question list for
	 * that page, using the cached currentUser. Negative page numbers send nothing, and no request
	 * is made while there is no presenter.
	 */
	@Override
	protected void loadData(int currentPage) {
		if (null != getPresenter()) {
			int tag = getSortParam();
			if (currentPage == 1 || currentPage == 0) {
				this.setNowPage(1);
				currentUser = getLoginUser();
				int userId = 0;
				if (currentUser != null) {
					userId = currentUser.getUserId();
				}
				this.getPresenter().loadQuestionAndAd(userId, pageSize, type, tag, adoptIndex);

			} else if (currentPage > 1) {
				int userId = 0;
				if (currentUser != null) {
					userId = currentUser.getUserId();
				}
				this.getPresenter().loadQuestionList(userId, pageSize, type, tag, adoptIndex, currentPage);
			}
		}
	}

	/**
	 * For the two filter bars, closes any open popup, highlights the tapped label in red with a
	 * red arrow, then opens that bar's popup. The popup's dismiss listener turns the label grey
	 * again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_applying_for_recharge:
				// Logs an analytics event before the deposit screen opens.
				MobclickAgent.onEvent(getActivity(), "cz_in_main");
				Intent intent1 = new Intent(getActivity(), GoldCoinsDepositActivity.class);
				startActivity(intent1);
				break;
			case R.id.home_ib_search:
				// The search screen is opened by route key rather than by class, with 0 as the
				// extra argument.
				ActivityRoute.startActivity(getContext(), BaseConfig.ActivityRouterConfig.ACTIVITY_SEARCH, 0);
				break;
			case R.id.sub_sort_linear:
				// Dismissing first keeps a single popup; dismissing the other bar's popup also
				// runs its listener, which restores that bar's grey label.
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				sortText.setTextColor(Color.parseColor("#db4852"));

				Drawable chooseArrow;
				if (Build.VERSION.SDK_INT >= 21) {
					chooseArrow = getResources().getDrawable(R.drawable.sorting_red_down_arrow, null);
				} else {
					chooseArrow = getResources().getDrawable(R.drawable.sorting_red_down_arrow);
				}
				// setCompoundDrawables draws using the drawable's bounds, so bounds must be set
				// first or the arrow is not sized.
				chooseArrow.setBounds(0, 0, chooseArrow.getMinimumWidth(), chooseArrow.getMinimumHeight());
				sortText.setCompoundDrawables(null, null, chooseArrow, null);

				showSortPopup();
				break;
			case R.id.sub_adopt_linear:
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				adoptText.setTextColor(Color.parseColor("#db4852"));

				Drawable chooseArrow1;
				if (Build.VERSION.SDK_INT >= 21) {
					chooseArrow1 = getResources().getDrawable(R.drawable.sorting_red_down_arrow, null);
				} else {
					chooseArrow1 = getResources().getDrawable(R.drawable.sorting_red_down_arrow);
				}
				chooseArrow1.setBounds(0, 0, chooseArrow1.getMinimumWidth(), chooseArrow1.getMinimumHeight());
				adoptText.setCompoundDrawables(null, null, chooseArrow1, null);

				showAdoptPopup();
				break;
			default:
				break;
		}
	}

	/**
	 * Maps the menu position to the tag the server expects. Example: sortIndex 1 (highest reward
	 * first) gives tag 3, and sortIndex 3 (newest) gives tag 1. An index outside 0 to 4 falls
	 * through to tag 0, and tag 2 is never produced.
	 */
	private int getSortParam(){
		int tag = 0;
		switch (sortIndex){
			case 0:
				//综合排序
				tag = 0;
				break;
			case 1:
				//金额从高到低
				tag = 3;
				break;
			case 2:
				//金额从低到高
				tag = 4;
				break;
			case 3:
				//最新发布
				tag = 1;
				break;
			case 4:
				//回复最多
				tag = 5;
				break;
		}
		return tag;
	}

	// 排序，popup
	private void showSortPopup() {
		// Inflates the shared option-list layout and shows it under the sort bar with the current
		// choice highlighted. It is focusable and outside-touchable with a background drawable, so
		// a touch outside the popup closes it and fires the dismiss listener that restores the
		// grey label.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.question_type_popup,null);
		popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				sortText.setTextColor(Color.parseColor("#646464"));
				Drawable arrow = null;
				if (Build.VERSION.SDK_INT >= 21) {
					arrow = getResources().getDrawable(R.drawable.sorting_grey_down_arrow, null);
				} else {
					arrow = getResources().getDrawable(R.drawable.sorting_grey_down_arrow);
				}
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				sortText.setCompoundDrawables(null, null, arrow, null);
			}
		});

		ListView listView = (ListView)layout.findViewById(R.id.ques_term_list);
		// termAdapter is replaced each time a popup opens, so it always refers to the list
		// currently on screen.
		termAdapter = new TermAdapter(getActivity(),sortOptions);
		termAdapter.setSelectedPosition(sortIndex);
		listView.setAdapter(termAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored before any reload so that getSortParam reads the new choice.
				// The list is scrolled to the top, then the refresh layout's auto refresh is
				// started 200 ms later.
				sortIndex = position;//设置排序索引为当前position
				//设置termAdapter当前位置并刷新
				termAdapter.setSelectedPosition(sortIndex);
				termAdapter.notifyDataSetChanged();

				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				sortText.setText(sortOptions[sortIndex]); //设置排序文本
				recyclerView.scrollToPosition(0);//recyclerView滚动到顶部
				recyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				},200);
			}
		});

		// Anchored directly below the sort bar with no offset.
		popupWindow.showAsDropDown(sortLayout, 0, 0);
	}

	// 有答案没有，popup
	private void showAdoptPopup() {
		// Same popup setup as the sort menu, but bound to adoptOptions and the adopt bar.
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.question_type_popup,null);
		popupWindow = new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				adoptText.setTextColor(Color.parseColor("#646464"));
				Drawable arrow = null;
				if (Build.VERSION.SDK_INT >= 21) {
					arrow = getResources().getDrawable(R.drawable.sorting_grey_down_arrow, null);
				} else {
					arrow = getResources().getDrawable(R.drawable.sorting_grey_down_arrow);
				}
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				adoptText.setCompoundDrawables(null, null, arrow, null);
			}
		});

		ListView listView = (ListView)layout.findViewById(R.id.ques_term_list);
		termAdapter = new TermAdapter(getActivity(),adoptOptions);
		termAdapter.setSelectedPosition(adoptIndex);
		listView.setAdapter(termAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adoptIndex is stored first because loadData sends it unchanged in the next
				// request.
				adoptIndex = position;
				termAdapter.setSelectedPosition(adoptIndex);
				termAdapter.notifyDataSetChanged();

				if(popupWindow != null){
					popupWindow.dismiss();
					popupWindow = null;
				}

				adoptText.setText(adoptOptions[adoptIndex]);

				// Unlike the sort menu, this choice posts an auto refresh and also resets the page
				// to 1 and posts a direct loadData for that page after scrolling to the top.
				refreshLayout.post(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				});
				setNowPage(1);
				recyclerView.scrollToPosition(0);
				recyclerView.post(new Runnable() {
					@Override
					public void run() {
						loadData(getNowPage());
					}
				});

			}
		});
		popupWindow.showAsDropDown(adoptLayout, 0, 0);
	}


	/**
	 * Keeps the new home data, rebuilds the sub-adapters so the banner and ask-type rows match it,
	 * then appends its questions. questionAdapter is assigned only in initVLayoutDataAdapters, so
	 * the append relies on that rebuild having run it. homeData must not be null, since its lists
	 * are read without checks.
	 */
	@Override
	public void showHomeQuesAndAd(HomeQuesAndAdJson homeData) {
		this.homeData = homeData;
		initRecyclerViewWithVLayout();
		questionAdapter.addDataList(homeData.getQuesList());
		//将AskTypeList缓存到session中
		UserSessionManager.getInstance().setMainAskTypeList(homeData.getAskTypeList());
	}

	/**
	 * Does the same as showHomeQuesAndAd, then also closes the loading view if one is present.
	 */
	@Override
	public void showHomeAd(HomeQuesAndAdJson homeData) {
		this.homeData = homeData;
		initRecyclerViewWithVLayout();
		questionAdapter.addDataList(homeData.getQuesList());
		//将AskTypeList缓存到session中
		UserSessionManager.getInstance().setMainAskTypeList(homeData.getAskTypeList());
		if (this.getLoadingViewManager() != null) {
			this.getLoadingViewManager().dismiss();
		}
	}

	/**
	 * Appends a later page of questions to the current list without rebuilding the other rows.
	 */
	@Override
	public void showAskQuestions(List<SmAskQuestionJson> askQuestions) {
		questionAdapter.addDataList(askQuestions);
	}

	/**
	 * Listens for the action sent after a question is asked. The receiver is registered on the
	 * hosting activity, so it must be unregistered on that activity as well, which onDestroy does.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//注册刷新接收器
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.refresh.after.ask.ques");
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	/**
	 * Unregisters before super.onDestroy while getActivity is still used to reach the activity
	 * that holds the registration.
	 */
	@Override
	public void onDestroy() {
		// 注销广播接收器
		if(refreshReceiver != null){
			getActivity().unregisterReceiver(refreshReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Always shows exactly one row that holds the whole carousel, placed with a single-item layout
	 * helper. The banner list is bound each time the row is bound.
	 */
	private class BannerAdapter extends BaseVLayoutAdapter<Smmaintip>{
		private List<Smmaintip> banners;
		private Fragment fragment;

		public BannerAdapter(Fragment fragment, List<Smmaintip> banners) {
			this.banners = banners;
			this.fragment = fragment;
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			setupBanner((ConvenientBanner)holder.itemView.findViewById(R.id.item_main_ad_banner));
		}

		@Override
		public LayoutHelper onCreateLayoutHelper() {
			return new SingleLayoutHelper();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_ad, parent, false);
			return new SparseArrayViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return 1;
		}

		/**
		 * More than one banner loops with a centered page indicator and turns every 5000 ms;
		 * exactly one banner shows without dots and does not loop; a null or empty list hides the
		 * carousel. Example: 3 banners show three indicator dots and advance every 5 seconds.
		 */
		private void setupBanner(ConvenientBanner banner){
			if (banners != null && !banners.isEmpty()) {
				banner.setVisibility(View.VISIBLE);

				if(banners.size() > 1){
					banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
							@Override
							public BannerImageHolder createHolder() {
								return new BannerImageHolder(fragment.getActivity());
							}
						}, banners)
						.setPointViewVisible(true)
						.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
						.startTurning(5000L)
						.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
				}else {
					banner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
								@Override
								public com.bigkoo.convenientbanner.holder.Holder createHolder() {
									return new BannerImageHolder(fragment.getActivity());
								}
							}, banners)
							.setPointViewVisible(false)
							.setCanLoop(false);
				}
			}else {
				banner.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Always shows exactly one row holding a horizontal list of ask types. The row height is fixed
	 * to 71 dp when the holder is created.
	 */
	private class AskTypeAdapter extends BaseVLayoutAdapter<MainAskTypeJson>{
		private List<MainAskTypeJson> askTypes;
		private Fragment fragment;

		public AskTypeAdapter(Fragment fragment, List<MainAskTypeJson> askTypes) {
			this.askTypes = askTypes;
			this.fragment = fragment;
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Fills the inner horizontal list on each bind. The inner adapter is created only the
			// first time; on later binds the existing one is cleared and refilled, so items are
			// not duplicated. A null type list hides the inner list.
			RecyclerView recyclerView = ((SparseArrayViewHolder)holder).getView(R.id.home_item_type_rv);
			if (askTypes == null){
				recyclerView.setVisibility(View.GONE);
			}else {
				recyclerView.setVisibility(View.VISIBLE);

				// A new horizontal LinearLayoutManager is set on every bind, replacing the one
				// from the previous bind.
				recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.HORIZONTAL, false));

				BaseRVAdapter<MainAskTypeJson> baseRVAdapter = null;
				if (recyclerView.getAdapter() == null){
					baseRVAdapter = new BaseRVAdapter<MainAskTypeJson>() {
						@Override
						protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
							View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.fragment_home_item_type_sub_item, parent, false);
							return new SparseArrayViewHolder(view);
						}

						@Override
						protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
							MainAskTypeJson askTypeJson = getData().get(position);
							if(askTypeJson != null){
								ImageView itemTypeSubItemImgIV = ((SparseArrayViewHolder)holder).getView(R.id.item_type_sub_item_iv);
								// 动态加载Question子item图片
								ImageLoader.getInstance().load(fragment,HttpStringUtil.getRealUrl(askTypeJson.getSimg()),itemTypeSubItemImgIV,R.drawable.icon_default);
							}
						}
					};
					// The inner adapter is given no footer and fixed size, as it only ever shows
					// the ask-type icons.
					baseRVAdapter.unShowFooterView();
					recyclerView.setAdapter(baseRVAdapter);
					recyclerView.setHasFixedSize(true);
					baseRVAdapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
						@Override
						public void onClick(RecyclerView.ViewHolder holder, int position) {
							// 当问答列表的MainAskTypeJson对象不为空时
							if (askTypes != null) {
								Intent intent = new Intent(fragment.getContext(), QuesAskActivity.class);
								intent.putExtra("ask_type", (Serializable)askTypes.get(position));
								fragment.startActivity(intent);
							}
						}
					});
				}else if(recyclerView.getAdapter() instanceof BaseRVAdapter){
					baseRVAdapter = (BaseRVAdapter<MainAskTypeJson>)recyclerView.getAdapter();
					baseRVAdapter.cleanData();
				}

				if (baseRVAdapter != null) {
					baseRVAdapter.addDataList(askTypes);
				}
			}
		}

		@Override
		public LayoutHelper onCreateLayoutHelper() {
			return new SingleLayoutHelper();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_item_type, parent, false);
			// 71 dp is converted to pixels for the current screen density before being used as the
			// row height.
			RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(fragment.getContext(), 71.0F));
			view.setLayoutParams(layoutParams);
			return new SparseArrayViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return 1;
		}
	}

	/**
	 * Binds each question row. Colors and icons are resolved once in the constructor, and each
	 * bind sets every styled property, because recycled holders keep whatever the previous
	 * question left on them.
	 */
	private class QuestionAdapter extends BaseVLayoutAdapter<SmAskQuestionJson> {
		private int textColor;//文本颜色(根据不同的Android版本获取颜色，因为不同版本获取颜色的方法不一样)
		private int mainColor;//主题色
		private int vipColor;//vip色
		private int guestColor;//guest色
		private Drawable vipIcon;//vip drawable
		private Drawable normalIcon;//普通drawable
		private Fragment fragment;

		QuestionAdapter(Fragment mFragment) {
			super();
			this.fragment = mFragment;
			guestColor = Color.parseColor("#ff7901");
			vipColor = Color.parseColor("#ef5050");
			//根据不同的Android版本获取目的颜色
			if (Build.VERSION.SDK_INT >= 23) {
				mainColor = this.fragment.getContext().getColor(R.color.app_main_color);
				textColor = this.fragment.getContext().getColor(R.color.text_32);
			}else {
				textColor = this.fragment.getContext().getResources().getColor(R.color.text_32);
				mainColor = this.fragment.getContext().getResources().getColor(R.color.app_main_color);
			}

			if (Build.VERSION.SDK_INT >= 21) {
				vipIcon = this.fragment.getContext().getDrawable(R.drawable.icon_distinguished_vip_gold);
				normalIcon = this.fragment.getContext().getDrawable(R.drawable.icon_distinguished_normal_gold);
			}else {
				vipIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.icon_distinguished_vip_gold);
				normalIcon = this.fragment.getContext().getResources().getDrawable(R.drawable.icon_distinguished_normal_gold);
			}
			// setCompoundDrawables uses bounds, so both icons get their intrinsic size once here
			// and are reused for every row.
			vipIcon.setBounds(0, 0, vipIcon.getIntrinsicWidth(), vipIcon.getIntrinsicHeight());
			normalIcon.setBounds(0,0,normalIcon.getIntrinsicWidth(),normalIcon.getIntrinsicHeight());
		}

		/**
		 * Hidden means ishide is exactly 1; null or any other value counts as visible.
		 */
		private boolean isHidden(SmAskQuestionJson askQuestion){
			return (askQuestion.getIshide() != null && askQuestion.getIshide() == 1);
		}


		/**
		 * Fills one row from the question at that position: avatar, name, reward, type styling,
		 * pin, image, description, counts, adopted mark, top reply and privacy blur. A null
		 * question leaves the holder as it was.
		 */
		@Override
		protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;

			// 获取当前问题
			final SmAskQuestionJson question = getData().get(position);

			if (question != null) {
				// 加载头像
				ImageLoader.getInstance().loadCircleHead(fragment,HttpStringUtil.getImageRealUrl(question.getUserHeadUrl()), questionHolder.avatarImage, R.color.bg_title, 2);

				String name = question.getUserName();
				// An empty name, or one that contains the text "null", is shown as the generic
				// user label.
				if(TextUtils.isEmpty(name) || name.contains("null")){
					questionHolder.nameText.setText("用户");
				}else {
					questionHolder.nameText.setText(name);
				}

				int value = question.getPayPoint();
				// Negative rewards show as zero. Example: -5 shows "0金币" and 20 shows "20金币".
				String payPoint = (value < 0 ? 0 + "" : value + "") + "金币";
				questionHolder.rewardText.setText(payPoint);

				//判断是否设置类型文本
				if (TextUtils.isEmpty(question.getSmAskType())) {
					// No type label: normal text color, white background, the layout's default
					// reward colors saved in rewardColors, and no reward icon.
					questionHolder.contentText.setTextColor(textColor);
					questionHolder.typeText.setVisibility(View.GONE);
					questionHolder.itemBackground.setBackgroundResource(android.R.color.white);
					questionHolder.rewardText.setTextColor(questionHolder.rewardColors);
					questionHolder.rewardText.setCompoundDrawables(null, null, null, null);
				} else {
					questionHolder.typeText.setText(question.getSmAskType());
					questionHolder.typeText.setVisibility(View.VISIBLE);

					// Type id 1 gets VIP colors, tag and icon; every other id gets the guest
					// style.
					if (question.getAskTypeId() == 1) {
						questionHolder.contentText.setTextColor(vipColor);
						questionHolder.typeText.setBackgroundResource(R.drawable.icon_distinguished_vip_post);
						questionHolder.rewardText.setTextColor(vipColor);
						questionHolder.rewardText.setCompoundDrawables(vipIcon, null, null, null);
					} else {
						questionHolder.contentText.setTextColor(textColor);
						questionHolder.typeText.setBackgroundResource(R.drawable.icon_distinguished_guests_post);
						questionHolder.rewardText.setTextColor(guestColor);
						questionHolder.rewardText.setCompoundDrawables(normalIcon, null, null, null);
					}
				}

				// 置顶标识
				if(question.getIstop() != null && question.getIstop() == 1){
					questionHolder.stickIcon.setVisibility(View.VISIBLE);
				}else{
					questionHolder.stickIcon.setVisibility(View.INVISIBLE);
				}

				//加载图片
				// 1、获取问题图片地址(从photoUrls中分割出photoUrl)
				String photoUrl =question.getPhotoUrl();
				if(TextUtils.isEmpty(photoUrl)){
					// Falls back to the first "#"-separated entry of photoUrls, e.g. "a.jpg#b.jpg"
					// gives "a.jpg". This branch needs photoUrls to be non-null.
					photoUrl = question.getPhotoUrls().split("#")[0];
				}

				// Both an empty path and the server's default question image show the local
				// default picture without a network load.
				if(!TextUtils.isEmpty(photoUrl) && !photoUrl.contains("default/questionDefault.jpg")){
					loadQuestionImage(question,HttpStringUtil.getImageRealUrl(photoUrl),questionHolder);
				}else {
					questionHolder.questionImage.setImageResource(R.drawable.ic_askques_default_image);
				}

				// 判断并设置问题描述
				String queDes = question.getQueDes();
				if (TextUtils.isEmpty(queDes)) {
					queDes = "诚心求解";
				}

				//在描述前拼接参与用户名
				if (question.getJoinUsers() != null && question.getJoinUsers().length() > 0) {
					// Each entry is "name=value" separated by "#"; only the part before "=" is
					// kept. Example: "a=1#b=2" gives the prefix "a b " before the trimmed
					// description, and the whole string is then converted to half-width
					// characters.
					String users[] = question.getJoinUsers().split("#");
					String joinUsers = "";
					for (int i = 0; i < users.length; i++) {
						String temp[] = users[i].split("=");
						joinUsers += temp[0] + " ";
					}
					queDes = UiUtils.toHalfWidth(joinUsers + queDes.trim());
				}

				// Converts expression codes in the text into a spannable string before display.
				SpannableString spannableString = ExpressionUtil.getExpressionString(
						fragment.getContext(), queDes);
				questionHolder.contentText.setText(spannableString);

				//设置时间
				questionHolder.timeText.setText(question.getAskTime());
				//设置回复人数
				questionHolder.answerCountText.setText(String.valueOf(question.getAnswercount()));

				// 已采纳标识，状态为2时显示
				if((question.getStatus() != null) && (question.getStatus() == 2)){
					questionHolder.statusIcon.setVisibility(View.VISIBLE);
				}else{
					questionHolder.statusIcon.setVisibility(View.INVISIBLE);
				}
				//设置回复数量
				questionHolder.replyCountText.setText(String.valueOf(question.getReplyCount()));
				//设置热门回复
				SmAskReplyJson smAskReplyHot = question.getSmAskReplyHot();
				// No top reply shows an invitation to answer. A top reply with no text but a voice
				// URL shows a voice-reply marker. Otherwise the string resource is filled with the
				// replier's name and reply text.
				if(smAskReplyHot == null){
					questionHolder.hotReplyText.setText("暂时还没有人解答，赶紧来抢占沙发！");
				}else if(TextUtils.isEmpty(smAskReplyHot.getReplyDes()) && !TextUtils.isEmpty(smAskReplyHot.getVoiceUrl())){
					questionHolder.hotReplyText.setText("[语音回复]");
				}else {
					String hotReplyStr = String.format(
							fragment.getResources().getString(R.string.ask_reply_hot),
							smAskReplyHot.getUserName(),smAskReplyHot.getReplyDes());
					SpannableString hotReplyString = ExpressionUtil.getExpressionString(fragment.getContext(),hotReplyStr);
					questionHolder.hotReplyText.setText(hotReplyString);
				}

				//如果是隐私问题，文字不可见，文字前加上锁的图标
				if(isHidden(question)){
					questionHolder.contentText.setVisibility(View.INVISIBLE);
					questionHolder.privacyIcon.setVisibility(View.VISIBLE);
					//将含有文字的隐私图片高斯模糊化
					questionHolder.contentText.removeCallbacks(questionHolder.blurTask);
					questionHolder.blurTask = new Runnable() {
						@Override
						public void run() {
							BitmapUtil.converViewToBlurBitmap(questionHolder.contentText,
									questionHolder.blurImage,question.getAskTitle());
						}
					};
					// Runs the blur of contentText with the question title into blurImage 10 ms
					// later, after the new text has been posted to the view.
					questionHolder.contentText.postDelayed(questionHolder.blurTask,10);
				}else{
					// A visible question cancels any pending blur and clears the old blurred
					// bitmap, so a recycled holder does not show the previous row's blurred image.
					questionHolder.contentText.removeCallbacks(questionHolder.blurTask);
					//将模糊图片置空
					questionHolder.blurImage.setImageBitmap(null);
					questionHolder.privacyText.setVisibility(View.GONE);
					questionHolder.privacyIcon.setVisibility(View.GONE);
					questionHolder.contentText.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public LayoutHelper onCreateLayoutHelper() {
			return new LinearLayoutHelper();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_ques_list, parent, false);
			return new QuestionViewHolder(view);
		}

		/**
		 * If the holder still has an active subscription when it is recycled, it is unsubscribed
		 * before the holder is reused.
		 */
		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			if(holder instanceof QuestionViewHolder){
				rx.Subscription subscription = ((QuestionViewHolder) holder).subscription;
				if (subscription != null && !subscription.isUnsubscribed()) {
					subscription.unsubscribe();
				}
			}
			super.onViewRecycled(holder);
		}

		/**
		 * Hidden questions load a blurred copy of the image; others load it normally with
		 * icon_default as the placeholder.
		 */
		private void loadQuestionImage(SmAskQuestionJson question, String photoUrl, QuestionViewHolder holder){
			ImageView questionImage = holder.questionImage;

			// 按照是否隐私瓦动态加载Question子item图片
			if (isHidden(question)) {
				// 隐藏问题
				ImageLoader.getInstance().loadBlur(fragment,photoUrl,questionImage);
			} else {
				//显示问题
				ImageLoader.getInstance().load(fragment, photoUrl,questionImage,R.drawable.icon_default);
			}
		}

		/**
		 * Looks up every view once when the holder is created. rewardColors saves the reward
		 * text's original colors so untyped rows can restore them after VIP or guest recoloring,
		 * and blurTask holds the last posted blur so it can be cancelled.
		 */
		private class QuestionViewHolder extends RecyclerView.ViewHolder {
			private ImageView avatarImage;//头像
			private TextView nameText;//用户名
			private TextView rewardText;//悬赏易币
			private ColorStateList rewardColors;
			private ImageView stickIcon;//置顶
			private TextView typeText;//类型
			private ImageView statusIcon;//已采纳状态
			private TextView contentText;//内容
			private ImageView questionImage;//问题图片
			private TextView hotReplyText;//最赞回复
			private TextView answerCountText;//回复人数
			private TextView timeText;//提问时间
			private TextView replyCountText;//回复数量

			private RelativeLayout itemBackground;//item背景
			private ImageView blurImage;//模糊图片
			private TextView privacyText;//隐私标识文本
			private ImageView privacyIcon;//隐私标识图片

			public rx.Subscription subscription;
			private Runnable blurTask;

			QuestionViewHolder(View itemView) {
				super(itemView);
				// 头像
				avatarImage = (ImageView) itemView.findViewById(R.id.item_home_head_img);
				// 用户名
				nameText = (TextView) itemView.findViewById(R.id.item_home_name_txt);
				// 悬赏易币
				rewardText = (TextView) itemView.findViewById(R.id.item_reward_gold_txt);
				rewardColors = rewardText.getTextColors();
				// 置顶标识
				stickIcon = (ImageView) itemView.findViewById(R.id.item_stick_txt);
				//问题类型
				typeText = (TextView) itemView.findViewById(R.id.item_head_type);
				// 已采纳标识
				statusIcon = (ImageView) itemView.findViewById(R.id.item_ques_status_img);
				// 问题内容
				contentText = (TextView) itemView.findViewById(R.id.item_question_content_txt);
				// 时间
				timeText = (TextView) itemView.findViewById(R.id.item_time_txt);
				// 问题图片
				questionImage = (ImageView) itemView.findViewById(R.id.item_home_img);
				// 人数
				answerCountText = (TextView) itemView.findViewById(R.id.item_answer_number_txt);
				//回复数量
				replyCountText = (TextView) itemView.findViewById(R.id.item_reply_count_txt);
				// 热门回复
				hotReplyText = (TextView) itemView.findViewById(R.id.tv_ask_reply_hot);

				itemBackground = (RelativeLayout) itemView.findViewById(R.id.item_home_bg_layout);
				blurImage = (ImageView) itemView.findViewById(R.id.item_blur_view);
				privacyText = (TextView)itemView.findViewById(R.id.item_question_privacy_txt);
				privacyIcon = (ImageView) itemView.findViewById(R.id.item_privacy_iv);
			}
		}
	}

	/**
	 * On any non-null intent, resets to the default page and loads it at once. After 200 ms it
	 * also starts the auto refresh and scrolls the list back to the top.
	 */
	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
						recyclerView.scrollToPosition(0);
					}
				},200);

				setNowPage(getDefaultPageOne());
				loadData(getNowPage());
			}
		}
	}
}
