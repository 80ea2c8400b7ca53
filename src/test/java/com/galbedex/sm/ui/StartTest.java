package com.galbedex.sm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.BaseConfig;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.GenericOrmDao;
import com.galbedex.base.dao.entity.CrashBean;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.NetManagers;
import com.galbedex.base.net.retrofit.callback.SimpleSubscriber;
import com.galbedex.lib_widget.FloatViewNoticeDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.TestApp;
import com.galbedex.sm.TestServer;
import com.galbedex.sm.StartApp;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.ques.QuestionDetailActivity;
import com.galbedex.sm.ui.views.widget.PosterDialog;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import io.rong.imkit.RongIMManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher, silent device-id login against the server, main screen with the user's data. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLogsInByDeviceIdAndOpensTheMainScreen() throws Exception {
        Activity main = StartApp.launch();

        assertEquals(MainFragmentActivity.class, main.getClass());
        assertNotNull(UserSessionManager.getInstance().getUserSystem());
        String name = UserSessionManager.getInstance().getUserSystem().getUserName();
        List<String> texts = StartApp.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("测试", "发现", "咨询", "排行", "我的")));
        // the start tab is the consult feed, filled from the server's questions
        assertTrue(texts.toString(), com.galbedex.sm.TestApp.waitFor(
                () -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains("阿杰")));
        // its row shows the question's reply (the accepted one), not the line of a row without replies
        assertTrue(TestApp.waitFor(() -> TestApp.texts(main.getWindow().getDecorView())
                .contains("静安居士：从你们的情况看，沟通方式需要调整，多倾听对方的感受，感情是可以走下去的。")));
        assertFalse(TestApp.texts(main.getWindow().getDecorView()).contains("暂时还没有人解答，赶紧来抢占沙发！"));

        // the me tab shows the user that the launcher logged in
        ((com.ashokvarma.bottomnavigation.BottomNavigationBar) main.findViewById(com.galbedex.sm.R.id.main_button_rg)).selectTab(4);
        com.galbedex.sm.TestApp.waitFor(() -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains(name));
        texts = StartApp.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts + " lacks " + name, texts.contains(name));
        // the first start's empty cache is no error: the feeds come from the server without an error toast
        assertFalse(ShadowToast.showedToast("呀~发生错误了..."));
    }

    /** The first start offers the server's poster, and closing it the float guide; the next start offers it no more. */
    @Test
    public void firstStartOffersThePosterThenTheFloatGuide() throws Exception {
        StartApp.launch();
        final Dialog[] poster = new Dialog[1];
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                poster[0] = d instanceof PosterDialog && d.isShowing() ? d : poster[0];
            }
            return poster[0] != null;
        }));
        // the stored picture (270 x 400), and × under it
        ImageView picture = (ImageView) find(poster[0].getWindow().getDecorView(), v -> v instanceof ImageView);
        assertEquals(270, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        find(poster[0].getWindow().getDecorView(), v -> v instanceof TextView && "×".equals(((TextView) v).getText().toString())).performClick();
        assertFalse(poster[0].isShowing());
        // (the low-storage dialog may come on top of it)
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof FloatViewNoticeDialog && d.isShowing())));

        TestApp.freshSession();
        StartApp.launchAgain();
        final long end = System.currentTimeMillis() + 5000;
        TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            return System.currentTimeMillis() > end;
        });
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d != poster[0] && d instanceof PosterDialog);
        }
    }

    /** The first view under root (itself included) that passes the test, or null. */
    private static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        View found = null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), test);
        }
        return found;
    }

    /** The start loads the desk shrine; the float being on for a plain user, its picture floats and a tap on it opens the app. */
    @Test
    public void startFloatsTheShrinePictureThatOpensTheApp() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        StartApp.launch();
        final ImageView[] shrine = new ImageView[1];
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                shrine[0] = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? (ImageView) v : shrine[0];
            }
            return shrine[0] != null;
        }));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened
        }
        shrine[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shrine[0].dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
    }

    /** A start on wifi keeps the server's splash ad; the next start shows it counting down, and 跳过 opens the main screen. */
    @Test
    public void nextStartShowsTheSplashAdWithCountdownAndSkip() throws Exception {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StartApp.launch();
        assertTrue(TestApp.waitFor(() -> new GenericOrmDao<>(SmApplication.getHelper().getSmScreenAdvertDao()).queryAll() != null));

        TestApp.freshSession();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button skip = welcome.findViewById(R.id.welcome_step_btn);
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return skip.isShown();
        }));
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("跳过 [1-3] s"));
        skip.performClick();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    /** Every start-up step runs: a plain user with a paid order is connected to the chat on the next start. */
    @Test
    public void nextStartConnectsAPlainUsersOrderChat() throws Exception {
        StartApp.launch();
        UserSystem me = UserSessionManager.getInstance().getUserSystem();
        assertFalse(RongIMManager.getInstance().isConnected());

        TestApp.payTrial(me);

        TestApp.freshSession();
        StartApp.launchAgain();
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            return RongIMManager.getInstance().isConnected();
        }));
    }

    /** The start binds the push client id to the user on the server; a pushed payload with pageGoto opens its question. */
    @Test
    public void startBindsThePushClientAndAPushOpensItsQuestion() throws Exception {
        StartApp.launch();
        Context app = RuntimeEnvironment.getApplication();
        final String[] bound = new String[1];
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StartApp.runStartedServices();
            NetManagers.getModeImpl().getUserById(UserSessionManager.getInstance().getUserSystem().getUserId(),
                    new SimpleSubscriber<UserSystem>() {
                        @Override
                        public void onNext(UserSystem u) {
                            bound[0] = u.getGetuiId();
                        }
                    });
            return PushManager.getInstance().getClientid(app).equals(bound[0]);
        }));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the start opened
        }
        PushManager.getInstance().deliverPayload(app, "{\"pageGoto\":2,\"smqId\":3001}".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.runStartedServices();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3001, open.getIntExtra("smAskQuestionId", 0));
    }

    /** An uncaught exception is kept in the crash table; the next start uploads it (error/uploadlog) and clears it. */
    @Test
    public void aCrashIsKeptAndTheNextStartUploadsIt() throws Exception {
        TestApp.start();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crash.start();
        crash.join();
        // (each test's application wraps the handler before it, so one crash may be kept more than once here)
        List<CrashBean> kept = SmApplication.getHelper().getCrashBeanDao().queryForAll();
        assertFalse(kept.isEmpty());
        assertTrue(kept.get(0).getContent().contains("测试崩溃"));

        TestApp.freshSession();
        StartApp.launchAgain();
        assertTrue(TestApp.waitFor(() -> SmApplication.getHelper().getCrashBeanDao().queryForAll().isEmpty()));
    }

    /** A newer stored version: the start offers it with 不再提醒, and 立即更新 downloads the package through the app's downloader. */
    @Test
    public void aNewerVersionIsOfferedAndDownloadedByTheApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage the app's folder was placed on (BaseConfig keeps it from the first test of this class)
        ShadowEnvironment.setExternalStorageDirectory(new File(BaseConfig.DEFAULT_OUTSIDE_DIR).getParentFile().toPath());
        TestApp.start();
        TestServer.setLatestVersion(58, "5.8", false);
        StartApp.launchAgain();
        final Dialog[] update = new Dialog[1];
        assertTrue(TestApp.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                update[0] = d.isShowing() && StartApp.visibleTexts(d.getWindow().getDecorView()).contains("新版本(5.8)") ? d : update[0];
            }
            return update[0] != null;
        }));
        assertTrue(StartApp.visibleTexts(update[0].getWindow().getDecorView()).contains("不再提醒"));

        ((AlertDialog) update[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the package is downloaded into the app's upgrade folder, then the system installer is asked to install it
        final Intent[] install = new Intent[1];
        assertTrue(TestApp.waitFor(() -> {
            StartApp.runStartedServices();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        }));
        assertEquals(1048576, new File(BaseConfig.DEFAULT_OUTSIDE_DIR, "upgrade/zhiming5.8.apk").length());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
