/*
 * Shows the logged-in user's friends so some of them can be picked for an @ mention, and keeps the
 * picks in NewAskAtActivity.instance.selectedUsers, a list that NewAtMasterActivity also edits.
 * initViewsAndEvents must run first, because it sets instance, loginUser, the views and the
 * adapter that loadFriends and the handler rely on. loadFriends fetches the friend list over the
 * network and shows it. A message with what 0 sent to handler instead searches the local friends
 * table for a string and shows the matches. Clicking a row adds that user to the shared selection
 * or removes them, with at most three picks, and flips the row's check state in the adapter.
 */
package com.galbedex.sm.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.AtFansAdapter;

import java.sql.SQLException;
import java.util.ArrayList;

//新@粉丝
public class NewAtFansActivity extends BaseActivity {
    private ListView listView ;
    /**
     * Set in initViewsAndEvents; while it is null, loadFriends does not fetch anything.
     */
    private UserSystem loginUser ;

    /**
     * Filled only by loadFriends.
     */
    private ArrayList<UserFriends> friends ;//好友

    /**
     * The list currently shown by the adapter. Item clicks index into it by list position.
     */
    private ArrayList<UserFriends> shownFriends ;

    private AtFansAdapter adapter ;
    private RelativeLayout progressLayout  ;  //加载进场条
    /**
     * This class assigns it in initViewsAndEvents and never clears it here.
     */
    public static NewAtFansActivity instance ;

    /**
     * 处理结果
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ArrayList<UserFriends> datas = null ;
            switch(msg.what){
                case 0:
                    try {
                        String result = (String) msg.obj;
                        // Searches the local friends table rather than the network. A SQLException
                        // is only printed, so the list stays as it was.
                        datas = (ArrayList<UserFriends>) DaoManager.getUserFriendsDao(NewAtFansActivity.this).searchFriends(getHelper().getUserFriendsDao() ,result);
                        if(datas!=null&&datas.size()>0){
                            adapter.setData(datas);
                            // Item clicks index into shownFriends, so it must point at the same
                            // list the adapter now holds, or positions would pick the wrong user.
                            shownFriends = datas ;

                            // The new adapter data carries no check marks, so users already chosen
                            // in NewAskAtActivity are marked again before redrawing.
                            if(NewAskAtActivity.instance!=null){
                                if(NewAskAtActivity.instance.selectedUsers!=null&&NewAskAtActivity.instance.selectedUsers.size()>0){
                                    adapter.markSelected(NewAskAtActivity.instance.selectedUsers);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty or null search result leaves the current list on screen.
                            Toast.makeText(mContext , "没有查询到您要找的粉丝！" , Toast.LENGTH_SHORT).show();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    break ;
            }
            return false;
        }
    }) ;

    @Override
    public int getLayoutId() {
        return R.layout.public_new_at ;
    }

    @Override
    protected void initViewsAndEvents() {
        instance = this ;
        loadLoginUser();

        progressLayout = (RelativeLayout) findViewById(R.id.progressView) ;
        listView  = (ListView) findViewById(R.id.listView) ;
        adapter = new AtFansAdapter(this) ;
        listView.setAdapter(adapter);
        setupItemClick();
    }
    private void loadLoginUser(){
        loginUser = getLoginUser() ;
    }

    /**
     * Posts the work 100 ms later on handler. It skips the fetch when friends already holds at
     * least one entry, so a repeat call after a successful load does nothing. It also skips the
     * fetch when loginUser is null.
     */
    public void loadFriends(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if((friends==null||friends.size()==0)){
                    if(loginUser!=null){
                        progressLayout.setVisibility(View.VISIBLE);
                        NetManagers.getModeImpl().getMyFs(loginUser.getUserId(), 0, loginUser, new ResultUICallback(NewAtFansActivity.this){
                            @Override
                            public void onNext(Object o) {
                                handleFriends((String)o);
                            }

                            public void handleFriends(String result){
                                // Parse failures are reported through onError. The progress view is hidden
                                // whether parsing succeeds or not.
                                if(StringUtils.HasData(result)){
                                    try {
                                        // Any exception while parsing or storing the result goes
                                        // to onError, which shows the failure toast.
                                        friends = DaoManager.getUserManagerSession().loadFriendsForUser(NewAtFansActivity.this, result, getHelper().getUserFriendsDao(), getHelper().getSyhcDao());
                                        adapter.setData(friends);
                                        shownFriends = friends ;
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onError(e);
                                    }
                                }else{
                                    // A result with no data counts as a failure.
                                    onError(new Throwable("获取失败"));
                                }

                                // Hides the progress view after a successful parse. On the failure
                                // paths onError has already hidden it.
                                progressLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                                progressLayout.setVisibility(View.GONE);
                            }
                        }.unShowDefaultMessage());
                    }
                }
            }
        }, 100);
    }

    private void setupItemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header or footer, so the click position maps directly onto
                // shownFriends.
                UserFriends uf = shownFriends.get(position);
                // The current state is read from the row's own checkbox, not from
                // adapter.checkedStates.
                AtFansAdapter.ViewHolder holder = (AtFansAdapter.ViewHolder) view.getTag();
                boolean currentChecked = holder.checkBox.isChecked() ;
                if(currentChecked){
                    removeAt(uf);
                }else{
                    // Refuses a fourth pick: with three users already selected, the click shows a
                    // toast and changes nothing.
                    if(NewAskAtActivity.instance!=null&&NewAskAtActivity.instance.selectedUsers!=null&&NewAskAtActivity.instance.selectedUsers.size()==3){
                        Toast.makeText(mContext , "只能@3位" , Toast.LENGTH_SHORT).show() ;
                        return ;
                    }
                    // Matches by user id, so a user picked on another screen counts as already
                    // chosen.
                    if(isAlreadyAt(uf)){
                        Toast.makeText(mContext , "已经@"+uf.getUserName()+"了!" , Toast.LENGTH_SHORT).show() ;
                        return ;
                    }
                    if(NewAskAtActivity.instance.selectedUsers==null){
                        NewAskAtActivity.instance.selectedUsers = new ArrayList<UserBase>() ;
                    }
                    NewAskAtActivity.instance.selectedUsers.add(uf);
                }
                // checkedStates is keyed by list position. After a search replaces the data, the
                // same position refers to a different user.
                adapter.checkedStates.put(position , !currentChecked);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 移除选择@的用户
     */
    private void removeAt(UserFriends uf){
        // Removes only the first entry whose user id matches. The break is needed because size was
        // read before the loop, and removing shifts the later items, so going on would step past
        // the end of the list.
        if(NewAskAtActivity.instance!=null&&NewAskAtActivity.instance.selectedUsers!=null&&NewAskAtActivity.instance.selectedUsers.size()>0){
            ArrayList<UserBase> list = NewAskAtActivity.instance.selectedUsers ;
            int size = list.size() ;
            for(int i=0 ; i<size ; i++){
                UserBase userBase = list.get(i) ;
                if(userBase.getUserId()==uf.getUserId()){
                    NewAskAtActivity.instance.selectedUsers.remove(i) ;
                    break ;
                }
            }
        }
    }

    /**
     * 是否已经@过了
     */
    private boolean isAlreadyAt(UserFriends uf){
        // Linear scan that compares user ids with ==. It returns false when there is no selection
        // list at all.
        if(NewAskAtActivity.instance!=null&&NewAskAtActivity.instance.selectedUsers!=null&&NewAskAtActivity.instance.selectedUsers.size()>0){
            ArrayList<UserBase> list = NewAskAtActivity.instance.selectedUsers ;
            int size = list.size() ;
            for(int i=0 ; i<size ; i++){
                UserBase userBase = list.get(i) ;
                if(userBase.getUserId()==uf.getUserId()){
                    return true;
                }
            }
        }

        return false;
    }
}
