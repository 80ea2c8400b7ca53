/*
 * Shows a user's replies from the server through getMyReplys30 with 1 as its third argument, doing
 * the session check and first fetch in initViewsAndEvents instead of waiting for visibility. A
 * logged-out user is sent to the login screen and nothing else is set up. handleReplies parses
 * each response into replyList, clearing the adapter on page 0 before appending. Clicking a reply
 * opens its question or information screen; for questions it also passes the reply text or voice
 * url. onRefresh2 reloads the default first page.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.ReplyAdapter3;
import com.galbedex.sm.ui.view.RefreshCallback;
import com.galbedex.sm.ui.views.information.InformationActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class UserQuestionReplyListFragment extends BaseListFragment implements RefreshCallback {


    /**
     * Last parsed page; initAdapter adds whatever it holds at that moment to the new adapter.
     */
    private List<SmAskReplyJson> replyList;
    private PtrFrameLayout ptrFrameLayout;
    private RecyclerView recyclerView;
    private ReplyAdapter3 adapter;
    private int userId;
    private boolean isOtherUser;

    public UserQuestionReplyListFragment() {
    }

    public static UserQuestionReplyListFragment newInstance(int userId,boolean isRefresh) {
        UserQuestionReplyListFragment fragment = new UserQuestionReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("refresh",isRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // -1 when the argument is missing.
        userId = getArguments().getInt("userId",-1);
        UserSystem loginUser = getLoginUser();
        if (loginUser == null) {
            // Logged out: go to login and leave every view field null, which turns onRefresh2 into
            // a no-op.
            ActivityRoute.goToLoginActivity(getContext());
        } else {
            if(getLoadingViewManager()!=null){
                getLoadingViewManager().setDefaultMessage("没有任何提问回复");
                getLoadingViewManager().loading();
            }
            // True when viewing someone else's replies; the adapter receives it through
            // setFromMaster.
            isOtherUser = loginUser.getUserId() != userId;
            if(getLoadingViewManager()!=null)
                getLoadingViewManager().isLoading();
            ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.id_swipe_ly);
            // When refresh is false the layout is not registered with the base class, but
            // autoRefresh is still called on it below.
            if(getArguments().getBoolean("refresh",true)){
                setPtrFrameLayout(ptrFrameLayout);
            }
            recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            // Both the pull-to-refresh animation and a direct loadData of the default first page
            // are started here.
            ptrFrameLayout.autoRefresh();
            loadData(getDefaultPageOne());
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.index_data_layout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // Besides building the adapter, this method sets it on recyclerView itself.
        adapter = new ReplyAdapter3(this,0);
        adapter.addDataList(replyList);
        adapter.setFromMaster(isOtherUser);
        recyclerView.setAdapter(adapter);
        adapter.hideFooter();
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Positions past the loaded data are ignored.
                if (position < adapter.getData().size()) {
                    SmAskReplyJson smAskReplyJson = adapter.getData().get(position);
                    if (smAskReplyJson.getKind() == 1){
                        Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                        intent.putExtra("smAskQuestionId", smAskReplyJson.getSmAskQuestionId());
                        // For questions the reply text is passed as content, falling back to the
                        // voice url when the text is empty; with neither, no content extra is
                        // sent.
                        if(!TextUtils.isEmpty(smAskReplyJson.getReplyDes()))
                            intent.putExtra("content",smAskReplyJson.getReplyDes());
                        else if(!TextUtils.isEmpty(smAskReplyJson.getVoiceUrl()))
                            intent.putExtra("content",smAskReplyJson.getVoiceUrl());
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), InformationActivity.class);
                        intent.putExtra("smAskQuestionId", smAskReplyJson.getSmAskQuestionId());
                        startActivity(intent);
                    }
                }
            }
        });
        return adapter;
    }

    @Override
    protected void loadData(final int i) {
        /**
         *获取用户回复（按提问）
         */
        NetManagers.getModeImpl().getMyReplys30(i, userId
                , 1, new ResultUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleReplies((String) o);
            }

            public void handleReplies(String string) {
                // The recycler view is created before the body is checked, so it exists even when
                // the first response is an error.
                if(adapter==null)
                    initRecyclerView();
                // A null or data-less body goes to onError without touching the rows.
                if (string == null || !StringUtils.HasData(string)) {
                    onError(new ReturnJsonCodeException("没有数据"));
                    return;
                } else {
                    replyList = GsonSingleton.getInstance().fromJson(string, new TypeToken<List<SmAskReplyJson>>() {
                    }.getType());
                    // Only a null parse is an error; an empty list on page 0 clears the rows and
                    // adds nothing, e.g. 4 rows shown and [] returned leaves 0 rows with no
                    // onError call.
                    if(replyList==null)
                        onError(new ReturnJsonCodeException("没有数据"));
                    else{
                        // Page 0 replaces the rows; other pages append.
                        if(i==0)
                            adapter.cleanData();
                        adapter.addDataList(replyList);
                    }
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onRefresh2() {
        // Reloads only when initViewsAndEvents ran for a logged-in user, since only that sets
        // ptrFrameLayout.
        if(ptrFrameLayout!=null)
            loadData(getDefaultPageOne());
    }
}
