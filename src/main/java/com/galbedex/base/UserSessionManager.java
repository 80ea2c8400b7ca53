package com.galbedex.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.MasterQuestionType;
import com.galbedex.base.dao.entity.SmSystemSetting;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.ActivityRoute;

import java.util.ArrayList;

/**
 * The session: the logged-in user (the one row that UserServiceImpl keeps in db_user_system),
 * the system settings and the floating-window data.
 */
public class UserSessionManager {

    private static UserSessionManager instance;

    private UserSystem userSystem;
    private SmSystemSetting systemSetting;
    private FloatJson floatJson;
    private boolean userLoaded;
    private ArrayList<MasterQuestionType> masterQuestionTypes;
    private java.util.List<com.galbedex.base.dao.entity.MainAskTypeJson> mainAskTypeList = new ArrayList<>();

    public static synchronized UserSessionManager getInstance() {
        if (instance == null) {
            instance = new UserSessionManager();
        }
        return instance;
    }

    /** The logged-in user, read from the database the first time; null when nobody is logged in. */
    public UserSystem getUserSystem() {
        if (userSystem == null && !userLoaded) {
            userLoaded = true;
            userSystem = DaoManager.getUserManagerSession().getCurrentUser();
        }
        return userSystem;
    }

    /** Keeps {@code user} as the logged-in user: the one row of db_user_system and the session. */
    public void saveUserSystem(UserSystem user) {
        if (user == null) {
            return;
        }
        try {
            userSystem = DaoManager.getUserManagerSession().loginUser(SmApplication.getInstance(), user,
                    SmApplication.getHelper().getUserSystemDao());
            userLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Logs out: forgets the stored user, then runs {@code afterLogout} (chat and push shutdown). */
    public void logout(Runnable afterLogout) {
        try {
            SmApplication.getHelper().getUserSystemDao().deleteBuilder().delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        userSystem = null;
        userLoaded = true;
        masterQuestionTypes = null;
        if (afterLogout != null) {
            afterLogout.run();
        }
    }

    /** Starts the app's init work for the logged-in user (com.galbedex.sm.listeners.AppInitService). */
    public static void startInitService(Context context) {
        context.startService(new Intent().setClassName(context, "com.galbedex.sm.listeners.AppInitService"));
    }

    public ArrayList<MasterQuestionType> getMasterQuestionTypes() {
        return masterQuestionTypes;
    }

    public void setMasterQuestionTypes(ArrayList<MasterQuestionType> masterQuestionTypes) {
        this.masterQuestionTypes = masterQuestionTypes;
    }

    /** The question categories the home feed last sent (empty until it has loaded). */
    public java.util.List<com.galbedex.base.dao.entity.MainAskTypeJson> getMainAskTypeList() {
        return mainAskTypeList;
    }

    public void setMainAskTypeList(java.util.List<com.galbedex.base.dao.entity.MainAskTypeJson> mainAskTypeList) {
        this.mainAskTypeList = mainAskTypeList != null ? mainAskTypeList : new ArrayList<com.galbedex.base.dao.entity.MainAskTypeJson>();
    }

    /** The one-time guides the user has already seen. */
    public Guiding getGuiding() {
        return new Guiding(SmApplication.getInstance().getSharedPreferences("sm_guiding", Context.MODE_PRIVATE));
    }

    public static class Guiding {
        private final SharedPreferences prefs;

        Guiding(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public boolean isFloatViewGuidingShowed() {
            return prefs.getBoolean("float_view_guiding", false);
        }

        public void setFloatViewGuidingShowed(boolean showed) {
            prefs.edit().putBoolean("float_view_guiding", showed).apply();
        }
    }

    public SmSystemSetting getSystemSetting() {
        if (systemSetting == null) {
            systemSetting = new SmSystemSetting();
        }
        return systemSetting;
    }

    public FloatJson getFloatJson() {
        return floatJson;
    }

    public void setFloatJson(FloatJson floatJson) {
        this.floatJson = floatJson;
    }

    /** Callback of refreshPoints: the user's remaining gold and the part of it that is 亲测金币 (progold), or -1, -1 when the request failed. */
    public interface RemainedPointsCallback {
        void onRemained(long remainedPoints, long corePoints);
    }

    /** Reloads the logged-in user's gold from the server, keeps it in the session and reports it. */
    public void refreshPoints(Object bindLifeObject, final RemainedPointsCallback callback) {
        final UserSystem user = getUserSystem();
        if (user == null) {
            callback.onRemained(-1, -1);
            return;
        }
        com.galbedex.base.net.NetManagers.getModeImpl().getUserById(user.getUserId(),
                new com.galbedex.base.net.retrofit.callback.SimpleSubscriber<UserSystem>(bindLifeObject) {
                    @Override
                    public void onNext(UserSystem fresh) {
                        user.setTotalPoints(fresh.getTotalPoints());
                        user.setHadUsePoints(fresh.getHadUsePoints());
                        user.setProgold(fresh.getProgold());
                        saveUserSystem(user);
                        callback.onRemained(user.getUserPoints(), user.getProgold() == null ? 0 : user.getProgold());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onRemained(-1, -1);
                    }
                });
    }

    /** Callback of refreshUserInfo: the session user after its points were re-read from the server. */
    public abstract static class UserSystemCallback {
        public abstract void onUserSystemChanged(UserSystem userSystem);
    }

    /** Reloads the logged-in user's points and gold from the server, keeps them in the session and reports the user. */
    public void refreshUserInfo(Object bindLifeObject, final UserSystemCallback callback) {
        final UserSystem user = getUserSystem();
        if (user == null) {
            return;
        }
        com.galbedex.base.net.NetManagers.getModeImpl().getUserById(user.getUserId(),
                new com.galbedex.base.net.retrofit.callback.SimpleSubscriber<UserSystem>(bindLifeObject) {
                    @Override
                    public void onNext(UserSystem fresh) {
                        user.setPoint(fresh.getPoint());
                        user.setTotalPoints(fresh.getTotalPoints());
                        user.setHadUsePoints(fresh.getHadUsePoints());
                        user.setProgold(fresh.getProgold());
                        saveUserSystem(user);
                        callback.onUserSystemChanged(user);
                    }
                });
    }

    /** Opens the gold deposit screen for a payment of {@code amount} yuan worth {@code coins} gold. */
    public void startDeposit(Context context, int amount, int coins, String content, int requestCode) {
        ActivityRoute.startPayActivity(context, amount, coins, content, requestCode);
    }

    /** As above, with the result going back to the fragment. */
    public void startDeposit(android.support.v4.app.Fragment fragment, int amount, int coins, String content, int requestCode) {
        ActivityRoute.startPayActivity(fragment, amount, coins, content, requestCode);
    }
}
