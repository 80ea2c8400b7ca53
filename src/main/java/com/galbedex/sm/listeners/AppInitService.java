/*
 * Performs app data initialisation on the IntentService worker thread. For a logged-in user it
 * starts the push service, loads the order tabs and test users, replaces the locally stored reward
 * list with the server copy and caches the floating-window data. It then sends the crash-upload
 * broadcast and initialises the X5 web environment whether or not a user is logged in.
 */
package com.galbedex.sm.listeners;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.getui.sm.GetuiManager;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.AmountDescription;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.ResultUICallback;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.util.BitmapUtil;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.qince.Qince;
import com.galbedex.sm.presenter.UserPresenter;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;

import java.sql.SQLException;
import java.util.List;

/**
 * 应用初始化服务
 */
public class AppInitService extends IntentService {

    public AppInitService() {
        super("init");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Logger.d("应用数据初始化");

        // Every user-specific step is skipped when no session user exists; the crash broadcast and
        // X5 setup below run either way.
        if (UserSessionManager.getInstance().getUserSystem() != null) {
            GetuiManager.startService(SmApplication.getInstance());
            initPresenters();
            syncRewardList();
            loadFloatJson();
        }

        BaseConfig.sendUploadCrashDataBroadcast();

        QbSdk.initX5Environment(this, null);
    }

    private void initPresenters() {
        // Reuses the UserPresenter already held by PresenterManager. A newly created one serves
        // only this call and is not registered here.
        UserPresenter userPresenter = (UserPresenter) PresenterManager.getInstance()
                .getPresenter(UserPresenter.class);
        if (userPresenter == null) {
            userPresenter = new UserPresenter();
        }

        Qince.loadOrderTabList();
        // The null is cast to BaseFragment to select that overload of loadTestUsers.
        userPresenter.loadTestUsers((BaseFragment) null);
    }

    /**
     * 取桌面供奉悬浮窗的数据, 并把供奉图片下载到本地
     */
    private void loadFloatJson() {
        NetManagers.getModeImpl().getFloatJson(new ResultUICallback() {
            @Override
            public void onNext(Object result) {
                handleFloatJson((FloatJson) result);
            }

            public void handleFloatJson(final FloatJson json) {
                // The FloatJson is stored in the session before its image is saved. The local
                // image path is set on this same object later, once BitmapUtil reports it.
                UserSessionManager.getInstance().setFloatJson(json);
                BitmapUtil.saveBitmapLocal(HttpStringUtil.getImageRealUrl(json.getGodimg()), new SimpleSubscriber() {
                    @Override
                    public void onNext(Object path) {
                        json.setGodLocalImage((String) path);
                    }
                });
            }
        }.unShowDefaultMessage());
    }

    private void syncRewardList() {
        UserSystem us = UserSessionManager.getInstance().getUserSystem();
        if (us != null) {
            NetManagers.getModeImpl().reward_list(us.getUserId(), 0, new ResultUICallback() {
                @Override
                public void onNext(Object result) {
                    handleRewardList((String) result);
                }

                public void handleRewardList(String json) {
                    // An empty response or an empty list leaves the existing rows untouched. A
                    // non-empty list replaces the whole table by deleting all rows and then
                    // inserting the new ones, and an SQLException is only logged.
                    if (!TextUtils.isEmpty(json)) {
                        List<AmountDescription> list = GsonSingleton.getInstance()
                                .fromJson(json,
                                        new TypeToken<List<AmountDescription>>() {
                                        }.getType());
                        if (list != null && list.size() > 0) {
                            try {
                                GenericOrmDao<AmountDescription> dao = new GenericOrmDao<>(SmApplication.getHelper().getAmountDescriptionDao());
                                dao.deleteAll();
                                dao.createAll(list);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }
}
