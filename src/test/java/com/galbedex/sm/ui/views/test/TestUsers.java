package com.galbedex.sm.ui.views.test;

import android.view.View;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.TestApp;

import java.util.List;
import java.util.UUID;

/** The fortune-test tests' helpers: a fresh user logged in as the app does, and the texts on screen. */
final class TestUsers {

    private TestUsers() {
    }

    /** Logs a new device in through the app's one-tap login and keeps the session. */
    static UserSystem login() throws Exception {
        return TestApp.login("t-test-" + UUID.randomUUID());
    }

    /** The session user's remaining gold as the server has it now. */
    static long gold() throws Exception {
        return TestApp.gold();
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
        return TestApp.texts(v);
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
}
