/*
 * Shows the question drafts saved in the local database and lets the host activity delete a
 * checked selection of them. loadData(0) reads the drafts into questionList, prepares or clears
 * the adapter, then posts a message to the handler. The handler fills the adapter or shows the
 * empty state once loadData has returned. The LoadingView methods act as hooks from the host:
 * setLoading toggles the adapter's edit mode and showLoading opens the delete confirmation for the
 * checked rows. Returning from a draft and a successful delete both end in loadData(0), so the
 * list is re-read from the database rather than edited in place.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.SmAskQuestionJson;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.DraftQuestionAdapter;
import com.galbedex.sm.ui.view.LoadingView;
import com.galbedex.sm.ui.views.ques.QuesAskActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 可选择删除内容的草稿箱
 */
public class DraftQuestionListFragment extends BaseListFragment  implements LoadingView {
    /**
     * Rows behind the adapter; the item click indexes this same list, which matches because
     * message 0 fills the adapter from exactly this list.
     */
    private List<SmAskQuestionJson> questionList;
    private DraftQuestionAdapter adapter;
    RecyclerView recyclerView;

    /**
     * Message 0 means drafts were found and sit in questionList; message 1 means there are none.
     * Posting defers the UI change until loadData has finished and called onLoadDataCompleted.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0){
                if(getLoadingViewManager()!=null)
                    getLoadingViewManager().dismiss();
                // addDataList appends, so loadData must clear an existing adapter before posting
                // 0, or every reload would duplicate the rows.
                adapter.addDataList(questionList);
                adapter.notifyDataSetChanged();
            }
            else if(msg.what == 1){
                if(getLoadingViewManager()!=null)
                    getLoadingViewManager().loading_empty("您还没有保存过提问！");
            }
            return false;
        }
    });

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new DraftQuestionAdapter(getContext(),handler);
        adapter.unShowFooterView();
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                Intent intent = new Intent(getContext(), QuesAskActivity.class);
                // The draft goes whole as a Serializable extra; request code 101 makes
                // onActivityResult reload the list when the editor returns, whatever its result
                // code.
                intent.putExtra("SmAskQuestionJson", (Serializable) questionList.get(position));
                startActivityForResult(intent, 101);
                getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        return adapter;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        setPtrFrameLayout((PtrFrameLayout) view.findViewById(R.id.refresh_layout));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        loadData(0);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void loadData(int page) {
        // All drafts are read at once, so only page 0 queries; any later page just closes the
        // footer or shows the empty message.
        if(page==0){
            try {
                // Reads the drafts whose status is -1; an SQLException is only printed, leaving
                // questionList unchanged with no handler message, while onLoadDataCompleted still
                // runs.
                questionList = DaoManager.getSmAskQuestionJsonDao(getContext()).queryQuestionsByStatus(getHelper().getSmAskQuestionJsonDao(),-1);
                if(questionList!=null&&questionList.size()>0){
                    // The first load creates the recycler view and adapter; later loads clear the
                    // adapter so message 0 can append the fresh list.
                    if(adapter==null)
                        initRecyclerView();
                    else
                        adapter.cleanData();
                    handler.sendEmptyMessage(0);
                }else {
                    // With no drafts left the old rows are cleared and redrawn at once, then
                    // message 1 shows the empty state.
                    if(adapter!=null){
                        adapter.cleanData();
                        adapter.notifyDataSetChanged();
                    }
                    handler.sendEmptyMessage(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onLoadDataCompleted();
        }else{
            // The footer is closed when the adapter holds rows, or when there is no loading view
            // for the empty message; otherwise the empty message is shown.
            if(adapter!=null&&(!adapter.getData().isEmpty()||getLoadingViewManager()==null)){
                adapter.showFooterLoadCompleted();
            }else
                getLoadingViewManager().loading_empty("没有任何提问");
        }
    }

    @Override
    public void setLoading(boolean b) {
        // true turns the adapter's edit mode on and false turns it off; before the adapter exists
        // the call does nothing.
        if(adapter!=null){
            adapter.setEditMode(b);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading() {
        // Nothing is deleted here; the checked positions are only handed to the confirmation
        // dialog.
        if(adapter!=null)
            showDeleteConfirmDialog(adapter.getCheckedPositions());
    }

    private void showDeleteConfirmDialog(final Map<Integer, Integer> checkedPositions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.tip));
        builder.setMessage("是否删除当前提问？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    // Keys are adapter positions. Rows are deleted only from the database, not
                    // from the adapter's list, so positions do not shift during the loop; e.g.
                    // checked {0, 2} over [A, B, C] deletes A and C, and the reload then shows
                    // [B].
                    for(Integer key:checkedPositions.keySet()){
                        int position = key;
                        DaoManager.getSmAskQuestionJsonDao(getContext()).delete(getHelper().getSmAskQuestionJsonDao(),adapter.getData().get(position));
                    }
                    Toast.makeText(getContext(),"删除成功！",Toast.LENGTH_SHORT).show();
                    // Edit mode is left in the adapter and in the host activity, which the cast
                    // requires to be a MyNewDraftBoxActivity, before the list is re-read.
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    ((MyNewDraftBoxActivity)getActivity()).exitEditMode();
                    loadData(0);
                } catch (SQLException e) {
                    // If a delete throws, drafts deleted before it stay deleted, but the toast,
                    // mode change and reload are skipped.
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_right), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor opened by a draft click uses 101, so its return triggers a re-read of
        // the drafts.
        if(requestCode==101){
            loadData(0);
        }
    }
}
