package com.galbedex.base;

import android.content.Context;

import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.FloatJson;
import com.galbedex.base.dao.entity.SmSystemSetting;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.views.ActivityRoute;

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

    public SmSystemSetting getSystemSetting() {
        if (systemSetting == null) {
            systemSetting = new SmSystemSetting();
        }
        return systemSetting;
    }

    public FloatJson getFloatJson() {
        return floatJson;
    }

    /** Opens the gold deposit screen for a payment of {@code amount} yuan worth {@code coins} gold. */
    public void startDeposit(Context context, int amount, int coins, String content, int requestCode) {
        ActivityRoute.startPayActivity(context, amount, coins, content, requestCode);
    }
}
