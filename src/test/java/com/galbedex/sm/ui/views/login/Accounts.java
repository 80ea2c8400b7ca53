package com.galbedex.sm.ui.views.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.sm.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account tests' shared steps: this phone's device id, a logged-in user, the SMS code the stand-in "sent". */
public final class Accounts {

    private Accounts() {
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen and keeps it, so that it is ended (with its SMS handlers and receivers) once it has finished. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return openController(cls, intent).get();
    }

    public static <T extends Activity> ActivityController<T> openController(Class<T> cls, Intent intent) {
        // screens that finished are ended first, as the system would have done by now
        for (java.util.Iterator<ActivityController<?>> it = opened.iterator(); it.hasNext(); ) {
            ActivityController<?> done = it.next();
            if (done.get().isFinishing()) {
                done.pause().stop().destroy();
                it.remove();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Ends the screens a test opened, as leaving them would. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already ended
            }
        }
        opened.clear();
    }

    /** Gives this phone a device id (read with READ_PHONE_STATE granted). */
    public static String useDeviceId(String id) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(id);
        return id;
    }

    public static String newDeviceId() {
        return useDeviceId("dev-" + UUID.randomUUID());
    }

    /** The user the server answers to a one-key login with this device id. */
    public static UserSystem loginOne(String deviceId) throws Exception {
        final String[] reply = new String[1];
        NetManagers.getPostModelImpl().loginOne(deviceId, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                reply[0] = s;
            }
        });
        assertTrue(TestApp.waitFor(() -> reply[0] != null));
        return GsonSingleton.getInstance().fromJson(reply[0], UserSystem.class);
    }

    /** Logs a fresh device's user in, as the app does, and returns the device id. */
    public static String loginNewUser() throws Exception {
        String device = newDeviceId();
        UserSessionManager.getInstance().saveUserSystem(loginOne(device));
        return device;
    }

    /** A phone number no other test uses. */
    public static String newPhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The code the SMS stand-in last "sent" to the number (it writes it to the log). */
    public static String sentCode(String phone) {
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.contains(phone)) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
