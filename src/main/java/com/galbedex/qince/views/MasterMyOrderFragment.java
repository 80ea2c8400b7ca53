/*
 * Shows one page of the user's consultation orders: the master questions of the single type given
 * in the "type" argument. Page one loads when the fragment first becomes visible. loadData clears
 * the list on page one and appends on later pages. The list reloads from page one after a payment
 * made from a list row or when the detail screen returns result 1011. A broadcast receiver
 * refreshes the cached user so that later loads use the current account.
 */
package com.galbedex.qince.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.ListResponseCallback;
import com.galbedex.base.views.base.BaseLazyListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.qince.Qince;
import com.galbedex.qince.R;
import com.galbedex.qince.master.MyOrderAdapter;
import com.galbedex.qince.service.ManagerRegistry;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.List;

public class MasterMyOrderFragment extends BaseLazyListFragment {
    RecyclerView recyclerView;
    PtrFrameLayout refreshLayout;

    /**
     * Type id placed in the arguments by MasterMyOrderListActivity's pager adapter; it filters
     * which questions are queried.
     */
    private int questionType;
    MyOrderAdapter mAdapter;
    private UserSystem me;
    private MyReceiver myReceiver;

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initViewsAndEvents(View fragmentView) {
        // The receiver is registered on the activity here and unregistered in onDestroy; the two
        // must stay paired, or the activity keeps a reference to this fragment.
        myReceiver=new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
           intentFilter.addAction("com.myinfo.fragment");
      getActivity().registerReceiver(myReceiver,intentFilter);
        // Reading getArguments requires arguments to have been set; a fragment created without
        // them throws here.
        questionType = getArguments().getInt("type");
        me = getLoginUser();
        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) fragmentView.findViewById(R.id.refresh_layout);
        setPtrFrameLayout(refreshLayout);
        // Sets the empty-list text, so a type with no orders shows that message.
        if(getLoadingViewManager() != null){
            getLoadingViewManager().setDefaultMessage("没有相关的亲测订单");
        }
    }

    @Override
    protected void onFirstUserVisible() {
        loadData(getDefaultPageOne());
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // The payment result from a row reloads page one so that the row's new status appears.
        mAdapter = new MyOrderAdapter(this,getLoginUser());
        mAdapter.setPayCallback(new MyOrderAdapter.PayResultCallback() {
            @Override
            public void onPayResult() {
                loadData(getDefaultPageOne());
            }
        });
        mAdapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Ignores positions past the data, for example a tap at position 3 when only 3
                // items exist.
                if(mAdapter.getData().size()-1>=position){
                    Integer orderId=((MasterQuestion) mAdapter.getData().get(position)).getId();
                    // Request code 1011 matches the check in onActivityResult that reloads the
                    // list when the detail screen returns.
                    Qince.openMyOrderDetailActivity(
                            MasterMyOrderFragment.this,
                     orderId,
                   1011);
                }
               }
        });
        mAdapter.unShowFooterView();
        return mAdapter;
    }

    @Override
    protected void loadData(final int page) {
        // With no logged-in user nothing is requested; the receiver may set me later, but it does
        // not trigger a load.
        if (me != null) {
            ManagerRegistry.getInstance().queryMasterQuestions(me.getAppraiseType(), questionType, page,
                    me.getUserId(), new ListResponseCallback<MasterQuestion>(this,new TypeToken<List<MasterQuestion>>() {
                    }.getType()) {
                        private List<MasterQuestion> mData;
                        @Override
                        public void _onResponse(okhttp3.Call call, List<MasterQuestion> response) throws IOException {
                            mData = response;
                            // Creates the adapter on demand if a response arrives before the list
                            // was set up.
                            if (mAdapter == null) {
                                initRecyclerView();
                            }
                            // A page at or below the first page replaces the data, as on a
                            // refresh; higher pages append to it.
                            if (page <= getDefaultPageOne()) {
                                mAdapter.cleanData();
                            }
                            mAdapter.addDataList(mData);
                        }

                        @Override
                        public void _onFailure(okhttp3.Call call, Throwable e) {
                            super._onFailure(call, e);
                        }
                    }.unShowDefaultMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request and result must be 1011, so the detail screen has to set that result to
        // cause a reload.
        if(requestCode== 1011
                && resultCode==1011){
            loadData(getDefaultPageOne());
        }
    }

    class MyReceiver  extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
           if("com.myinfo.fragment".equals(intent.getAction())){
               me = getLoginUser();
           }
        }
    }
    @Override
    public void onDestroy() {
        // The null check covers destruction before initViewsAndEvents ever registered the
        // receiver.
        if (myReceiver!=null)
            getActivity().unregisterReceiver(myReceiver);
        super.onDestroy();
    }
}
