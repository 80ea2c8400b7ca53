/*
 * Lists the signed-in user's withdrawal records and this month's withdrawn gold on a
 * pull-to-refresh list. On page one, loadData sends two independent requests. The records come
 * back as JSON, are parsed with Gson into PointHistory items and replace the adapter's data. The
 * month total fills the tip line. Any later page ends the load at once.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbedex.base.dao.json.bean.PointHistory;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

/**
 * 提现记录: the login user's withdrawal records (getCashRecords) and this month's withdrawn total
 * (getCashSumMonth). The server returns all records at once, so there is only one page.
 */
public class MentionRecordActivity extends BaseListActivity {

    private TextView recordTipView;
    private RecyclerView recyclerView;
    private LinearLayout messageLayout;
    private MentionRecordAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.mentionrecord;
    }

    @Override
    protected void initViewsAndEvents() {
        recordTipView = (TextView) findViewById(R.id.record_txt);
        recyclerView = (RecyclerView) findViewById(R.id.record_list);
        messageLayout = (LinearLayout) findViewById(R.id.msg_linear);
        ((TextView) findViewById(R.id.tv_topbar_title)).setText("提现记录");
        findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The refresh frame is handed to the base class before initRecyclerView, and the first
        // load is started directly rather than waiting for a pull.
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.refresh));
        initRecyclerView();
        loadData(getDefaultPageOne());
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        // Kept in a field so the callbacks below clear and fill the same adapter the base list
        // shows.
        adapter = new MentionRecordAdapter();
        adapter.hideFooter();
        return adapter;
    }

    @Override
    protected void loadData(final int page) {
        // This check runs on every load, including a pull to refresh, not only when the screen
        // opens.
        if (getLoginUser() == null) {
            finish();
            return;
        }
        if (page != getDefaultPageOne()) {
            // Everything came with the first page.
            onLoadDataCompleted();
            return;
        }
        int uid = getLoginUser().getUserId();
        NetManagers.getModeImpl().getCashRecords(uid, new ResultUICallback<String>(this) {
            @Override
            public void onNext(String json) {
                // The TypeToken carries the List<PointHistory> element type to Gson, which could
                // not recover it from a plain List class.
                List<PointHistory> list = GsonSingleton.getInstance().fromJson(json,
                        new TypeToken<List<PointHistory>>() {
                        }.getType());
                // Cleared before the result is checked, so a refresh that finds no records also
                // removes the old ones.
                adapter.cleanData();
                if (list != null && !list.isEmpty()) {
                    messageLayout.setVisibility(View.VISIBLE);
                    adapter.addDataList(list);
                } else {
                    // An empty or null list is reported to onError as an exception carrying the
                    // message 没有提现记录.
                    onError(new ReturnJsonCodeException("没有提现记录"));
                }
            }
        }.unShowDefaultMessage());
        NetManagers.getModeImpl().getCashSumMonth(uid, new ResultUICallback<String>(this) {
            @Override
            public void onNext(String sum) {
                // The literal text "null" is treated like a missing value. Example: "120" shows
                // 本月已提现：120金币, and "null" shows 0金币.
                recordTipView.setText("本月已提现：" + (sum == null || "null".equals(sum) ? "0" : sum) + "金币");
                recordTipView.setVisibility(View.VISIBLE);
            }
        }.unShowDefaultMessage());
    }

    private class MentionRecordAdapter extends BaseRVAdapter<PointHistory> {

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
            PointHistory record = getData().get(position);
            ((SparseArrayViewHolder) holder).setText(R.id.recordtime_txt, record.getDates())
                    .setText(R.id.recordcontent_txt, record.getMsg())
                    .setText(R.id.record_fc_txt, Math.abs(record.getGold()) + "金币");
        }
    }
}
