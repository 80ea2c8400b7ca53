/*
 * Loads and syncs the signed-in user's data for a UserSelectView, with UserSessionManager as the
 * shared state. loadUser fetches the user by id and stores the result there before showing it.
 * checkInfoFilled sets the user's filled flag and moves the view to position 0 or 1.
 * loadMasterQuestionTypes returns the stored question types and starts a Qince load when none are
 * stored. loadTestUsers reads the current user from the session, pulls that user's test users and
 * hands them to TestUserSyncTask.
 */
package com.galbedex.sm.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.TestUser;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.exceptions.ReturnJsonCodeException;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.qince.Qince;
import com.galbedex.sm.listeners.TestUserSyncTask;
import com.galbedex.sm.ui.view.UserSelectView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UserPresenter extends BasePresenter<UserSelectView> {


    public void loadUser(UserSystem userSystem) {
        // A null user gets onLoadDataFailed and no request.
        if (userSystem == null) {
            if (getView() != null) {
                getView().onLoadDataFailed("未登录");
            }
            return;
        }
        NetManagers.getModeImpl().getUserById(userSystem.getUserId(), new ResultUICallback(getView()) {
            @Override
            public void onNext(Object data) {
                handleUser((UserSystem) data);
            }

            public void handleUser(UserSystem data) {
                if (data != null) {
                    // The session is updated before showUser, so it matches what the screen shows.
                    UserSessionManager.getInstance().saveUserSystem(data);
                    if (UserPresenter.this.getView() != null) {
                        UserPresenter.this.getView().showUser(data);
                    }
                }
            }
        }.unShowDefaultMessage());
    }


    public void checkInfoFilled(final UserSystem user) {
        NetManagers.getModeImpl().checkInfoIsFilled(user.getUserId(), new ResultUICallback() {
            @Override
            public void onNext(Object data) {
                handleCheckResult((ReturnJson) data);
            }

            public void handleCheckResult(ReturnJson data) {
                // A code of 1 sets isFilledInfo to 0 and position 0; other codes reaching onNext
                // change nothing.
                if (data.getCode() == 1) {
                    user.setIsFilledInfo(0);
                    if (UserPresenter.this.getView() != null) {
                        UserPresenter.this.getView().setPosition(0);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only a ReturnJsonCodeException sets isFilledInfo to 1 and position 1; other
                // errors leave the user and view as they were.
                if (e instanceof ReturnJsonCodeException) {
                    user.setIsFilledInfo(1);
                    if (UserPresenter.this.getView() != null) {
                        UserPresenter.this.getView().setPosition(1);
                    }
                }
            }

        }.unShowDefaultMessage());
    }

    public ArrayList<MasterQuestionType> loadMasterQuestionTypes(Qince.OrderTabsCallback callback) {
        // When nothing is stored, the load starts with the caller's callback and the stored value,
        // possibly still null, is returned at once.
        if (UserSessionManager.getInstance().getMasterQuestionTypes() == null)
            Qince.loadOrderTabList(callback);

        return UserSessionManager.getInstance().getMasterQuestionTypes();

    }

    /**
     * Load test users.
     *
     * @param fragment the fragment
     */
    public void loadTestUsers(final BaseFragment fragment) {
        // With no current user in the session, nothing is requested.
        if (UserSessionManager.getInstance().getUserSystem() != null) {
            NetManagers.getTestUserManager()
                    .syncTestUsers(UserSessionManager.getInstance().getUserSystem().getUserId(), 1, 1, new ApiCallback<String>() {
                        @Override
                        public void _onResponse(Call call, String data) throws IOException {
                            handleTestUsers(call, (String) data);
                        }


                        public void handleTestUsers(Call call, String data) throws IOException {
                            // An empty body or "1" means there is nothing to sync, and no failure
                            // is reported.
                            if (!TextUtils.isEmpty(data) && !"1".equals(data)) {
                                List<TestUser> testUsers = GsonSingleton.getInstance().fromJson(data, new TypeToken<List<TestUser>>() {
                                }.getType());
                                // A list that parses to null is reported as no data; otherwise the
                                // fragment and list go to TestUserSyncTask.
                                if (testUsers != null)
                                    new TestUserSyncTask(fragment, testUsers).execute();
                                else
                                    _onFailure(null, new ReturnJsonCodeException("没有数据"));
                            }


                        }
                    }.unShowDefaultMessage());
        }
    }
}
