/*
 * A BackgroundTask that syncs test users for the logged-in user: doSomethingBackground calls
 * syncTestUsers, and onNext passes the resulting list to an optional TestUsersListener. The
 * fragment or activity that built the task supplies the database helper and the user. The list
 * given to the constructor is what gets returned and reported.
 */
package com.galbedex.sm.listeners;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.BackgroundTask;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 测对象同步任务，将远程获取的数据与本地数据库进行同步
 */

public class TestUserSyncTask extends BackgroundTask {

    private BaseFragment fragment;
    private BaseActivity activity;

    private List<TestUser> testUsers;

    public TestUserSyncTask(BaseFragment fragment, List<TestUser> testUsers){
        super(fragment);
        this.testUsers = testUsers;
        this.fragment = fragment;
    }

    public TestUserSyncTask(BaseActivity activity, List<TestUser> testUsers){
        super(activity);
        this.testUsers = testUsers;
        this.activity = activity;
    }

    @Override
    public Object doSomethingBackground() {
        return syncTestUsers();

    }
    @Override
    public void onNext(Object o) {
        saveTestUsersLocally((List<TestUser>) o);
    }

    /**
     * 同步列表，并回调给调用者
     */
    public List<TestUser> syncTestUsers(){
        UserSystem localUser;
        SmDbOpenHelper helper;
        // A fragment takes precedence over an activity; with neither set, the session's user and
        // the application helper are used.
        if(fragment!=null){
            helper = fragment.getHelper();
            localUser = fragment.getLoginUser();
        }else if(activity!=null){
            helper = activity.getHelper();
            localUser = activity.getLoginUser();
        }else{
            localUser = UserSessionManager.getInstance().getUserSystem();
            helper = SmApplication.getHelper();
        }
        // Each test user that loadTestUsers returns for this user id is removed through
        // removeTestUser with the chosen helper; a null result skips this step.
        List<TestUser> list =  NetManagers.getTestUserManager().loadTestUsers(localUser.getUserId());
        if (list != null) {
            for (TestUser testUser : list) {
                NetManagers.getTestUserManager().removeTestUser(helper,testUser.getTestuserid());
                Logger.t("test").d("本地被测对象删除成功:" + testUser.toString());
            }
        }
        if (testUsers != null) {
            // Each test user supplied to the constructor is passed to validateTestUser, and only a
            // true result is logged.
            for (TestUser testUser : testUsers) {
                if(NetManagers.getTestUserManager().validateTestUser(testUser))
                    Logger.t("test").d("添加档案到本地成功:" + testUser.toString());
            }
        }
        return testUsers;
    }

    public void saveTestUsersLocally(List<TestUser> testUsers){
        Logger.t("test").d("test对象已保存本地（可能网络数据为空）");
        // setListener must be called before the result arrives, or the list goes nowhere.
        if(listener!=null)
            listener.onTestUsersReady(testUsers);
    }

    public interface TestUsersListener{
        void onTestUsersReady(List<TestUser> testUsers);
    }

    private TestUsersListener listener;

    public void setListener(TestUsersListener listener) {
        this.listener = listener;
    }
}
