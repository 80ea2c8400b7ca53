/*
 * Shows the logged-in user's paid test records as a paged, pull-to-refresh list built on
 * BaseListActivity. initViewsAndEvents binds the toolbar and list views, hands the refresh layout
 * to the base class and requests the first page. loadData fetches one page for the current user
 * over the network. Its callback then either replaces the adapter's rows or appends to them,
 * depending on whether the page was the first one.
 */
package com.galbedex.sm.ui.views.test;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTestUserValue;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.PayTestHistoryAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 智能测算历史记录
 */
public class PayTestHistoryActivity extends BaseListActivity {
	
	
	TextView titleText;
	ImageButton backButton,rightButton;
	
	RecyclerView recyclerView;
	PtrFrameLayout refreshLayout;

	private PayTestHistoryAdapter adapter;
	/**
	 * 事例化ReacyclerView
	 */
	@Override
	protected RecyclerView getRecyclerView() {
		// This stays null until initViewsAndEvents has looked the view up, so the base class must
		// not ask for it earlier.
		return recyclerView;
	}

	/**
	 * 事例化Adapter
	 */
	@Override
	public BaseRVAdapter initAdapter() {
		adapter = new PayTestHistoryAdapter(this);
		return adapter;
	}
	@Override
	public int getLayoutId() {
		return R.layout.activity_base_list;
	}

	@Override
	protected void initViewsAndEvents() {
		// 查找控件
		backButton=(ImageButton)findViewById(R.id.ib_back);
		rightButton=(ImageButton)findViewById(R.id.toolbar_right_ib);
		titleText=(TextView)findViewById(R.id.tv_topbar_title);
		recyclerView=(RecyclerView)findViewById(R.id.recycler_view);
		refreshLayout=(PtrFrameLayout)findViewById(R.id.refresh_layout);

		rightButton.setVisibility(View.GONE);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleText.setText("历史测算");

		// The refresh layout is registered with the base class before the first load is started.
		setPtrFrameLayout(refreshLayout);//初始化
		loadData(getDefaultPageOne());
		//没有历史记录的提示
		if(getLoadingViewManager()!=null){
			getLoadingViewManager().setDefaultMessage("没有付费的智能测算记录");
		}
	}

	@Override
	protected void loadData(final int page) {
		// With no logged-in user, no request is made and the login screen opens instead; the list
		// keeps whatever it showed.
		if(getLoginUser()==null){
			ActivityRoute.goToLoginActivity(this);
		}else {
			NetManagers.getModeImpl().getPayTestHistory(getLoginUser().getUserId(), page, new ResultUICallback(this) {
				@Override
				public void onNext(Object o) {
					showHistory((List<SmPayTestUserValue>) o);
				}

				public void showHistory(List<SmPayTestUserValue> data){
					// initRecyclerView is called when no adapter exists yet, before addDataList
					// uses it below.
					if (adapter == null) initRecyclerView();
					// A reply for the first page clears the old rows, so a refresh replaces the
					// list instead of duplicating it; any later page is appended.
					if (page == getDefaultPageOne()) {
						adapter.cleanData();
					}
					adapter.addDataList(data);
				}
			});
		}
	}
}
