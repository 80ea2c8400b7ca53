/*
 * Shows a user's accepted questions as a list inside the shared list-fragment base. The user id
 * and whether pull-to-refresh is enabled arrive as fragment arguments, and initViewsAndEvents
 * starts the first request. loadData's callback parses the JSON array into SmAskQuestionJson items
 * and hands them to QuizAdapter. Tapping an item opens QuestionDetailActivity with that item, and
 * onRefresh2 lets a container reload the first page.
 */
package com.galbedex.sm.ui.views.ques;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.QuizAdapter;
import com.galbedex.sm.ui.view.RefreshCallback;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AcceptedQuestionsFragment extends BaseListFragment implements RefreshCallback {
    private RecyclerView recyclerView;
    private ArrayList<SmAskQuestionJson> questions;
    private int userId;
    private QuizAdapter adapter;

    /**
     * Both values are read back in initViewsAndEvents, where refresh defaults to true when it is
     * missing.
     */
    public static AcceptedQuestionsFragment newInstance(int userId, boolean supportRefresh) {
        AcceptedQuestionsFragment fragment = new AcceptedQuestionsFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putBoolean("refresh", supportRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // -1 is used when no userId argument was set, and it is sent to the server unchanged.
        userId = getArguments().getInt("userId", -1);
        questions = new ArrayList<SmAskQuestionJson>();
        // The loading view manager may be absent, so its use here is guarded.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setDefaultMessage("还没有任何已采纳的提问");
            getLoadingViewManager().loading();
        }
        PtrFrameLayout ptrLayout = view.findViewById(R.id.id_swipe_ly);
        recyclerView = view.findViewById(R.id.rv);
        // Pull-to-refresh is wired only when the flag is set; without it the list still loads once
        // below.
        if(getArguments().getBoolean("refresh",true)){
            setPtrFrameLayout(ptrLayout);
        }
        loadData(getDefaultPageOne());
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
        // adapter is kept in a field because the click listener and loadData read it after this
        // method returns.
        adapter = new QuizAdapter(getActivity());
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                // position indexes the adapter's current data, which loadData replaces or extends,
                // so the clicked item is whatever is shown at that row.
                SmAskQuestionJson question = (SmAskQuestionJson) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("SmAskQuestionJson",question);
                startActivity(intent);
            }
        });
        adapter.hideFooter();
        return adapter;
    }

    @Override
    protected void loadData(final int page) {
        // The third argument is 2 here, where UnacceptedQuestionsFragment passes 1 to the same
        // call. unShowDefaultMessage is applied to the callback before it is passed.
        NetManagers.getModeImpl().getMyAsks(userId, page, 2, new ResultUICallback<String>(this) {
            public void handleResponse(String response) {
                // adapter is set only in initAdapter, so if a response arrives while it is still
                // null, initRecyclerView runs before adapter is used below.
                if (adapter == null){
                    initRecyclerView();
                }

                // An empty body and a body that parses to null both end in onError with the same
                // exception, and the current rows are left untouched.
                if (response != null && StringUtils.HasData(response)) {
                    questions = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<SmAskQuestionJson>>() {}.getType());
                    if (questions == null) {
                        onError(new ReturnJsonCodeException("没有数据"));
                        return;
                    }

                    // Only page 0 clears the rows and any other page number appends; for example,
                    // page 1 after 10 rows gives those 10 plus the new ones.
                    if(page==0){
                        adapter.cleanData();
                    }
                    adapter.addDataList(questions);

                }else {
                    onError(new ReturnJsonCodeException("没有数据"));
                }
            }

            @Override
            public void onNext(String t) {
                handleResponse(t);
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onRefresh2() {
        // recyclerView is null until initViewsAndEvents has run, so a refresh before that is
        // ignored.
        if (recyclerView != null) {
            loadData(getDefaultPageOne());
        }
    }
}
