/*
 * Shows one user's replies fetched page by page through getMyReplys30 with 2 as its third
 * argument, and opens the item each reply belongs to. Views are wired in initViewsAndEvents only
 * when getLoginUser() returns a user. No fetch is started there; onFirstUserVisible and onRefresh2
 * both call autoRefresh on the pull-to-refresh layout instead. Responses reach handleReplies,
 * which creates the recycler view on demand, clears it on page 0 and appends the parsed list.
 * isOtherUser, computed from the userId argument and the session user, is handed to the adapter.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.SmAskReplyJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseLazyListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.ReplyAdapter3;
import com.galbedex.sm.ui.view.RefreshCallback;
import com.galbedex.sm.ui.views.information.InformationActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class UserInformationReplyListFragment extends BaseLazyListFragment implements RefreshCallback {

    private UserSystem loginUser;
    private RecyclerView recyclerView;
    private ReplyAdapter3 adapter;
    /**
     * Whose replies are listed; -1 when the argument is missing.
     */
    private int userId;
    /**
     * True when userId differs from the session user's id; passed to the adapter through
     * setFromMaster.
     */
    private boolean isOtherUser;
    /**
     * Stays null when no user is logged in, which makes onFirstUserVisible and onRefresh2 do
     * nothing.
     */
    private PtrFrameLayout ptrFrameLayout = null;

    public UserInformationReplyListFragment() {
    }

    /**
     * The refresh flag decides whether the pull-to-refresh layout is registered with the base
     * class; it is read with a default of true.
     */
    public static UserInformationReplyListFragment newInstance(int userId,boolean isRefresh) {
        UserInformationReplyListFragment fragment = new UserInformationReplyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putBoolean("refresh",isRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.index_data_layout;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        userId = getArguments().getInt("userId",-1);
        loginUser = UserSessionManager.getInstance().getUserSystem();
        // Without a logged-in user no views are looked up, so recyclerView and ptrFrameLayout stay
        // null.
        if (getLoginUser() != null) {
            if(getLoadingViewManager()!=null){
                getLoadingViewManager().setDefaultMessage("没有任何资讯回复");
                getLoadingViewManager().loading();
            }
            isOtherUser = userId != loginUser.getUserId();
            ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.id_swipe_ly);
            // When refresh is false the layout is found but not registered; onFirstUserVisible
            // still calls autoRefresh on it.
            if(getArguments().getBoolean("refresh",true))
                setPtrFrameLayout(ptrFrameLayout);
            recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        }
    }

    @Override
    protected void onFirstUserVisible() {
        // Loading waits until the user first sees this page.
        if(ptrFrameLayout!=null)
            ptrFrameLayout.autoRefresh();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new ReplyAdapter3(this,0);
        adapter.setFromMaster(isOtherUser);
        adapter.hideFooter();
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                // Positions past the loaded data are ignored.
                if (position < adapter.getData().size()) {
                    SmAskReplyJson smAskReplyJson = adapter.getData().get(position);
                    // Kind 1 opens the question detail screen; any other kind opens the
                    // information screen, both keyed by smAskQuestionId.
                    if (smAskReplyJson.getKind() == 1){
                        Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                        intent.putExtra("smAskQuestionId", smAskReplyJson.getSmAskQuestionId());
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
    public void loadData(final int page) {
        // Asks for the given page of userId's replies with 2 as the third argument;
        // unShowDefaultMessage is applied to the callback before it is passed.
        NetManagers.getModeImpl().getMyReplys30(page, userId
                , 2, new ResultUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleReplies((String) o);
            }

            public void handleReplies(String string) {
                // A null or data-less body goes to onError and leaves the current rows untouched.
                if (string == null || !StringUtils.HasData(string)) {
                    onError(new ReturnJsonCodeException("没有数据"));
                    return;
                } else {
                    if(adapter==null)
                        initRecyclerView();
                    // Page 0 clears before parsing, so a first page that parses to an empty list
                    // ends with an empty adapter and an onError call; e.g. 5 rows shown, a refresh
                    // returns [] → 0 rows and the error state.
                    if(page==0)
                        adapter.cleanData();
                    List<SmAskReplyJson> replyList = GsonSingleton.getInstance().fromJson(string, new TypeToken<List<SmAskReplyJson>>() {
                    }.getType());
                    if(replyList==null||replyList.size()==0){
                        onError(new ReturnJsonCodeException("没有数据"));
                        return;
                    }
                    // Later pages append, so page 2 after page 1 shows the rows of both.
                    adapter.addDataList(replyList);
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onRefresh2() {
        if(ptrFrameLayout!=null)
            ptrFrameLayout.autoRefresh();
    }
}
