/*
 * Shows a paged list of SmPayTest items in a three-column grid with pull-to-refresh, built on
 * BaseListActivity. initViewsAndEvents binds the views, hands the refresh layout to the base class
 * and asks for the first page. Each loadData call fetches one page through NetManagers. Its
 * callback writes into the CommentAdapter created by initAdapter, clearing the adapter first when
 * the page is 0.
 */
package com.galbedex.sm.ui.views.test;

import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galbedex.base.dao.entity.SmPayTest;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultListUICallback;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewSpace;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.CommentAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class CommentTestMoreActivity extends BaseListActivity {

    ImageButton backButton;

    TextView titleText;

    ImageButton rightButton;


    RecyclerView recyclerView;


    PtrFrameLayout refreshLayout;



    /**
     * Created in initAdapter. The loadData callback reads it and calls initRecyclerView first if
     * it is still null.
     */
    private CommentAdapter adapter;

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new CommentAdapter(this);
        adapter.unShowFooterView();//不显示加载
        return adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_list;
    }

    @Override
    protected void initViewsAndEvents() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        titleText = (TextView) findViewById(R.id.tv_topbar_title);
        rightButton = (ImageButton) findViewById(R.id.toolbar_right_ib);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setVisibility(View.GONE);
        titleText.setText("智能测试");
        // This must run after findViewById, because refreshLayout is null until then.
        setPtrFrameLayout(refreshLayout);

        // The first request is made only after every view reference is bound, since the callback
        // uses the adapter and the grid.
        loadData(getDefaultPageOne());
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // This is a grid with three columns per row, whatever the variable name suggests.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        if (recyclerView != null) {
            int lineColor = 0;
            // getColor(int, Theme) exists from API 23 (M). Older devices fall back to the
            // deprecated single-argument form, and both resolve the same line colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                lineColor = getResources().getColor(R.color.line_dd, null);
            else
                lineColor = getResources().getColor(R.color.line_dd);
            recyclerView.addItemDecoration(new RecyclerViewSpace(1, lineColor));
            recyclerView.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    protected void loadData(final int page) {
        // page is final so the anonymous callback can compare it when the response arrives.
        NetManagers.getModeImpl().getMorePayTest(page, new ResultListUICallback(this) {
            @Override
            public void onNext(Object o) {
                handleList((List<SmPayTest>) o);
            }

            public void handleList(List<SmPayTest> list) {
                if (adapter == null) initRecyclerView();
                // Page 0 replaces the list and any other page appends. For example, page 0 with 9
                // items leaves 9 rows, and page 1 with 9 more leaves 18.
                if (page == 0) adapter.cleanData();
                adapter.addDataList(list);
            }
        });

    }
}
