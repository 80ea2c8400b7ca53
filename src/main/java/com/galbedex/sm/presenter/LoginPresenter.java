/*
 * Logs the user in by device id: it asks AppEnvUtil for the id asynchronously, posts it through
 * loginOne, and when the reply is non-empty parses it with Gson into a UserSystem that
 * UserSessionManager stores as the current session. The caller's afterLogin is its continuation.
 * It runs when the id check fails and again from onComplete after the request, so the caller can
 * go on whether or not a session was saved.
 */
package com.galbedex.sm.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.StringUtils;
import com.galbedex.comment.util.AppEnvUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.view.ErrorView;

public class LoginPresenter extends BasePresenter<ErrorView> {
    /**
     * afterLogin may be null; every call to it is guarded.
     */
    public void login(final Activity activity, final Runnable
            afterLogin) {
        AppEnvUtil.getDeviceId(activity, new AppEnvUtil.DeviceIdCallback() {
            @Override
            public void onDeviceId(String id) {
                // Null, empty or short ids are rejected with a toast before any request is sent;
                // e.g. a four-character id never reaches loginOne.
                if (TextUtils.isEmpty(id) || id.length() < 5) {
                    Toast.makeText(activity, activity.getString(R.string.get_diviceid_error), Toast.LENGTH_SHORT).show();
                    if (afterLogin != null) afterLogin.run();
                    return;
                }
                NetManagers.getPostModelImpl().loginOne(id, new ResultUICallback(LoginPresenter.this.getView()) {
                    @Override
                    public void onNext(Object data) {
                        handleLoginResult((String) data);
                    }

                    public void handleLoginResult(String data) {
                        // An empty reply leaves the session untouched and shows nothing; only a
                        // reply that parses to null shows the retry toast.
                        if (StringUtils.hasDatas(data)) {
                            UserSystem userSystem = GsonSingleton.getInstance().fromJson(data, UserSystem.class);
                            if (userSystem != null) {
                                UserSessionManager.getInstance().saveUserSystem(userSystem);
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.login_failed_and_retry), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // afterLogin runs after the base completion handling, from inside the
                        // network callback.
                        super.onComplete();
                        if (afterLogin != null) afterLogin.run();
                    }
                }.unShowDefaultMessage());
            }
        });


    }
}
