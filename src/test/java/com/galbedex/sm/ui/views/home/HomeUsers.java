package com.galbedex.sm.ui.views.home;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.TestApp;

import static org.junit.Assert.assertTrue;

/** Logs in a fresh user the way the app does (device-id login) and reads the user's gold. */
public final class HomeUsers {
    private static int seq;

    private HomeUsers() {
    }

    /** A new user, logged in by a unique device id and kept in the session. */
    public static UserSystem login(String tag) throws Exception {
        final UserSystem[] user = new UserSystem[1];
        String device = "t-home-" + tag + "-" + System.nanoTime() + "-" + (seq++);
        NetManagers.getPostModelImpl().loginOne(device, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String data) {
                user[0] = GsonSingleton.getInstance().fromJson(data, UserSystem.class);
            }
        });
        assertTrue("login", TestApp.waitFor(() -> user[0] != null));
        UserSessionManager.getInstance().saveUserSystem(user[0]);
        return user[0];
    }

    /** The session user's remaining gold as the server has it now. */
    public static long gold() throws Exception {
        final long[] gold = {Long.MIN_VALUE};
        UserSessionManager.getInstance().refreshPoints(null, (remained, core) -> gold[0] = remained);
        assertTrue("gold", TestApp.waitFor(() -> gold[0] != Long.MIN_VALUE));
        return gold[0];
    }
}
