/*
 * Shows a selectable list of test users and lets the user delete one with a long press. Tapping a
 * row stores its index in selectedPosition and rebinds every row, so only the selected row's text
 * is disabled. A long press opens a one-entry menu and then a confirmation dialog. A user with no
 * testuserid is taken off the list at once. A user with an id triggers a server request;
 * DeleteResponseCallback stores the response body and removes the row and the stored record only
 * when that body is "1". Both paths end in removeItem, which keeps selectedPosition in range and
 * reports it to the OnPositionChangedListener.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.SmApplication;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;

import java.io.IOException;

public class BeTestedUserAdapter extends BaseRVAdapter<TestUser> {
    private Context context;
    /**
     * Index of the selected row. It starts at 0, and removeItem sets it back to 0 when it no
     * longer points at a row that is still in the list.
     */
    private int selectedPosition = 0;
    /**
     * Kept in a field so that DeleteResponseCallback can dismiss it when the request finishes.
     */
    private SmProgressDialog progressDialog;
    private OnPositionChangedListener listener;

    /**
     * Account whose user id is sent with the delete request. It is separate from the TestUser
     * parameters that are also named user in confirmDelete and in the callback.
     */
    private UserSystem user;

    public BeTestedUserAdapter(Context context, UserSystem user){
        this.context = context;
        this.user = user;
        unShowFooterView();
        setItemClickListener(new OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int position) {
                // The whole list is rebound so that the previously selected row enables its text
                // again, not only the newly tapped row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ques_ask_be_tested_user, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, int viewType) {
        SparseArrayViewHolder holder = (SparseArrayViewHolder) viewHolder;
        TextView tv = (TextView) holder.getView(R.id.tv_user);

        final TestUser testUser = getData().get(position);
        if(testUser!=null){
            // A sex value of "1" picks one label, and any other value, including null, picks the
            // other. The four values fill the be_tested_user_item format in order: name, sex,
            // birth place, birth time.
            tv.setText(String.format(context.getResources().getString(R.string.be_tested_user_item),
                    testUser.getRealname(), "1".equals(testUser.getSex()) ? "男" : "女", testUser.getBirthaddress(), testUser.getBirthtime()));
            // Disabled text marks the selected row. Every other row is enabled explicitly because
            // a recycled view may still be disabled from its earlier row.
            if (position == selectedPosition)
                tv.setEnabled(false);
            else
                tv.setEnabled(true);

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The menu has a single entry, so the which argument is not checked.
                    new AlertDialog.Builder(context).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The position captured when this row was bound is the one passed on,
                            // and later the one removed from the list.
                            confirmDelete(testUser,position);

                        }
                    }).show();


                    return true;
                }
            });

        }

    }


    private void confirmDelete(final TestUser user,final int position) {


        new SmDefaultDialog.Builder(getContext())
                .setMessage("确定要删除该被测对象吗?")
                .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        final Integer testuserid = user.getTestuserid();
                        // A null id takes the local path: no request is sent and the row is
                        // removed at once.
                        if (testuserid == null) {
                            // 未上传的被测对象只在本地删除
                            Toast.makeText(context, "被测对象删除成功", Toast.LENGTH_SHORT).show();
                            if (NetManagers.getTestUserManager().checkTestUserExists(user)) {
                                com.orhanobut.logger.Logger.t("test").d("本地被测对象删除成功");
                            }
                            removeItem(position);

                        }else{
                            // The dialog is stored in the adapter field so the callback can close
                            // it after the request ends.
                            progressDialog = new SmProgressDialog.Builder(getContext()).setMessage("请稍等...").show();
                            // The account's user id and the test user's id are sent through
                            // fetchTestUsers. The DeleteResponseCallback carries the TestUser and
                            // its row position so the finish step can remove the right record and
                            // row.
                            NetManagers.getTestUserManager().fetchTestUsers(getContext(), BeTestedUserAdapter.this.user.getUserId(),
                                    testuserid.intValue(), new DeleteResponseCallback(user, position));
                        }
                    }
                }).show();

    }

    private class DeleteResponseCallback extends ApiCallback {
        private String result;
        private TestUser user;
        private int position;

        @Override
        public void _onResponse(okhttp3.Call call, Object response) throws IOException {
            // The body is only stored here; the toast and the list change wait until _onFinished.
            saveResult(call, (String) response);
        }

        private DeleteResponseCallback(TestUser user, int position) {
            this.user = user;
            this.position = position;
        }

        public void saveResult(okhttp3.Call call, String json) throws IOException {

            result = json;

        }

        @Override
        public void _onFinished() {
            super._onFinished();
            if(progressDialog != null)
                progressDialog.dismiss();

            // Success requires the body to be exactly "1". If _onResponse never stored a body,
            // result is null and the failure toast is shown.
            if("1".equals(result)){
                Toast.makeText(context,"被测对象删除成功",Toast.LENGTH_SHORT).show();
                // On success, the stored record is removed by its id before the row is taken out
                // of the list.
                NetManagers.getTestUserManager().removeTestUser(SmApplication.getHelper(), user.getTestuserid().intValue());

                removeItem(position);
            } else
                Toast.makeText(getContext(),"被测对象删除失败,请重试",Toast.LENGTH_SHORT).show();

        }
    }


    private void removeItem(int position) {
        // Selection is reset when the removed row was the selected one or the old index now falls
        // past the end. Example: with 3 rows and selection at 2, removing index 2 leaves 2 rows,
        // so the selection becomes 0. Removing index 0 instead leaves the selection at 2, which is
        // not below the new size 2, so it also becomes 0.
        getData().remove(position);
        if(selectedPosition == position || selectedPosition>=getData().size())
            setSelectedPosition(0);
        notifyDataSetChanged();

        // The listener receives the selection as it stands after the reset, so it may differ from
        // the removed position.
        if(listener!=null)
            listener.onPositionChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener){
        this.listener = listener;
    }

    public interface OnPositionChangedListener{
        void onPositionChanged(int position);
    }
}
