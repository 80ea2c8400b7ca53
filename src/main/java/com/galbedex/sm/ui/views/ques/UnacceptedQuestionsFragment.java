/*
 * Shows a user's not-yet-accepted questions with its own paging. Initial setup and pull-to-refresh
 * call refresh, which resets pageIndex to 0 and requests page 0, while scrolling near the end
 * calls loadNextPage to request the following page. One shared callback serves both: it reads
 * pageIndex to decide whether the response replaces the list or is appended. Its onComplete clears
 * the scroll listener's loading flag and ends the pull-to-refresh animation. questions mirrors the
 * items held by QuizAdapter, and pageIndex is the last page requested.
 */
package com.galbedex.sm.ui.views.ques;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.PtrSmLoadingHeader;
import com.galbedex.base.views.widget.simplelistener.AutoLoadMoreScrollListener;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.QuizAdapter;
import com.galbedex.sm.ui.view.RefreshCallback;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class UnacceptedQuestionsFragment extends BaseFragment implements RefreshCallback {
    private String tag = "UserUnAcceptQuesFragment";
    private RecyclerView recyclerView;
    /**
     * Holds all loaded items; it is reset on a first-page load and grown by each later page, and
     * loadNextPage treats it being empty as nothing loaded yet.
     */
    private List<SmAskQuestionJson> questions;
    private int userId;
    private QuizAdapter adapter;
    private PtrFrameLayout ptrLayout = null;

    private AutoLoadMoreScrollListener scrollListener;
    /**
     * Index of the page most recently requested; the shared callback reads it to pick replace or
     * append, so it must be set before each request is sent.
     */
    private int  pageIndex;
    /**
     * 最近一次加载的下一页数据
     */
    List<SmAskQuestionJson> pageItems = new ArrayList<SmAskQuestionJson>();

    /**
     * Created with the fragment and reused for every request. Its onComplete uses adapter,
     * scrollListener and ptrLayout, so it must not be handed to NetManagers before
     * initViewsAndEvents has assigned them.
     */
    ResultUICallback<String>  callback = new ResultUICallback<String>(this){
        public void handleResponse(String response) {
            // Page 0 or below means a fresh load, so the response replaces both questions and the
            // adapter's rows.
            if(pageIndex<=0){
                if (response != null && StringUtils.HasData(response)) {
                    questions = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<SmAskQuestionJson>>() {
                    }.getType());
                    // A non-empty body that still parses to null is reported through onError
                    // without touching the rows.
                    if (questions == null) {
                        onError(new ReturnJsonCodeException("没有数据"));
                        return;
                    }
                    adapter.cleanData();
                    adapter.addDataList(questions);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page resets questions too, so the next scroll-triggered
                    // loadNextPage starts again at page 0.
                    questions = new ArrayList<SmAskQuestionJson>();
                    adapter.cleanData();
                    adapter.notifyDataSetChanged();
                    // The page's root (a LinearLayout) gets no loading view, so the list's footer
                    // says it has nothing.
                    adapter.setNoDataMsg("暂时没有待解答提问");
                    adapter.showFooterNoData();
                }
            }else{
                if (response != null && StringUtils.HasData(response)) {
                    pageItems = GsonSingleton.getInstance().fromJson(response, new TypeToken<List<SmAskQuestionJson>>() {
                    }.getType());
                    // As on the first page, a null parse goes to onError and leaves questions and
                    // rows unchanged.
                    if (pageItems == null) {
                        onError(new ReturnJsonCodeException("没有数据"));
                        return;
                    }
                    // New items go into both questions and the adapter, so the size check in
                    // loadNextPage matches what is shown.
                    questions.addAll(pageItems);
                    adapter.addDataList(pageItems);
                    adapter.notifyDataSetChanged();
                }else {
                    // Stepping pageIndex back makes the next loadNextPage ask for the same page
                    // again; for example, if page 3 comes back empty, pageIndex returns to 2 and
                    // the next scroll requests 3.
                    if(pageIndex!=0){
                        pageIndex --;
                    }
                    Toast.makeText(UnacceptedQuestionsFragment.this.getContext(),"无更多数据",Toast.LENGTH_SHORT).show();
                    adapter.showFooterLoadCompleted();
                }
            }
        }

        @Override
        public void onNext(String t) {
            handleResponse(t);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Clearing the flag lets the scroll listener trigger another load.
            scrollListener.setLoadingData(false);
            // ptrLayout is looked up even when refresh is disabled, so this call is made in both
            // cases.
            ptrLayout.refreshComplete();
            if (UnacceptedQuestionsFragment.this.getLoadingViewManager() != null ){
                // The loading view is dismissed only when the adapter holds rows; with an empty
                // list it is left as is.
                if(!adapter.getData().isEmpty()) {
                    UnacceptedQuestionsFragment.this.getLoadingViewManager().dismiss();
                }
            }

        }
    };

    public static UnacceptedQuestionsFragment newInstance(int userId, boolean supportRefresh) {
        UnacceptedQuestionsFragment fragment = new UnacceptedQuestionsFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        args.putBoolean("refresh",supportRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here in onCreate rather than in initViewsAndEvents, with -1 as the
        // fallback user id.
        userId = getArguments().getInt("userId", -1);
        questions = new ArrayList<SmAskQuestionJson>();
    }

    @Override
    public int getLayoutID() {
        return R.layout.index_data_layout;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().setDefaultMessage("没有未采纳的提问");
            getLoadingViewManager().loading();
        }
        ptrLayout = view.findViewById(R.id.id_swipe_ly);
        // Without the refresh flag, no header or PtrHandler is installed here.
        if(getArguments().getBoolean("refresh",true)){
            initPtrLayout(ptrLayout);
        }
        recyclerView = view.findViewById(R.id.rv);
        adapter = new QuizAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The footer stays hidden until a load-more starts or a response reports no data.
        adapter.hideFooter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // loadMoreData shows the loading footer before requesting; the callback changes the footer
        // only when a response is empty.
        scrollListener = new AutoLoadMoreScrollListener(getActivity()) {
            @Override
            protected void loadMoreData() {
                adapter.showFooterLoading();
                loadNextPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                SmAskQuestionJson question = (SmAskQuestionJson) adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("SmAskQuestionJson",question);
                startActivity(intent);
            }
        });
        // Starts the first-page request once every view the callback touches exists.
        refresh();
    }


    private void initPtrLayout(PtrFrameLayout ptrFrameLayout)
    {
        // The header is both the header view and a UI handler, so it receives pull-progress
        // events.
        PtrSmLoadingHeader header = new PtrSmLoadingHeader(getContext());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setBackgroundResource(R.color.color_loading_bg);
        // A resistance of 1.7 makes the header move slower than the finger, and a refresh needs a
        // pull of 1.2 times the header height.
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        // With pull-to-refresh false, the refresh starts when the finger is released past that
        // distance rather than while still pulling.
        ptrFrameLayout.setPullToRefresh(false);

        // Keeps the header visible until refreshComplete is called in the callback's onComplete.
        ptrFrameLayout.setKeepHeaderWhenRefresh(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the content cannot be scrolled further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }
    public void loadFirstPage(){
        // Does not touch pageIndex, so refresh sets it to 0 first so that the callback replaces
        // the list.
        NetManagers.getModeImpl().getMyAsks(userId, 0, 1, callback);
    }


    private void loadNextPage() {
        // With nothing loaded, the request is page 0, which the callback treats as a fresh load;
        // otherwise it asks for the next index, e.g. 0 becomes 1 after the first page.
        if(this.questions == null || questions.size() == 0){
            pageIndex = 0;
        }else {
            pageIndex = pageIndex+1;
        }
        NetManagers.getModeImpl().getMyAsks(userId, pageIndex, 1, callback);
    }

    public void refresh() {
        pageIndex=0;
        loadFirstPage();
    }

    @Override
    public void onRefresh2() {
        // ptrLayout is null until initViewsAndEvents runs, so early calls are ignored.
        if (ptrLayout != null) {
            refresh();
        }
    }
}
