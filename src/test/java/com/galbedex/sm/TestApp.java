package com.galbedex.sm;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.DaoManager;
import com.galbedex.base.dao.entity.MasterQuestion;
import com.galbedex.base.dao.entity.ReturnJson;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.http.ApiCallback;
import com.galbedex.base.net.retrofit.cacheproviders.SmDataProvider;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.base.util.GsonSingleton;
import com.galbedex.qince.service.ManagerRegistry;
import com.galbedex.sm.ui.views.login.PhoneLoginActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.Robolectric;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Call;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server, a fresh session and database for each test
 * (the app's singletons outlive a Robolectric test), and waiting on the main looper while the
 * server answers.
 */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the server once (later calls set it back to its seed data), points the app at it and
     * forgets the previous test's session, chat connection and cached feeds.
     */
    public static String start() throws Exception {
        String url = TestServer.start();
        freshSession();
        RongIMClient.getInstance().logout();
        Field cache = SmDataProvider.class.getDeclaredField("cacheFile");
        cache.setAccessible(true);
        delete((File) cache.get(null));
        return url;
    }

    private static void delete(File file) {
        File[] inner = file.listFiles();
        for (int i = 0; inner != null && i < inner.length; i++) {
            delete(inner[i]);
        }
        file.delete();
    }

    /** What a new start of the app finds: no session in memory; the database as stored. */
    public static void freshSession() throws Exception {
        OpenHelperManager.setHelper(null);
        setStatic(UserSessionManager.class, "instance", null);
        Field cache = DaoManager.class.getDeclaredField("daoCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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

    /** Logs a user in by a device id the way the launcher does (loginOne) and keeps it in the session. */
    public static UserSystem login(String device) throws Exception {
        UserSystem user = account(device);
        UserSessionManager.getInstance().saveUserSystem(user);
        return user;
    }

    /** The account of a device through the app's one-tap login (loginOne), not kept in the session. */
    public static UserSystem account(String device) throws Exception {
        final UserSystem[] user = new UserSystem[1];
        NetManagers.getPostModelImpl().loginOne(device, new SimpleSubscriber<String>() {
            @Override
            public void onNext(String data) {
                user[0] = GsonSingleton.getInstance().fromJson(data, UserSystem.class);
            }
        });
        if (!waitFor(() -> user[0] != null)) {
            throw new AssertionError("login");
        }
        return user[0];
    }

    /** Saves the user's profile as the profile screen does (the server rewards a complete one once). */
    public static void saveProfile(UserSystem user) throws Exception {
        final ReturnJson[] answer = new ReturnJson[1];
        NetManagers.getPostModelImpl().postUserSaveToServer(user, new SimpleSubscriber<ReturnJson>() {
            @Override
            public void onNext(ReturnJson r) {
                answer[0] = r;
            }
        });
        if (!waitFor(() -> answer[0] != null)) {
            throw new AssertionError("profile");
        }
    }

    /** The fan follows the user, as a profile's follow button does (makeFriend). */
    public static void follow(UserSystem fan, UserSystem user) throws Exception {
        final String[] made = new String[1];
        NetManagers.getPostModelImpl().makeFriend(fan.getUserId(), user.getUserId(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                made[0] = s;
            }
        });
        if (!waitFor(() -> made[0] != null)) {
            throw new AssertionError("follow");
        }
    }

    /** Logs the seeded master 玄清大师 in on the phone login screen (13800000101 / 123456). */
    public static UserSystem loginMaster() throws Exception {
        return loginPhone("13800000101");
    }

    /** Logs a seeded account in on the phone login screen by its number (password 123456). */
    public static UserSystem loginPhone(String phone) throws Exception {
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_phone_password)).setText("123456");
        login.findViewById(R.id.login_ok_btn).performClick();
        if (!waitFor(() -> UserSessionManager.getInstance().getUserSystem() != null)) {
            throw new AssertionError("phone login");
        }
        return UserSessionManager.getInstance().getUserSystem();
    }

    /** Completes the user's profile (its reward, 20 gold) and pays master 101's trial (9 gold) with it. */
    public static void payTrial(UserSystem me) throws Exception {
        me.setUserName("测试" + me.getUserId());
        me.setSex(1);
        me.setBirthday("1990年1月1日");
        me.setCity("北京");
        saveProfile(me);
        MasterQuestion q = new MasterQuestion();
        q.setUserid(me.getUserId());
        q.setmUserid(101);
        q.setStid(3);
        q.setContent("试测体验");
        final Object[] answer = new Object[1];
        ManagerRegistry.getInstance().uploadQuestion(q, new ApiCallback<ReturnJson>() {
            @Override
            public void _onResponse(Call call, ReturnJson r) {
                ManagerRegistry.getInstance().updateOrder(me.getUserId(), r.getContent(), 1, 9, new ApiCallback<ReturnJson>() {
                    @Override
                    public void _onResponse(Call call, ReturnJson paid) {
                        answer[0] = paid;
                    }
                });
            }
        });
        if (!waitFor(() -> answer[0] != null)) {
            throw new AssertionError("order");
        }
    }

    /** Signs the user in for today through the app's call; answers the gold it gave. */
    public static int checkin(UserSystem user) throws Exception {
        final String[] gained = new String[1];
        NetManagers.getModeImpl().checkin(user.getUserId(), new SimpleSubscriber<String>() {
            @Override
            public void onNext(String s) {
                gained[0] = s;
            }
        });
        if (!waitFor(() -> gained[0] != null)) {
            throw new AssertionError("checkin");
        }
        return Integer.parseInt(gained[0].trim());
    }

    /** The session user's remaining gold as the server has it now. */
    public static long gold() throws Exception {
        final long[] gold = {Long.MIN_VALUE};
        UserSessionManager.getInstance().refreshPoints(null, (remained, core) -> gold[0] = remained);
        if (!waitFor(() -> gold[0] != Long.MIN_VALUE)) {
            throw new AssertionError("gold");
        }
        return gold[0];
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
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

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
