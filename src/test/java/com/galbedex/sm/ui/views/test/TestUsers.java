package com.galbedex.sm.ui.views.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.TestApp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertTrue;

/** The fortune-test tests' helpers: a fresh user logged in as the app does, and the texts on screen. */
final class TestUsers {

    private TestUsers() {
    }

    /** Logs a new device in through the app's one-tap login and keeps the session. */
    static UserSystem login() throws Exception {
        final String[] answer = new String[1];
        NetManagers.getPostModelImpl().loginOne("t-test-" + UUID.randomUUID(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                answer[0] = s;
            }
        });
        assertTrue("login", TestApp.waitFor(() -> answer[0] != null));
        UserSystem user = GsonSingleton.getInstance().fromJson(answer[0], UserSystem.class);
        UserSessionManager.getInstance().saveUserSystem(user);
        return UserSessionManager.getInstance().getUserSystem();
    }

    /** The session user's remaining gold as the server has it now. */
    static long gold() throws Exception {
        final long[] gold = {Long.MIN_VALUE};
        UserSessionManager.getInstance().refreshPoints(null, (remained, core) -> gold[0] = remained);
        assertTrue("gold", TestApp.waitFor(() -> gold[0] != Long.MIN_VALUE));
        return gold[0];
    }

    /** Like TestApp.waitFor, but lets the main looper's clock run on (delays, animations) while waiting. */
    static boolean tick(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        return TestApp.waitFor(() -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Runs the main looper for a short while (about half a second) so pending work settles. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The visible texts under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** Whether a visible text under the view contains the part. */
    static boolean shows(View v, String part) {
        for (String t : texts(v)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
