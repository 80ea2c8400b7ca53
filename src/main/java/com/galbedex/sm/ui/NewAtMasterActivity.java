/*
 * Loads a list of users from a remote JSON call, shows it with a blank footer under the rows, and
 * lets the user add them to or remove them from NewAskAtActivity.instance.selectedUsers, the same
 * @ selection that NewAtFansActivity edits. initViewsAndEvents must run before loadMasters, since
 * it creates the list, the progress view and the adapter. A click toggles one user, with at most
 * three picks, and flips that row's entry in the adapter's checkedStates. handler is used to post
 * the delayed load.
 */
package com.galbedex.sm.ui;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.dao.entity.UserBase;
import com.galbedex.base.dao.entity.UserFriends;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.AtMasterAdapter;

import java.util.ArrayList;

//@大神
public class NewAtMasterActivity extends BaseActivity {
    private ListView listView ;

    /**
     * Parsed from JSON in loadMasters. Click positions index straight into it.
     */
    private ArrayList<UserSystem> masters ;

    private RelativeLayout progressLayout  ;  //加载进场条
    private AtMasterAdapter adapter ;
    /**
     * This class assigns it in initViewsAndEvents and never clears it here.
     */
    public static NewAtMasterActivity instance ;

    /**
     * 处理结果
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    String result = (String) msg.obj;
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
        listView  = (ListView) findViewById(R.id.listView) ;
        View footer = new View(this) ;
        DisplayMetrics dm = getResources().getDisplayMetrics() ;
        // A blank footer 60 dp tall. With density 2.0, for example, it is (int)(60*2.0) = 120 px.
        // It adds a row after the last item, which the click handler must skip.
        footer.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,(int)(60*dm.density)));
        listView.addFooterView(footer);

        progressLayout = (RelativeLayout) findViewById(R.id.progressView) ;

        adapter = new AtMasterAdapter(this) ;
        listView.setAdapter(adapter);

        setupItemClick();

    }
    /**
     * Runs 100 ms later on handler and fetches only while masters is null or empty. Unlike
     * NewAtFansActivity, it does not check for a logged-in user first.
     */
    public void loadMasters(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if((masters==null||masters.size()==0)){
                    progressLayout.setVisibility(View.VISIBLE);
                    NetManagers.getModeImpl().getLzzj(getLoginUser(),new ResultUICallback() {
                        @Override
                        public void onNext(Object o) {
                            handleMasters((String)o);
                        }

                        public void handleMasters(String result){
                            if(result!=null&&StringUtils.HasData(result)){
                                // A TypeToken carries the generic ArrayList<UserSystem> type to
                                // Gson, because a plain class literal cannot express it.
                                masters = GsonSingleton.getInstance().fromJson(result, new TypeToken<ArrayList<UserSystem>>(){}.getType());
                                adapter.setData(masters);
                                adapter.notifyDataSetChanged();
                            }else{
                                // An empty response is reported through onError as a
                                // ReturnJsonCodeException.
                                onError(new ReturnJsonCodeException("没有数据"));
                            }
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } , 100) ;

    }

    private void setupItemClick(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits at position adapter.getCount(). With 5 users, tapping the
                // footer gives position 5, equal to the count, so it returns before masters.get
                // would go out of range.
                if(position>=adapter.getCount()){
                    return ;
                }
                UserSystem uf = masters.get(position) ;
                AtMasterAdapter.ViewHolder holder = (AtMasterAdapter.ViewHolder) view.getTag();
                boolean currentChecked = holder.checkBox.isChecked() ;
                if(currentChecked){
                    removeAt(uf);
                }else{
                    // With three users already selected, the click shows a toast and changes
                    // nothing.
                    if(NewAskAtActivity.instance!=null&&NewAskAtActivity.instance.selectedUsers!=null&&NewAskAtActivity.instance.selectedUsers.size()==3){
                        Toast.makeText(mContext , "只能@3位" , Toast.LENGTH_SHORT).show() ;
                        return ;
                    }
                    if(isAlreadyAt(uf)){
                        Toast.makeText(mContext , "已经@"+uf.getUserName()+"了!" , Toast.LENGTH_SHORT).show() ;
                        return ;
                    }
                    if(NewAskAtActivity.instance.selectedUsers==null){
                        NewAskAtActivity.instance.selectedUsers = new ArrayList<UserBase>() ;
                    }
                    NewAskAtActivity.instance.selectedUsers.add(uf);
                }
                // Flips the check state stored by position so the adapter redraws the row's
                // checkbox.
                adapter.checkedStates.put(position , !currentChecked);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 移除选择@的用户
     */
    private void removeAt(UserSystem uf){
        // Removes the first entry with a matching user id. The break keeps the loop from reading
        // past the shrunken list, because size was cached before the loop.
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
    private boolean isAlreadyAt(UserSystem uf){
        // Linear scan by user id with ==. It returns false when no selection list exists.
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
