/*
 * Shows a paged list of point history records for a user id and type passed in the intent, plus a
 * summary line of cumulative and monthly gold for the logged-in user. initViewsAndEvents binds
 * views, reads titleName, type and userId from the intent, then loads page 0. loadData requests
 * the history page and, on the base list's first page, also the monthly gold note. The adapter
 * shows each record's date, message and share text; for type -1 it also picks an icon from the
 * number found in the message.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.dao.json.bean.PointHistory;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class PublicRecordActivity extends BaseListActivity {

	ImageButton backButton;

	TextView recordTipView;

	RecyclerView recyclerView;

	LinearLayout messageLayout;

	TextView titleView;

	PtrFrameLayout refreshLayout;

	private PublicRecordAdapter adapter = null;
	private String title=null;
	/**
	 * A value of 1 selects the income summary text and -1 the spending summary. The value is
	 * passed unchanged to both requests.
	 */
	private int type;
	private int userId;



	@Override
	public int getLayoutId() {
		return R.layout.mentionrecord;
	}

	@Override
	protected void initViewsAndEvents() {
		backButton = findViewById(R.id.ib_back);
		recordTipView = findViewById(R.id.record_txt);
		recyclerView = findViewById(R.id.record_list);
		messageLayout = findViewById(R.id.msg_linear);
		titleView = findViewById(R.id.tv_topbar_title);
		refreshLayout = findViewById(R.id.refresh);
		title=getIntent().getStringExtra("titleName");
		type=getIntent().getIntExtra("type", 0);
		// getExtras() is used directly, so the intent must carry an extras bundle; a missing
		// "userId" reads as 0.
		userId=getIntent().getExtras().getInt("userId");
		titleView.setText(title);
		//去掉右侧详情
		findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
		bindBackButton();
		setPtrFrameLayout(refreshLayout);
		initRecyclerView();
		loadData(0);
	}

	@Override
	protected RecyclerView getRecyclerView() {
		return recyclerView;
	}

	@Override
	public BaseRVAdapter initAdapter() {
		adapter = new PublicRecordAdapter();
		adapter.hideFooter();
		return adapter;
	}

	@Override
	protected void loadData(final int page) {
		// Page 0 replaces existing rows and later pages append. An empty first page and an empty
		// later page both go to onError, with different messages.
		NetManagers.getModeImpl().getPointHistorys(userId, type,page, new ResultListUICallback(this) {
      @Override
      public void onNext(Object o) {
        showHistory((List<PointHistory>) o);
      }

      public void showHistory(List<PointHistory> list){
        if (list != null && list.size() > 0) {
          if (page == 0) {
            adapter.cleanData();
          }
          messageLayout.setVisibility(View.VISIBLE);
          adapter.addDataList(list);
        } else if (getNowPage() == 0) {
          // 第一页就没有数据
          onError(new ReturnJsonCodeException("没有任何消费记录"));
        } else {
          onError(new ReturnJsonCodeException("没有数据"));
        }
      }

			// After the base completion handling, a loading view that is still showing is switched
			// to its empty state with the spending message.
			@Override
			public void onComplete() {
				super.onComplete();
				onLoadDataCompleted();
				if(getLoadingViewManager() != null &&
						getLoadingViewManager().isLoading()){
					getLoadingViewManager().loading_empty("没有消费记录");
				}
			}
		}.unShowDefaultMessage());

		// The gold note is fetched only when the current page equals the first page that
		// getDefaultPageOne supplies.
		if (getNowPage() == getDefaultPageOne()) {
			NetManagers.getModeImpl().getMyGoldNotes(userId, type,new ResultUICallback(this){
				@Override
				public void onNext(Object o) {
					showGoldNotes((String)o);
				}
				public void showGoldNotes(String strGoldNotes) {
					if (strGoldNotes != null) {
						String titleg = null;
						if (type == 1) {
							titleg = "累计实际收入：" + getLoginUser().getTotalPoints() + "金币，"
									+ "本月实际收入：";
						} else if (type == -1) {
							titleg = "累计消费：" + getLoginUser().getHadUsePoints() + "金币，"
									+ "本月消费：";
						}
						// A literal "null" string counts as 0, and the sign is dropped, so a note
						// of -350 shows as 350金币.
						int goldNotes = Integer.parseInt(strGoldNotes.equals("null") ? "0"
								: strGoldNotes);
						recordTipView.setText(titleg + Math.abs(goldNotes) + "金币");
						recordTipView.setVisibility(View.VISIBLE);
					}else{
						onError(new ReturnJsonCodeException("没有数据"));
					}
				}
				@Override
				public void onComplete() {
					super.onComplete();
					// The tip stays hidden when its text was never set, for example when the note
					// came back null.
					if (TextUtils.isEmpty(recordTipView.getText())) {
						recordTipView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private void bindBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private class PublicRecordAdapter extends BaseRVAdapter<PointHistory> {

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
			return new SparseArrayViewHolder(view);
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
			PointHistory info = getData().get(position);
			SparseArrayViewHolder vh = (SparseArrayViewHolder) holder;
			vh.setText(R.id.recordtime_txt,info.getDates())
					.setText(R.id.recordcontent_txt, info.getMsg());
			String shareds = info.getShareds();
			if (!TextUtils.isEmpty(shareds)) {
				vh.setText(R.id.record_fc_txt, shareds);
			}

			ImageView iv = (ImageView) vh.getView(R.id.iv_consumption);
			// Only type -1 sets the icon. Every non-digit character is stripped from the message
			// and the rest is read as one number: "spent 80" gives 80 and the heavy icon, while
			// under 50 gives the little icon. Separate numbers join, so "2 items 30" gives 230. A
			// message with no digits throws, the exception is caught, and the icon is left
			// unchanged.
			if (type == -1) {
				try {
					Pattern pattern = Pattern.compile("[^0-9]");
					Matcher matcher = pattern.matcher(info.getMsg());
					String temStr = matcher.replaceAll("").trim();
					if (Integer.parseInt(temStr) >= 50) {
						iv.setImageResource(R.drawable.ic_heavy_gold);
					} else {
						iv.setImageResource(R.drawable.ic_little_gold);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
