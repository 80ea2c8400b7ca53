package com.galbedex.sm;

import android.os.Looper;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server, a fresh session and database for each test
 * (the app's singletons outlive a Robolectric test), and waiting on the main looper while the
 * server answers.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the server once, points the app at it and forgets the previous test's session. */
    public static String start() throws Exception {
        String url = TestServer.start();
        OpenHelperManager.setHelper(null);
        setStatic(UserSessionManager.class, "instance", null);
        Field cache = DaoManager.class.getDeclaredField("daoCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return url;
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
