package com.galbedex.sm.ui.views.myinfo;

import android.view.View;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.TestApp;

import java.util.List;
import java.util.UUID;

/** Test helpers of the "me" jobs: a fresh user logged in as the app does, and the texts a screen shows. */
final class MeUsers {

    private MeUsers() {
    }

    /** Logs in a new device's account through the app's one-tap login and keeps it as the session user. */
    static UserSystem login() throws Exception {
        return TestApp.login("dev-" + UUID.randomUUID());
    }

    /** A new device's account, not kept in the session. */
    static UserSystem account() throws Exception {
        return account("dev-" + UUID.randomUUID());
    }

    /** The account of a device, logged in and kept as the session user. */
    static UserSystem login(String device) throws Exception {
        return TestApp.login(device);
    }

    /** The account of a device through the app's one-tap login, not kept in the session. */
    static UserSystem account(String device) throws Exception {
        return TestApp.account(device);
    }

    /** Completes the user's profile through the app's call: the one-time reward of 20 gold. */
    static void completeProfile(UserSystem user) throws Exception {
        user.setSex(1);
        user.setBirthday("1990-05-12");
        user.setCity("广东 广州");
        TestApp.saveProfile(user);
    }

    /** Logs the seeded master 玄清大师 in on the phone login screen (13800000101 / 123456). */
    static UserSystem loginMaster() throws Exception {
        return TestApp.loginMaster();
    }

    /**
     * Builds and shows an activity while the clock runs as on a device, so that animations that
     * repost themselves until their time is up (the pull-to-refresh header's auto refresh) end.
     */
    static <T extends android.app.Activity> T setupWithRunningClock(Class<T> type, android.content.Intent intent) throws Exception {
        final java.util.concurrent.atomic.AtomicBoolean running = new java.util.concurrent.atomic.AtomicBoolean(true);
        Thread clock = new Thread(() -> {
            while (running.get()) {
                org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        try {
            return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            running.set(false);
            clock.join();
        }
    }

    /** The texts of the visible text views under a view. */
    static List<String> texts(View v) {
        return TestApp.texts(v);
    }
}
