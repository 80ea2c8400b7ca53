package com.galbedex.base;

import android.app.Application;

import com.galbedex.base.dao.base.SmDbOpenHelper;
import com.galbedex.base.dao.entity.CrashBean;
import com.galbedex.base.views.ActivityRoute;
import com.galbedex.qince.Qince;
import com.galbedex.sm.SmRouteTable;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import io.rong.imkit.RongIMConfig;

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

    /** The name of the process this code runs in, or null when it is not found. */
    public static String getCurProcessName(android.content.Context context) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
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
        // Route tables: the base library's, the app's, qince's and the IM screens'.
        ActivityRoute.injectRouter();
        SmRouteTable.inject();
        Qince.injectRouteInfo();
        RongIMConfig.injectRouteInfo();
        io.rong.imkit.RongIMManager.getInstance().RongInit(this);
        // 未捕获的异常记入崩溃表 (下次启动时由 CrashDataUploadReceiver 上传), 再交给默认的处理
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                saveCrash(ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private void saveCrash(Throwable ex) {
        try {
            java.io.StringWriter trace = new java.io.StringWriter();
            ex.printStackTrace(new java.io.PrintWriter(trace));
            com.galbedex.base.dao.entity.UserSystem user = UserSessionManager.getInstance().getUserSystem();
            CrashBean crash = new CrashBean();
            crash.setMode(android.os.Build.MODEL);
            crash.setScode(String.valueOf(android.os.Build.VERSION.SDK_INT));
            crash.setUid(user == null ? "" : String.valueOf(user.getUserId()));
            crash.setContent(trace.toString());
            getHelper().getCrashBeanDao().create(crash);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
