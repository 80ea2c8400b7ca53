package com.galbedex.base;

import android.app.Application;

import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * The application: keeps itself in {@link #application} for the code that has no Context at
 * hand, and hands out the one ORMLite helper of the app's database.
 */
public class SmApplication extends Application {

    /** Debug logging of the HTTP client (headers) and the like. */
    public static boolean DEBUG = false;

    /** Prefix of the implicit actions under which the app's screens are declared. */
    public static final String ACTION_HEADER = "com.galbedex.sm.action";

    public static SmApplication application;

    private static SmDbOpenHelper helper;

    public static SmApplication getInstance() {
        return application;
    }

    public static synchronized SmDbOpenHelper getHelper() {
        if (helper == null || !helper.isOpen()) {
            helper = OpenHelperManager.getHelper(application, SmDbOpenHelper.class);
        }
        return helper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        helper = null;
    }
}
