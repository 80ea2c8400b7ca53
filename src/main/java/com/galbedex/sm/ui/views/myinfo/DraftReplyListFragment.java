/*
 * Lists the reply drafts stored in the local ReplyTempBean table and lets the host activity delete
 * a checked selection of them. A GenericOrmDao over that table is built when the views are set up,
 * then serves both the full-table read in loadData(0) and the deletes. loadData fills replyList
 * and posts message 0 or 1, and the handler fills the adapter or shows the empty state after
 * loadData returns. The LoadingView methods act as hooks from the host: setLoading switches edit
 * mode and showLoading asks to delete the checked rows, after which the table is read again.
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

import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.ReplyTempBean;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.ReplyTempAdapter;
import com.galbedex.sm.ui.view.LoadingView;
import com.galbedex.sm.ui.views.information.QuesAndInformationReplyActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DraftReplyListFragment extends BaseListFragment  implements LoadingView {
    /**
     * Last list read from the table; message 0 copies it into the adapter.
     */
    private List<ReplyTempBean> replyList;
    private ReplyTempAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Built in initViewsAndEvents; loadData and the delete dialog both go through it.
     */
    private GenericOrmDao<ReplyTempBean> dao;

    /**
     * Message 0: replyList holds rows to show; message 1: the table is empty. Posting defers the
     * UI change until loadData and onLoadDataCompleted have run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 0){
                if(getLoadingViewManager()!=null)
                    getLoadingViewManager().dismiss();
                // Appends, which is why loadData clears an existing adapter before posting message
                // 0.
                adapter.addDataList(replyList);
                adapter.notifyDataSetChanged();
            }
            else if(msg.what == 1){
                if(getLoadingViewManager()!=null)
                    getLoadingViewManager().loading_empty("没有保存的回复内容");
            }
            return false;
        }
    });

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRVAdapter initAdapter() {
        adapter = new ReplyTempAdapter(getContext());
        adapter.unShowFooterView();
        adapter.setItemClickListener(new BaseRVAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                // The saved reply is not passed whole: its fields are copied into separate extras,
                // with intentType 1, for the reply screen to rebuild the draft.
                ReplyTempBean replyTempBean = adapter.getData().get(position);
                Intent intent = new Intent(getContext(), QuesAndInformationReplyActivity.class);
                intent.putExtra("intentType",1);
                intent.putExtra("parentsId",replyTempBean.getParentsId());
                intent.putExtra("appUserId",replyTempBean.getAppUserId());
                intent.putExtra("userName",replyTempBean.getUserName());
                intent.putExtra("stId",replyTempBean.getStId());
                intent.putExtra("toappuser",replyTempBean.getToappuser());
                intent.putExtra("content",replyTempBean.getContent());
                // Request code 101 triggers a reload in onActivityResult whatever the result code.
                startActivityForResult(intent, 101);
            }
        });
        return adapter;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        try {
            // Must run before loadData(0) below, which reads through dao; if getting the table DAO
            // throws, the exception is only printed.
            dao = new GenericOrmDao<>(getHelper().getReplyTempBeanDao());
        } catch (SQLException e) {
            e.printStackTrace();
        }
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
        // The whole table is read at page 0; later pages have nothing more to fetch and only close
        // the footer or report the empty state.
        if(page==0){
            try {
                replyList = dao.queryAll();
                if(replyList!=null&&replyList.size()>0){
                    // The first load creates the recycler view and adapter; on reloads the old
                    // rows are cleared so appending replyList does not duplicate them.
                    if(adapter==null)
                        initRecyclerView();
                    else
                        adapter.cleanData();
                    handler.sendEmptyMessage(0);
                }else{
                    // No rows: clear and redraw at once, then message 1 shows the empty state.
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
            // With rows present, or no loading view available, only the footer is closed;
            // otherwise the message goes through loading_failed.
            if(adapter!=null&&(!adapter.getData().isEmpty()||getLoadingViewManager()==null)){
                adapter.showFooterLoadCompleted();
            }else
                getLoadingViewManager().loading_failed("没有任何提问");
        }
    }

    @Override
    public void setLoading(boolean b) {
        // Switches the adapter's edit mode on or off; does nothing before the adapter exists.
        if(adapter!=null){
            adapter.setEditMode(b);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showLoading() {
        // Only opens the confirmation; nothing is deleted until the user confirms.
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
                    // Each key is a position in the adapter's list. Deleting only touches the
                    // table, so the list does not shift during the loop, and a position at or past
                    // its size is skipped; e.g. keys {1, 5} over 3 rows delete only row 1.
                    for(Integer key:checkedPositions.keySet()){
                        int position = key;
                        if(adapter.getData().size()>position)
                            dao.delete(adapter.getData().get(position));
                    }
                    Toast.makeText(getContext(),"删除成功！",Toast.LENGTH_SHORT).show();
                    // Edit mode is ended in the adapter and in the host activity, which the cast
                    // requires to be a MyNewDraftBoxActivity, and then the list is rebuilt from
                    // the table.
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                    ((MyNewDraftBoxActivity)getActivity()).exitEditMode();
                    loadData(0);
                } catch (SQLException e) {
                    // A failed delete leaves earlier deletions in place and skips the toast, mode
                    // change and reload.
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
        // Closing the reply screen opened from a draft re-reads the table so the list matches it.
        if(requestCode==101){
            loadData(0);
        }
    }
}
