/*
 * Lets the user pick up to three people to @, from either the certified experts group (t is 0) or
 * the fans group (t is 1). loadData fetches the current group over the network; its callbacks
 * parse and sort the result, then post a message code to handler, which installs the adapter and
 * updates the loading view and footer. Tapping a row toggles the user in selectedIds and
 * selectedUsers, and the confirm button returns selectedUsers to the caller. Typing filters the
 * cached list by name, and choosing a group in the popup changes t and reloads through message 0
 * after 100 ms.
 */
package com.galbedex.sm.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.FansSortComparator;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.LetterSortComparator;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.DensityUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.AtFanAdapter;
import com.galbedex.sm.ui.adapter.AtUserAdapter;
import com.galbedex.sm.ui.util.pinyin.AssortView;
import com.galbedex.sm.ui.util.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择要@的人的页面,显示认证专家或我的粉丝，并具有搜索功能
 */
public class NewAskAtActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton backImg;
	private TextView titleText, typeText;// 标题和分组名称
	private Button confirmBtn;// 提交按钮
	private EditText keyEdit;//输入关键词

	private LinearLayout selectLayout;//选择分组linear
	private ImageView arrowImage,searchImage;//arrowImage为类型旁的箭头ImageView,searchImage为搜索图标
	private SwipeRefreshLayout refreshLayout;
	private StickyListHeadersListView listView;
	/**
	 * Added once as a list footer in findView; handler shows it for the expert list and hides it
	 * for the fan list.
	 */
	View footerView;
	private AssortView assortView;//拼音字母索引
	/**
	 * A new adapter is made each time the popup opens, and onItemClick updates that latest one.
	 */
	private TermAdapter2 termAdapter;
	private AtUserAdapter userAdapter;//认证专家
	private AtFanAdapter fanAdapter;//我的粉丝
	/**
	 * Replaced on every expert load; filterByKeyword reads it as the full, unfiltered source.
	 */
	private List<UserSystem> systemUsers;//认证专家列表
	private PopupWindow popupWindow;
	/**
	 * Set to null when loading the fans throws, so filtering and message 4 see it as having no
	 * data.
	 */
	private ArrayList<UserFriends> list;//我的粉丝列表
	/**
	 * Used as the Toast context in onClick; onDestroy clears it only if it still points to this
	 * screen.
	 */
	public static NewAskAtActivity instance;
	/**
	 * Index matches both t and the row position in the group popup.
	 */
	private String[] termStrings = new String[]{"认证专家","我的粉丝"};
	/**
	 * Every branch tests t==0 and treats any other value as the fan group.
	 */
	private int t = 0;//默认为认证专家，粉丝为1

	/**
	 * Static, so the choices outlive a single screen until onDestroy clears them; ids are kept as
	 * decimal strings, so user id 42 is stored as "42".
	 */
	public static List<String> selectedIds;//已选择用户的id列表
	/**
	 * Kept in step with selectedIds and never grows past three entries, because onItemClick checks
	 * the limit before adding.
	 */
	public ArrayList<UserBase> selectedUsers;//选择的全部User列表

	@Override
	public int getLayoutId() {
		return R.layout.newaskat;
	}

	/**
	 * findView must run before loadData, because the load callbacks use refreshLayout, listView
	 * and footerView.
	 */
	@Override
	protected void initViewsAndEvents() {
		// Static reference to the live screen, cleared when this screen is destroyed.
		instance = this;
		findView();
		loadData();
		setListeners();
	}

	private void findView(){
		backImg = (ImageButton) findViewById(R.id.ib_back);	//返回
		titleText = (TextView) findViewById(R.id.at_title_txt);
		titleText.setText("选择要@的人");
		confirmBtn = (Button) findViewById(R.id.at_confirm_btn);

		selectLayout = (LinearLayout) findViewById(R.id.select_linear);
		typeText = (TextView) findViewById(R.id.new_fans_txt);
		arrowImage = (ImageView) findViewById(R.id.at_img);
		keyEdit = (EditText) findViewById(R.id.at_keys_edit);
		searchImage = (ImageView) findViewById(R.id.key_search_img);


		// SwipeRefreshLayout下拉刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_at);
		listView = (StickyListHeadersListView) findViewById(R.id.rv_at_list);
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		assortView = (AssortView) findViewById(R.id.pinyin_view);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


		refreshLayout.setOnRefreshListener(this);// 设置下拉刷新
		// The loading view stays up until handler dismisses it (messages 1 and 4) or replaces it
		// with an empty or failed state.
		if (getLoadingViewManager() != null) {// 如果设置了加载布局
			getLoadingViewManager().loading();// 显示加载布局
		}

		footerView=getLayoutInflater().inflate(R.layout.at_foot, null);
		((TextView)footerView.findViewById(R.id.foot_at_txt)).setText("@");
		listView.addFooterView(footerView);
	}

	/**
	 * 加载认证专家或我的粉丝的列表
	 */
	private void loadData() {
		/**
		 * 加载的认证专家&粉丝
		 */
		//0:认证专家，1：我的粉丝
		if(t==0){
			NetManagers.getModeImpl().getLzzj(UserSessionManager.getInstance().getUserSystem(),
					new ResultUICallback(this) {
						@Override
						public void onNext(Object o) {
							handleResult((String) o);
						}

						public void handleResult(String result) {
							// A result without data goes to onError, so it ends as message 3, the
							// same as a network failure.
							if (StringUtils.HasData(result)) {
								systemUsers = GsonSingleton.getInstance()
										.fromJson(
												result,
												new TypeToken<ArrayList<UserSystem>>() {
												}.getType());
								// Sorting happens before message 1 so that the rows and the letter
								// index share one order.
								if (systemUsers != null &&systemUsers.size() > 0) {
									// 按字母排序
									Collections.sort(systemUsers, new LetterSortComparator());
									// 通知显示列表
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
								// The refresh spinner is stopped on both the empty and the
								// non-empty path.
								refreshLayout.setRefreshing(false);
							} else {
								onError(new ReturnJsonCodeException("数据获取失败"));
							}
						}

						@Override
						public void onError(Throwable e) {
							// The base class handles the error first; then the spinner is stopped
							// and message 3 shows the failed state.
							super.onError(e);
							refreshLayout.setRefreshing(false);
							handler.sendEmptyMessage(3);
						}
					});
		}else{
			// 我的粉丝 are the users who follow this user (getJoinMe), not those whom the user follows.
			NetManagers.getModeImpl().getMyFs(0, 0,
					UserSessionManager.getInstance().getUserSystem(),
					new ResultUICallback(this) {
						@Override
						public void onNext(Object o) {
							handleResult((String)o);
						}
						public void handleResult(String result) {
							// loadFriendsForUser turns the response into the fan list using the
							// two DAOs; if it throws, list becomes null and the code falls through
							// to message 5.
							if (result != null && StringUtils.HasData(result)) {
								try {
									list = com.galbedex.base.dao.DaoManager
											.getUserManagerSession()
											.loadFriendsForUser(
													NewAskAtActivity.this,result,
													getHelper()
															.getUserFriendsDao(),
													getHelper().getSyhcDao());
								} catch (Exception e) {
									e.printStackTrace();
									list = null;
								}
								if (list != null&&list.size() > 0) {
									Collections.sort(list, new FansSortComparator());
									// 通知显示列表
									handler.sendEmptyMessage(4);
								} else {
									handler.sendEmptyMessage(5);
								}
							} else {
								handler.sendEmptyMessage(6);
							}
							// Placed after all three outcomes, so the spinner stops whether the
							// fan list was shown, empty or missing.
							refreshLayout.setRefreshing(false);
						}
						@Override
						public void onError(Throwable e) {
							super.onError(e);
							refreshLayout.setRefreshing(false);
							// A network error posts the same message 5 as an empty fan list.
							handler.sendEmptyMessage(5);
						}
					}.unShowDefaultMessage());
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads whichever group t currently selects.
		loadData();
	}

	private void setListeners(){
		backImg.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		selectLayout.setOnClickListener(this);
		// Every keystroke refilters the visible list; the before and after hooks do nothing.
		keyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterByKeyword(String.valueOf(s));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				;
			}
			@Override
			public void afterTextChanged(Editable s) {
				;
			}
		});

		assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
			@Override
			public void onTouchAssort(String str) {
				// Only the first character of the touched letter is used; getPositionForSection
				// returns -1 when no row starts with it, and then the list is not moved.
				if(t==0){
					int selectedPosition = userAdapter.getPositionForSection(str.charAt(0));
					if (selectedPosition != -1) {
						listView.setSelection(selectedPosition);
					}
				}else{
					int selectedPosition = fanAdapter.getPositionForSection(str.charAt(0));
					if (selectedPosition != -1) {
						listView.setSelection(selectedPosition);
					}
				}

			}

			@Override
			public void onTouchAssortEnd() {

			}
		});

		// 项点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(t==0){
					// Positions at or past the adapter count belong to the footer row and are
					// ignored.
					if (position >= userAdapter.getCount()) {
						return;
					}
					// The row is taken from the adapter, which holds the filtered list on screen.
					UserSystem user = (UserSystem) userAdapter.getItem(position);
					// The contains check comes first, so with three users already chosen, tapping
					// one of them still removes it; only adding a fourth is refused with a toast.
					if(selectedIds!=null && selectedIds.contains(user.getUserId() + "")){
						selectedIds.remove(user.getUserId() + "");
						removeSelectedUser(user.getUserId());
						userAdapter.notifyDataSetChanged();
					}else if(selectedUsers!=null && selectedUsers.size()==3){
						Toast.makeText(mContext,"只能@3位",Toast.LENGTH_SHORT).show();
					}else{
						if(selectedUsers==null){
							selectedUsers = new ArrayList<UserBase>();
						}
						if(selectedIds==null){
							selectedIds = new ArrayList<String>();
						}
						selectedUsers.add(user);
						selectedIds.add(user.getUserId() + "");
						userAdapter.notifyDataSetChanged();
					}
				}else{
					// Shares selectedIds and selectedUsers with the expert branch, so the limit of
					// three counts experts and fans together.
					UserFriends fan = (UserFriends) fanAdapter.getItem(position);
					if(selectedIds!=null && selectedIds.contains(fan.getUserId() + "")){
						selectedIds.remove(fan.getUserId() + "");
						removeSelectedUser(fan.getUserId());
						fanAdapter.notifyDataSetChanged();
					}else if(selectedUsers!=null && selectedUsers.size()==3){
						Toast.makeText(mContext,"只能@3位",Toast.LENGTH_SHORT).show();
					}else{
						if(selectedUsers==null){
							selectedUsers = new ArrayList<UserBase>();
						}
						if(selectedIds==null){
							selectedIds = new ArrayList<String>();
						}
						selectedUsers.add(fan);
						selectedIds.add(fan.getUserId() + "");
						fanAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * 在已选择的用户列表中删除指定userId的用户。
	 * @param userId
     */
	private void removeSelectedUser(int userId) {
		//删除@的好友
		if (this.selectedUsers != null && selectedUsers.size() > 0) {
			// The size is read once, and the loop breaks right after the remove, so the index
			// never passes the shrunken list; only the first matching user is removed.
			int size = selectedUsers.size();
			Log.e("removeUserBase", "size is:" + size);
			for (int i = 0; i < size; i++) {
				if (selectedUsers.get(i).getUserId() == userId) {
					selectedUsers.remove(i);
					break;
				}
			}
		}
	}


	/**
	 * 如果有输入关键词,过滤掉不符合条件的现有列表，显示新的类别。
	 * @param filterStr
     */
	private void filterByKeyword(String filterStr){
		// An empty keyword uses the full list object itself, so sorting it here sorts the cached
		// list in place. Otherwise the code keeps names that contain the keyword as a
		// case-sensitive substring: for example, "王" keeps "老王" and drops "张三".
		if(t==0){
			// Does nothing while the group's list is not loaded or is empty.
			if(systemUsers!= null && systemUsers.size() > 0){
				List<UserSystem> filterDateList = new ArrayList<UserSystem>();
				if(TextUtils.isEmpty(filterStr)){
					filterDateList = systemUsers;
				}else{
					filterDateList.clear();
					for(UserSystem userSystem : systemUsers){
						String name = userSystem.getUserName();
						if(name.contains(filterStr)){
							filterDateList.add(userSystem);
						}
					}
				}
				// 根据a-z进行排序
				Collections.sort(filterDateList, new LetterSortComparator());
				userAdapter.setData(filterDateList);
				userAdapter.notifyDataSetChanged();
			}
		}else{
			if(list!= null && list.size() > 0){
				ArrayList<UserFriends> filterDateList = new ArrayList<UserFriends>();
				if(TextUtils.isEmpty(filterStr)){
					filterDateList = list;
				}else{
					filterDateList.clear();
					for(UserFriends userFriends : list){
						String name = userFriends.getUserName();
						if(name.contains(filterStr)){
							filterDateList.add(userFriends);
						}
					}
				}
				// Fans are re-sorted with FansSortComparator so that filtered results keep the
				// same order as the loaded list.
				Collections.sort(filterDateList, new FansSortComparator());
				fanAdapter.setData(filterDateList);
				fanAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 处理各种handler事件
	 */
	private android.os.Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 switches groups. 1 and 4 show the expert or fan list. 2 follows an empty
			// expert result, 3 an expert error, 5 an empty or failed fan result and 6 a missing
			// fan response.
			if(msg.what==0){
				// Message 0 closes the popup, updates the group label and the search hint for the
				// new t, and then loads that group.
				if(popupWindow!=null){
					popupWindow.dismiss();
					popupWindow = null;
				}
				typeText.setText(termStrings[t]);
				if(t==0){
					keyEdit.setHint("认证专家昵称的关键字");
				}else if(t==1){
					keyEdit.setHint("粉丝昵称的关键字");
				}
				loadData();
			}else if(msg.what==1){//认证专家
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().dismiss();
				}
				refreshLayout.setVisibility(View.VISIBLE);
				// The expert adapter is reused across reloads and is set on the list again each
				// time.
				if (userAdapter == null) {
					userAdapter = new AtUserAdapter(NewAskAtActivity.this);
				}
				userAdapter.setData(systemUsers);
				listView.setAdapter(userAdapter);
				// The "@" footer is shown only for the expert list; messages 4 to 6 hide it for fans.
				footerView.setVisibility(View.VISIBLE);
			}else if( msg.what==2){
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().loading_empty(
							"没有查询到可@的大师!");
				}
			}else if( msg.what==3){
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().loading_failed(
							"获取数据失败，请重新获取");
				}
			}else if(msg.what==4){//粉丝
				refreshLayout.setVisibility(View.VISIBLE);
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().dismiss();
				}
				if (fanAdapter == null) {
					fanAdapter = new AtFanAdapter(NewAskAtActivity.this);
				}
				fanAdapter.setData(list);
				listView.setAdapter(fanAdapter);
				footerView.setVisibility(View.GONE);
			}else if(msg.what == 5){
				// Messages 5 and 6 set a fresh, empty fan adapter, so rows left over from the
				// previous list disappear.
				fanAdapter = new AtFanAdapter(NewAskAtActivity.this);// 没有粉丝: 显示空列表
				listView.setAdapter(fanAdapter);
				footerView.setVisibility(View.GONE);
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().loading_failed(
							"获取数据失败，请重新获取!");
				}
			}else if(msg.what==6){
				fanAdapter = new AtFanAdapter(NewAskAtActivity.this);
				listView.setAdapter(fanAdapter);
				footerView.setVisibility(View.GONE);
				if (getLoadingViewManager() != null) {
					getLoadingViewManager().loading_empty(
							"没有查询到可@的大师!");
				}
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ib_back://返回
				this.finish();
				break;
			case R.id.at_confirm_btn://确定
				// Confirming needs at least one chosen user; the chosen users go back under the
				// extra "list" with result code 14.
				if(selectedUsers==null || selectedUsers.size()<=0){
					Toast.makeText(instance, "尚未选择", Toast.LENGTH_SHORT).show();
				} else{
					Intent atIntent = new Intent();
					atIntent.putExtra("list",selectedUsers);
					NewAskAtActivity.this.setResult(14,atIntent);
					NewAskAtActivity.this.finish();
				}
				break;
			case R.id.select_linear://筛选选择
				// The arrow shows at_back while the popup is open, and the dismiss listener sets
				// it back to at_front.
				arrowImage.setImageResource(R.drawable.at_back);
				showTermPopup();
				break;
		}
	}

	/**
	 * 弹出去筛选分组框
	 */
	private void showTermPopup(){
		// 加载弹出框的布局
		View loginwindow = LayoutInflater.from(this).inflate(R.layout.search_popup, null);
		// The width is 104 dp converted to pixels through the screen density; at density 2.0 it is
		// 208 px, and the height wraps the two rows.
		this.popupWindow = new PopupWindow(loginwindow,(int) (104 * DensityUtil.getDensity(this)), LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the popup dismisses it.
		this.popupWindow.setBackgroundDrawable(new ColorDrawable());
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowImage.setImageResource(R.drawable.at_front);
			}
		});
		loginwindow.findViewById(R.id.popup_linear).setBackgroundResource(R.drawable.at_select_bj);
		ListView termList = (ListView) loginwindow.findViewById(R.id.term_list);
		termAdapter = new TermAdapter2();
		termAdapter.setSelected(t);//认证专家0，我的粉丝1
		termList.setAdapter(termAdapter);
		termList.setOnItemClickListener(this);
		// Drops below the group selector, shifted right by 24 dp, which is 48 px at density 2.0.
		this.popupWindow.showAsDropDown(this.selectLayout,(int) (24.0F * DensityUtil.getDensity(this)), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// t is set before the keyword is cleared, so the onTextChanged call caused by
		// setText(null) already filters the new group's cached list. The delayed message 0 then
		// closes the popup and reloads.
		t = position;
		termAdapter.setSelected(t);
		termAdapter.notifyDataSetChanged();
		keyEdit.setText(null);
		handler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * 认证专家或粉丝选择adapter
	 */
	private class TermAdapter2 extends BaseAdapter{
		private LayoutInflater inflater = LayoutInflater.from(NewAskAtActivity.this);
		private ViewHolder holder;
		/**
		 * Holds one entry for each group; only the selected position is true. setSelected must run
		 * before getView, because get(i) is unboxed and a missing entry would be null.
		 */
		private ArrayMap<Integer, Boolean> checkedStates = new ArrayMap<Integer, Boolean>();

		@Override
		public Object getItem(int position) {
			return getTerm(position);
		}
		public TermAdapter2() {
		}

		/**
		 * Rewrites every position, so exactly one group is marked selected; for example, p = 1
		 * gives {0: false, 1: true}.
		 */
		public void setSelected(int p) {
			for (int i = 0; i < termStrings.length; i++) {
				if (p == i) {
					this.checkedStates.put(i, true);
				} else {
					this.checkedStates.put(i, false);
				}
			}
		}

		@Override
		public int getCount() {
			return termStrings.length;
		}

		/**
		 * 获取具体指定位置的分组名称
		 * @param position 位置
		 * @return 分组名称
         */
		public String getTerm(int position) {
			return termStrings[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int i, View view,ViewGroup viewGroup) {
			// Reuses a recycled row and its ViewHolder so that the text view is looked up only
			// once per row.
			if (view == null) {
				view = inflater.inflate(R.layout.terms_popup_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.item_choice_txt);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.textView.setText(getTerm(i));
			// The selected group is drawn in red and the other in grey.
			if (this.checkedStates.get(i)) {// 判断指定位置的选择状态
				holder.textView.setTextColor(Color.parseColor("#ff5757"));
			} else {
				holder.textView.setTextColor(Color.parseColor("#b3b3b3"));
			}
			return view;
		}
		private class ViewHolder {
			TextView textView;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static selectedIds so the next screen starts with nothing chosen.
		if(selectedIds!=null && selectedIds.size()>0){
			selectedIds.clear();
			selectedIds = null;
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
