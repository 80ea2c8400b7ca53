package com.galbedex.sm.ui.views.home;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.TestApp;


/** Logs in a fresh user the way the app does (device-id login) and reads the user's gold. */
public final class HomeUsers {
    private static int seq;

    private HomeUsers() {
    }

    /** A new user, logged in by a unique device id and kept in the session. */
    public static UserSystem login(String tag) throws Exception {
        return TestApp.login("t-home-" + tag + "-" + System.nanoTime() + "-" + (seq++));
    }

    /** The session user's remaining gold as the server has it now. */
    public static long gold() throws Exception {
        return TestApp.gold();
    }
}
